/*
 * Gives the current time as text and the MD5 digest of text as hex.
 */
package com.brarinor.base;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtil {

    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String getMd5String(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as a positive number and %032x pads it with zeros, so a
            // digest whose first byte is 0x0a still prints as 32 characters starting with 0a.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
