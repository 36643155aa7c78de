package app.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Digest of bytes cut to a given length (AesUtil.encodeHashBase64 asks for 16 bytes).
 */
public class HashUtil {

    /**
     * The first {@code length} bytes of the SHA-256 digest of {@code data} (at most 32).
     */
    public static byte[] hash(byte[] data, int length) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
        return Arrays.copyOf(digest, Math.min(length, digest.length));
    }
}
