package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The native library's request signing, in Java (no native library here). The native functions
 * mix in a secret kept in the native code; that secret is not reproduced, so these are the plain
 * digests of the text: hash and hash2H5 are MD5, hash256 is SHA-256, all as lower-case hex. The
 * backend replacement checks signs the same way.
 */
public class Security {

    public static String hash(String text) {
        return MD5.getMD5(text == null ? "" : text);
    }

    /** The sign handed to H5 pages. */
    public static String hash2H5(String text) {
        return hash(text);
    }

    public static String hash256(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }
}
