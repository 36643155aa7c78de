/*
 * Encrypts and decrypts strings, byte arrays and whole files with AES, and also generates keys and
 * Base64-encodes hashes. Keys arrive as Base64 text and are decoded, mostly through toAesKey, into
 * a SecretKeySpec. In CBC mode the same raw key bytes also serve as the IV, so encryption and
 * decryption agree only when both sides derive the key and IV this way. Each call builds its own
 * Cipher, so calls share no cipher state. The file methods stream data through CipherOutputStream
 * or CipherInputStream in BUFFER_SIZE chunks instead of loading the whole file into memory.
 */
package app.crypto;

import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
	/**
	 * This is the chunk size for the file loops; the cipher streams buffer internally, so it does
	 * not need to be a multiple of the 16-byte AES block.
	 */
	public static final int BUFFER_SIZE = 1024;

	public static final String ALGORITHM = "AES";

	/**
	 * Every CBC method in both directions uses this constant, so data written under one
	 * transformation decrypts only under the same one.
	 */
	public static final String TRANSFORM_CBC = "AES/CBC/PKCS7Padding";

	/**
	 * 128 bits gives 16 key bytes, which is also the AES block size and therefore the IV length
	 * CBC requires when the key doubles as the IV.
	 */
	public static final int KEY_SIZE_BITS = 128;

	/**
	 * 解密字符串
	 * 
	 * @param base64Src
	 * @param base64Key
	 * @return
	 * @throws Exception
	 */
	public static String decryptAesBase64(String base64Src, String base64Key) throws Exception {
        // This method decodes the key directly instead of through toAesKey, which yields the same
        // raw bytes. Any exception is logged and turned into null, so no checked exception reaches
        // the caller despite the throws clause.
        try {
            byte[] src = BASE64.decode(base64Src);
            Cipher cipher = Cipher.getInstance(TRANSFORM_CBC);
            byte[] raw = BASE64.decode(base64Key);
            SecretKeySpec secretKey = new SecretKeySpec(raw, ALGORITHM);
            // The IV is the key itself, and CBC demands a 16-byte IV, so only a 16-byte key passes
            // init here. A 24-byte key is valid for AES, but init rejects it as an IV.
            IvParameterSpec iv = new IvParameterSpec(raw);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // doFinal decrypts in one call and strips the padding; under a wrong key this usually
            // fails with a padding exception.
            byte[] desBytes = cipher.doFinal(src);
            return new String(desBytes);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }

	}

	/**
	 * 解密 使用 AES模式和ECB加密
	 * 
	 * @param bytSrc
	 * @param base64Key
	 * @return
	 * @throws Exception
	 */
	public static byte[] decryptAesEcb(byte[] bytSrc, String base64Key) throws Exception {

		// Unlike decryptAesBase64, this method lets exceptions propagate to the caller instead of
		// logging them.
		byte[] bytRaw = toAesKey(BASE64.decode(base64Key)).getEncoded();

		SecretKeySpec skeySpec = new SecretKeySpec(bytRaw, ALGORITHM);

		// The bare "AES" name leaves the mode and padding to the provider's defaults and uses no
		// IV, so this inverts only data encrypted under those same defaults.
		Cipher cipher = Cipher.getInstance(ALGORITHM);

		cipher.init(Cipher.DECRYPT_MODE, skeySpec);

		return cipher.doFinal(bytSrc);

	}

	/**
	 * 解密 使用 AES模式和CBC加密，与加密逻辑正好反过来
	 * 
	 * @param bytSrc
	 * @param base64Key
	 * @return
	 * @throws Exception
	 */
	public static byte[] decryptAesCbc(byte[] bytSrc, String base64Key) throws Exception {
		// The key derivation, the key-as-IV and the transformation all match encryptAesCbc, so
		// that method's output decrypts here; errors propagate to the caller.
		byte[] keyraw = BASE64.decode(base64Key);
		byte[] bytRaw = toAesKey(keyraw).getEncoded();
		SecretKeySpec secretKey = new SecretKeySpec(bytRaw, ALGORITHM);

		IvParameterSpec iv = new IvParameterSpec(bytRaw);

		Cipher cipher = Cipher.getInstance(TRANSFORM_CBC);// "算法/模式/补码方式"

		cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

		// doFinal throws for a ciphertext whose length is not a multiple of 16 or whose padding
		// does not check out.
		return cipher.doFinal(bytSrc);
	}

	/**
	 * 解密文件，与加密逻辑正好反过来
	 * 
	 * @param base64Key
	 * @param sourcePath 源文件地址
	 * @param targetPath 目标地址
	 * @return
	 */
	public static boolean decryptFileAes(String base64Key, String sourcePath , String targetPath) {

		// The method returns true only after the whole file has been decrypted and written. A
		// missing source, a source that is a directory, or any exception yields false, and
		// exceptions are logged rather than thrown.
		File fileSource = new File(sourcePath);
		File fileTarget = new File(targetPath);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			if (fileSource.exists() && fileSource.isFile()) {
				// Missing parent directories are created first so the output stream can open the
				// target.
				if (!fileTarget.getParentFile().exists()) {
					fileTarget.getParentFile().mkdirs();
				}

				fileTarget.createNewFile();

				fis = new FileInputStream(fileSource);
				// FileOutputStream truncates an existing target, so any earlier file at targetPath
				// is overwritten.
				fos = new FileOutputStream(fileTarget);
				// 使用CBC模式，需要一个向量iv
				byte[] bytRaw = toAesKey(BASE64.decode(base64Key)).getEncoded();
				SecretKeySpec secretKey = new SecretKeySpec(bytRaw, ALGORITHM);

				IvParameterSpec iv = new IvParameterSpec(bytRaw);

				Cipher cipher = Cipher.getInstance(TRANSFORM_CBC);// "算法/模式/补码方式"

				cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

				// Decryption happens on the write side: ciphertext written to cos reaches fos as
				// plaintext.
				CipherOutputStream cos = new CipherOutputStream(fos, cipher);
				byte[] bytSrc = new byte[BUFFER_SIZE];
				int readCount = 0;

				//边读边解密，写入目标文件
				while ((readCount = fis.read(bytSrc)) != -1) {
					cos.write(bytSrc, 0, readCount);
					// flush pushes out only completed blocks; the last block and its padding are
					// handled when cos is closed.
					cos.flush();
				}

				// Closing cos runs the cipher's final step, writes the last plaintext block and
				// also closes fos, so the closes after it have nothing left to do.
				cos.close();
				fos.close();
				fis.close();

                return true;
			}
		} catch (FileNotFoundException e) {
            LOG.e(e);
        } catch (IOException e) {
            LOG.e(e);
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
                LOG.e(e);
            }

            try {
                fos.close();
            } catch (Exception e) {
                LOG.e(e);
            }
        }
        return false;
	}

	/**
	 * 加密字符串
	 * 
	 * @param src
	 * @param base64Key
	 * @return
	 * @throws Exception
	 */
	public static String encryptAesBase64(String src, String base64Key) throws Exception {
		// The plaintext is encoded as UTF-8 and the ciphertext is returned as Base64 text;
		// decryptAesBase64 reverses both steps. Exceptions propagate to the caller.
		byte[] bytSrc = src.getBytes("UTF-8");

		byte[] bytRaw = toAesKey(BASE64.decode(base64Key)).getEncoded();

		SecretKeySpec secretKey = new SecretKeySpec(bytRaw, ALGORITHM);

		IvParameterSpec iv = new IvParameterSpec(bytRaw);

		Cipher cipher = Cipher.getInstance(TRANSFORM_CBC);// "算法/模式/补码方式"

		cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

		// The ciphertext length is the plaintext length rounded up to the next multiple of 16,
		// with at least one byte of padding: 5 bytes become 16, and 16 bytes become 32.
		return BASE64.encode(cipher.doFinal(bytSrc));
	}

	/**
	 * AES加密数据
	 * 
	 * @param bytSrc
	 * @param base64Key
	 * @return
	 * @throws Exception
	 */
	public static byte[] encryptAesCbc(byte[] bytSrc, String base64Key) throws Exception {
		
		// This uses the same key, IV and transformation as decryptAesCbc, so its output feeds that
		// method directly; errors propagate to the caller.
		byte[] bytRaw = toAesKey(BASE64.decode(base64Key)).getEncoded();
		SecretKeySpec secretKey = new SecretKeySpec(bytRaw, ALGORITHM);

		IvParameterSpec iv = new IvParameterSpec(bytRaw);

		Cipher cipher = Cipher.getInstance(TRANSFORM_CBC);// "算法/模式/补码方式"

		cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

		return cipher.doFinal(bytSrc);
	}

	/**
	 * AES加密文件
	 * 
	 * @param base64Key
	 * @param sourcePath
	 * @param targetPath
	 * @throws Exception
	 */
	public static boolean encryptFileAes(String base64Key, String sourcePath, String targetPath) throws Exception {

		// Unlike decryptFileAes, exceptions reach the caller once the streams are closed; false
		// means only that the source is missing or is not a regular file.
		File fileSource = new File(sourcePath);
		File fileTarget = new File(targetPath);
		if (fileSource.exists() && fileSource.isFile()) {
			if (!fileTarget.getParentFile().exists()) {
				fileTarget.getParentFile().mkdirs();
			}

			// The target exists before the cipher is set up, so a failure below leaves an empty or
			// partial target file in place.
			fileTarget.createNewFile();

			InputStream fis = new FileInputStream(fileSource);
			OutputStream fos = null;
			try {
				fos = new FileOutputStream(fileTarget);

				// 使用CBC模式，需要一个向量iv
				byte[] bytRaw = toAesKey(BASE64.decode(base64Key)).getEncoded();
				SecretKeySpec secretKey = new SecretKeySpec(bytRaw, ALGORITHM);

				IvParameterSpec iv = new IvParameterSpec(bytRaw);

				Cipher cipher = Cipher.getInstance(TRANSFORM_CBC);// "算法/模式/补码方式"

				cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

				// Encryption happens on the read side: each cis.read returns ciphertext, and the
				// final padded block arrives just before read reports -1.
				CipherInputStream cis = new CipherInputStream(fis, cipher);
				byte[] bytSrc = new byte[BUFFER_SIZE];
				int readCount = 0;
				while ((readCount = cis.read(bytSrc)) != -1) {
					fos.write(bytSrc, 0, readCount);
					fos.flush();
				}

				fos.close();
				cis.close();
				fis.close();

				return true;
			} finally {
				// This block runs whether the loop completes or throws, so both file handles are
				// released before an exception reaches the caller.
				try {
					fis.close();
				} catch (IOException e) {
					LOG.e(e);
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						LOG.e(e);
					}
				}
			}
		}
		return false;

	}

	/**
	 * Returns a random 128-bit key as Base64, in the form that every base64Key parameter of this
	 * class expects.
	 */
	public static String generateAesKey() {
		KeyGenerator kgen = null;
		try {
			kgen = KeyGenerator.getInstance(ALGORITHM);
			kgen.init(KEY_SIZE_BITS);
			return BASE64.encode(kgen.generateKey().getEncoded());
		} catch (NoSuchAlgorithmException e) {
			LOG.e(e);
		}
		// 无法使用KeyGenerator时，用安全随机数生成密钥
		byte[] fallbackKey = new byte[KEY_SIZE_BITS / 8];
		// KEY_SIZE_BITS / 8 = 16 random bytes, the same length KeyGenerator produces after
		// init(128).
		new SecureRandom().nextBytes(fallbackKey);
		return BASE64.encode(fallbackKey);
	}

	/**
	 * Hashes the string's default-charset bytes with HashUtil and Base64-encodes the result; if
	 * anything throws, it logs the error and returns null.
	 */
	public static String encodeHashBase64(String val) {
		try {
			byte[] result = HashUtil.hash(val.getBytes(),16);
			return BASE64.encode(result);
		} catch (Exception ex) {
            LOG.e(ex);
            return null;
        }
	}

	/**
	 * This only wraps the bytes. SecretKeySpec rejects a null or empty array at once, but a wrong
	 * length such as 10 bytes passes here and fails later in cipher.init.
	 */
	public static Key toAesKey(byte[] key) throws Exception {
		// 生成密钥
		return new SecretKeySpec(key, ALGORITHM);
	}

}
