package com.torbedor.iReader.tools;

import java.nio.charset.StandardCharsets;

/**
 * DES with the 8-character session key of the account requests: the key travels RSA-encrypted
 * beside the data, and the data is DES (ECB, PKCS5) under it (see {@link Util#desEncrypt}).
 */
public class CryptoUtil {

    public static byte[] encrypt(byte[] data, String key) {
        return Util.desEncrypt(data, key);
    }

    /** Decrypts Base64 text under the key into UTF-8 text; null on failure. */
    public static String decrypt(String base64Data, String key) {
        if (base64Data == null || key == null) {
            return null;
        }
        byte[] plain = Util.desDecrypt(BASE64.decode(base64Data), key);
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }
}
