package util;

/**
 * Checks of values that must be there.
 */
public class NullChecks {

    /** Throws NullPointerException when value is null. */
    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
