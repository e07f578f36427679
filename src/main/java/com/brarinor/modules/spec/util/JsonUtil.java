/*
 * Parses the API's answer texts with org.json. The header getters and getBodyJsonObject each parse
 * the whole text again and never throw on bad text; they give "" or null instead. The list getters
 * then turn the body's list into maps whose keys carry a page-specific prefix, giving keys such as
 * content_product_item_name, which the detail activities read back as intent extras.
 */
package com.brarinor.modules.spec.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the API's answers: {"header":{"code":"0","errorInfo":""},"body":{"list":[ ... ]}}.
 */
public class JsonUtil {

    public static String getHeaderCode(String json) {
        return getHeaderString(json, "code");
    }

    public static String getHeaderErrorInfo(String json) {
        return getHeaderString(json, "errorInfo");
    }

    /** The answer's body, or null when the text is no answer with a body. */
    public static JSONObject getBodyJsonObject(String json) {
        try {
            // Throws, and so gives null, both for text that is not JSON and for an answer with no
            // object under body, such as an error answer.
            return new JSONObject(json).getJSONObject("body");
        } catch (JSONException e) {
            return null;
        }
    }

    public static List<HashMap<String, String>> getListContentTopMap(JSONObject bodyJsonObject) {
        return getListMap(bodyJsonObject, "content_product_item_");
    }

    public static List<HashMap<String, String>> getListContentActivityMap(JSONObject bodyJsonObject) {
        return getListMap(bodyJsonObject, "content_activity_item_");
    }

    public static List<HashMap<String, String>> getListContentCouponMap(JSONObject bodyJsonObject) {
        return getListMap(bodyJsonObject, "content_coupon_item_");
    }

    /** A header field, or "" when the text has none. */
    private static String getHeaderString(String json, String name) {
        try {
            // optString gives "" when the header lacks the field, so only a missing header or
            // unparsable text reaches the catch.
            return new JSONObject(json).getJSONObject("header").optString(name);
        } catch (JSONException e) {
            return "";
        }
    }

    /** Each item of the body's list as a map of prefix + field name to value; empty without body or list. */
    private static List<HashMap<String, String>> getListMap(JSONObject bodyJsonObject, String prefix) {
        List<HashMap<String, String>> mapList = new ArrayList<>();
        JSONArray list = bodyJsonObject == null ? null : bodyJsonObject.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            HashMap<String, String> map = new HashMap<>();
            for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Worked example: with the prefix content_product_item_, the item
                // {"id":"1022","name":"Osmanthus tea"} becomes content_product_item_id=1022 and
                // content_product_item_name=Osmanthus tea; optString turns non-string values into
                // their text.
                map.put(prefix + key, item.optString(key));
            }
            mapList.add(map);
        }
        return mapList;
    }
}
