package com.torbedor.iReader.app;

import java.security.MessageDigest;

/**
 * Device ids (IMEI, Android id, OAID) are never sent or used as keys as they are: they go through
 * this one-way hash (MD5, 32 lower-case hex digits) first. A null id hashes as the empty string.
 */
public class DeviceIdHasher {

    public static String hash(String deviceId) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest((deviceId == null ? "" : deviceId).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
