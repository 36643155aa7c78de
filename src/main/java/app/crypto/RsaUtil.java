/*
 * Signs, verifies, encrypts and decrypts short strings with RSA, taking every key as Base64 text.
 * Private keys are decoded as PKCS#8 and public keys as X.509, the latter either through
 * parsePublicKey or an equivalent inline sequence. Strings are converted to and from UTF-8 bytes,
 * while signatures and most ciphertext travel as Base64. Every method except parsePublicKey
 * catches all exceptions, logs them, and returns null or false instead of throwing.
 */
package app.crypto;

import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

	/**
	 * SHA-1 digest with PKCS#1 v1.5 RSA signatures; the signer and the verifier must both use this
	 * name.
	 */
	public static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";

	public static final String KEY_ALGORITHM = "RSA";

	/**
	 * PKCS#1 v1.5 padding limits each doFinal input to the key size in bytes minus 11, for example
	 * 256 - 11 = 245 bytes for a 2048-bit key; nothing here splits longer input into blocks.
	 */
	public static final String CIPHER_TRANSFORM = "RSA/ECB/PKCS1Padding";

	public static final String CHARSET_UTF8 = "UTF-8";

	/**
	 * 签名
	 * 
	 * @param data
	 * @param base64PrivateKey
	 * @return
	 */
	public static String signWithPrivateKey(String data, String base64PrivateKey) {
		// Returns the Base64 signature over the UTF-8 bytes of data, or null after logging if the
		// key does not parse or signing fails.
		try {

            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(BASE64.decode(base64PrivateKey));
            PrivateKey privateKey = KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(pkcs8KeySpec);

			Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);

			signature.initSign(privateKey);

			signature.update(data.getBytes(CHARSET_UTF8));

			byte[] bytes = signature.sign();

			return BASE64.encode(bytes);
		} catch (Exception e) {
            LOG.e(e);
            return null;
        }

	}

	/**
	 * 验证签名
	 * 
	 * @param data
	 * @param base64Sign
	 * @param base64PublicKey
	 * @return
	 */
	public static boolean verifySignature(String data, String base64Sign, String base64PublicKey) {
		// false covers both a signature that does not match and any error, such as an unparseable
		// key, so callers cannot tell the two apart.
		try {
			// 公钥验签
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			byte[] bytRaw = BASE64.decode(base64PublicKey);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytRaw);

			PublicKey publicKey = keyFactory.generatePublic(keySpec);
			Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
			signature.initVerify(publicKey);
			signature.update(data.getBytes(CHARSET_UTF8));
			return signature.verify(BASE64.decode(base64Sign));
		} catch (Exception e) {
			LOG.e(e);
			return false;
		}

	}

	/**
	 * 公钥加密
	 * 
	 * @param data
	 * @param base64PublicKey
	 * @return
	 */
	public static String encryptRsaPublic(String data, String base64PublicKey) {
		// Padding adds random bytes, so the same input encrypts to a different Base64 string on
		// each call, and the raw ciphertext is always as long as the key.
		try {

            PublicKey publicKey = parsePublicKey(KEY_ALGORITHM, base64PublicKey);

			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORM);

			cipher.init(Cipher.ENCRYPT_MODE, publicKey);

			// Input longer than the padding limit makes doFinal throw, which this method turns
			// into null.
			byte[] src = cipher.doFinal(data.getBytes(CHARSET_UTF8));
			return new String(BASE64.encode(src));
		} catch (Exception e) {
			LOG.e(e);
			return null;
		}

	}

	/**
	 * 私钥解密
	 * 
	 * @param data
	 * @param base64PrivateKey
	 * @return
	 */
	public static String decryptRsaPrivate(String data, String base64PrivateKey) {
		// data must be Base64 ciphertext, the form encryptRsaPublic returns; the recovered bytes
		// are read as UTF-8.
		try {
			byte[] bytBase64 = BASE64.decode(data);
			byte[] bytRaw = BASE64.decode(base64PrivateKey);

			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(bytRaw);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
			// 私钥解密
			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORM);
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			byte[] bytesSouce = cipher.doFinal(bytBase64);
			return new String(bytesSouce, CHARSET_UTF8);
		} catch (Exception e) {
			LOG.e(e);
			return null;
		}
	}

	/**
	 * 公钥解密
	 * 
	 * @param bytBase64
	 * @param base64PublicKey
	 * @return
	 */
	public static String decryptRsaPublic(byte[] bytBase64, String base64PublicKey) {
		// This takes raw ciphertext bytes rather than Base64 and recovers data encrypted with the
		// matching private key; failures return null.
		try {
			PublicKey publicKey = parsePublicKey(KEY_ALGORITHM,base64PublicKey);
			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORM);
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			byte[] bytesSouce = cipher.doFinal(bytBase64);
			return new String(bytesSouce, CHARSET_UTF8);
		} catch (Exception e) {
			LOG.e(e);
			return null;
		}

	}

	/**
	 * This method throws instead of logging, so each caller decides how to handle a malformed key;
	 * the algorithm parameter lets other key types share the same X.509 decoding.
	 */
	public static PublicKey parsePublicKey(String algorithm, String base64PublicKey) throws Exception {
		byte[] bytRaw = BASE64.decode(base64PublicKey);
		X509EncodedKeySpec x509keySpec = new X509EncodedKeySpec(bytRaw);
		KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
		return keyFactory.generatePublic(x509keySpec);
	}
}
