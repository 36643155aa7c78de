package com.torbedor.iReader.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding) for values kept in preferences. Keys are Base64 text made by
 * {@link #createKey(String)}; ciphertexts are Base64 text.
 */
public class CryptUtil {

    /** A key derived from the seed: the MD5 of the seed's bytes, as Base64. */
    public static String createKey(String seed) {
        try {
            byte[] k = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
            return BASE64.encode(k);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    public static String encrypt(String plain, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(BASE64.decode(key), "AES"));
        return BASE64.encode(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String cipherText, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BASE64.decode(key), "AES"));
        return new String(c.doFinal(BASE64.decode(cipherText)), StandardCharsets.UTF_8);
    }
}
