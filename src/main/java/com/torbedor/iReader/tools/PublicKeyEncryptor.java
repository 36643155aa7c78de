package com.torbedor.iReader.tools;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * RSA public-key encryption of text of any length: PKCS#1 blocks of at most (key bytes - 11)
 * bytes each, the ciphertexts joined and Base64 encoded.
 */
public class PublicKeyEncryptor {

    public static String encrypt(String data, String base64PublicKey) {
        try {
            PublicKey key = app.crypto.RsaUtil.parsePublicKey("RSA", base64PublicKey);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int keyBytes = (((java.security.interfaces.RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
            int block = keyBytes - 11;
            byte[] plain = data.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int off = 0; off < plain.length; off += block) {
                out.write(cipher.doFinal(plain, off, Math.min(block, plain.length - off)));
            }
            return BASE64.encode(out.toByteArray());
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }
}
