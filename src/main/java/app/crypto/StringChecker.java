package app.crypto;

/** Null-safe emptiness check for strings. */
public class StringChecker {

    /** True for null and for the empty string. */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
