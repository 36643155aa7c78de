/*
 * Both methods pass null through; encode writes one unbroken line.
 */
package com.torbedor.iReader.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 (RFC 4648 alphabet, padded, no line breaks).
 */
public class BASE64 {

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        if (data == null) {
            return null;
        }
        // The text is read as UTF-8 bytes, and malformed Base64 throws IllegalArgumentException.
        return Base64.decode(data.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }
}
