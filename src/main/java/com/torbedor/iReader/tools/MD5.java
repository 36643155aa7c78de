/*
 * Hashes text (as its UTF-8 bytes) or raw bytes with the platform's MD5 digest and renders the
 * 16-byte result as 32 hex digits; null input, or a platform without MD5, gives null.
 */
package com.torbedor.iReader.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class MD5 {

    public static String getMD5(String str) {
        if (str == null) {
            return null;
        }
        return getMD5(str.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(data));
        } catch (NoSuchAlgorithmException e) {
            LOG.e(e);
            return null;
        }
    }

    public static String md5(String str) {
        return getMD5(str);
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first, every byte becomes exactly two digits (0x0A gives "0a"), and the
            // mask drops the sign bits that shifting a negative byte brings in.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
