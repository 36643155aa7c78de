package com.torbedor.iReader.tools;

/**
 * The account code's name for RSA: the same functions as {@link app.crypto.RsaUtil}, under the
 * short names its callers use.
 */
public class RsaUtil extends app.crypto.RsaUtil {

    /** RSA-encrypts the text with the Base64 public key; Base64 result. */
    public static String encrypt(String data, String base64PublicKey) {
        return encryptRsaPublic(data, base64PublicKey);
    }

    /** RSA-decrypts the bytes with the Base64 public key; UTF-8 text. */
    public static String decrypt(byte[] data, String base64PublicKey) {
        return decryptRsaPublic(data, base64PublicKey);
    }

    /** Signs the text (SHA1withRSA) with the Base64 private key; Base64 signature. */
    public static String sign(String data, String base64PrivateKey) {
        return signWithPrivateKey(data, base64PrivateKey);
    }
}
