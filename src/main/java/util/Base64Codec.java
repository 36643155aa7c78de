package util;

import android.util.Base64;

/**
 * Base64 text of the push payloads (line breaks allowed).
 */
public class Base64Codec {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
