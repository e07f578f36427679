/*
 * Stand-in for the app's API server, which can't be had here. JDK only, so it also starts from its source:
 *   java stubs/server/com/brarinor/server/ApiServer.java [port, default 8080] [data file, default stubs/server/data.tsv]
 * It answers form POSTs under /meilizhi/api/ (customer/getproducttop, activity/customer/activity,
 * activity/customer/coupon, customer/rights) from the rows of its data file, and serves the pictures that
 * the rows name (files beside the data file) under /meilizhi/img/.
 * Data file: tab-separated; the first cell names the table, the first line of a table names its columns.
 */
package com.brarinor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ApiServer {

    private static final String API = "/meilizhi/api/";
    private static final String IMG = "/meilizhi/img/";

    private final Path dataFile;
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final HttpServer server;

    /** The form of each API request received, with its path under "path". */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    public ApiServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        Map<String, String[]> columns = new HashMap<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t");
            String[] names = columns.putIfAbsent(cells[0], cells);
            if (names != null) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 1; i < names.length; i++) {
                    row.put(names[i], cells[i]);
                }
                tables.computeIfAbsent(cells[0], table -> new ArrayList<>()).add(row);
            }
        }
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(API, this::answer);
        server.createContext(IMG, this::picture);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        form.put("path", path);
        requests.add(form);

        String companyId = form.get("companyId");
        Stream<Map<String, String>> rows;
        switch (path.substring(API.length())) {
            case "customer/getproducttop":
                rows = select("product", companyId)
                        .sorted(Comparator.comparingInt((Map<String, String> row) -> Integer.parseInt(row.get("sales"))).reversed());
                if (form.containsKey("top")) {
                    rows = rows.limit(Integer.parseInt(form.get("top")));
                }
                break;
            case "activity/customer/activity":
                rows = page(select("activity", companyId).filter(row -> !form.containsKey("type") || row.get("type").equals(form.get("type"))), form);
                break;
            case "activity/customer/coupon":
                rows = page(select("coupon", companyId), form);
                break;
            case "customer/rights":
                rows = select("right", companyId);
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }

        String json;
        String checkKey = form.get("checkKey");
        if (checkKey == null || !md5(checkKey).equals(form.get("key"))) {
            json = error("1", "key is not the MD5 of checkKey");
        } else if (tables.values().stream().flatMap(List::stream).noneMatch(row -> row.get("companyId").equals(companyId))) {
            json = error("2", "unknown companyId " + companyId);
        } else {
            String pictures = "http://" + exchange.getRequestHeaders().getFirst("Host") + IMG;
            json = "{\"header\":{\"code\":\"0\",\"errorInfo\":\"\"},\"body\":{\"list\":["
                    + rows.map(row -> item(row, pictures)).collect(Collectors.joining(",")) + "]}}";
        }
        send(exchange, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void picture(HttpExchange exchange) throws IOException {
        Path file = dataFile.resolveSibling(Paths.get(exchange.getRequestURI().getPath()).getFileName());
        if (Files.isRegularFile(file)) {
            send(exchange, "image/png", Files.readAllBytes(file));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private Stream<Map<String, String>> select(String table, String companyId) {
        return tables.getOrDefault(table, List.of()).stream().filter(row -> row.get("companyId").equals(companyId));
    }

    /** Page pageNo (from 1) of pageSize rows, when the form gives both. */
    private static Stream<Map<String, String>> page(Stream<Map<String, String>> rows, Map<String, String> form) {
        if (!form.containsKey("pageNo") || !form.containsKey("pageSize")) {
            return rows;
        }
        int pageSize = Integer.parseInt(form.get("pageSize"));
        return rows.skip((long) (Integer.parseInt(form.get("pageNo")) - 1) * pageSize).limit(pageSize);
    }

    /** A row as the API's item: every column but companyId and sales; a .png name becomes its URL. */
    private static String item(Map<String, String> row, String pictures) {
        return row.entrySet().stream()
                .filter(cell -> !cell.getKey().equals("companyId") && !cell.getKey().equals("sales"))
                .map(cell -> quote(cell.getKey()) + ":" + quote(cell.getValue().endsWith(".png") ? pictures + cell.getValue() : cell.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
    }

    private static String error(String code, String errorInfo) {
        return "{\"header\":{\"code\":" + quote(code) + ",\"errorInfo\":" + quote(errorInfo) + "}}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer apiServer = new ApiServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/data.tsv"));
        System.out.println("API stand-in on http://localhost:" + apiServer.getPort() + API);
    }
}
