/*
 * Maps the numeric platform codes to their names.
 */
package app.push;

import android.util.SparseArray;

public class PlatformCode {
    public static final int PLATFORM_ANDROID = 1;
    public static final int PLATFORM_IOS = 2;
    public static final SparseArray<String> NAMES = new SparseArray<>();

    static {
        NAMES.put(PLATFORM_ANDROID, "android");
        NAMES.put(PLATFORM_IOS, "ios");
    }

    public static boolean isKnown(int pcode) {
        return NAMES.indexOfKey(pcode) >= 0;
    }

    public static String getName(int pcode) {
        // Returns null for any code that isKnown rejects, as SparseArray.get does for a missing
        // key.
        return NAMES.get(pcode);
    }
}
