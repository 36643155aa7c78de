package com.torbedor.iReader.tools;

import android.text.TextUtils;

/**
 * String checks shared across the app.
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isNullOrEmpty(String str) {
        return isEmpty(str);
    }

    /** Empty, or the literal text "null" (as optString and String.valueOf give for a missing value). */
    public static boolean isEmptyNull(String str) {
        return isEmpty(str) || "null".equalsIgnoreCase(str.trim());
    }

    /** Empty or only whitespace. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /** Never null: for binding into SQL statements, which reject null strings. */
    public static String safeString(String str) {
        return str == null ? "" : str;
    }

    /**
     * Whether a note source (or prompt message) is the special, unnamed one: empty or "null". Such
     * a source is sent without a source parameter, and such a message means the default prompt.
     */
    public static boolean isSpecialSource(String source) {
        return isEmptyNull(source);
    }

    /** Whether the text is an English word (Latin letters, apostrophe, hyphen only). */
    public static boolean wordCount(String word) {
        if (isBlank(word)) {
            return false;
        }
        String w = word.trim();
        for (int i = 0; i < w.length(); i++) {
            char c = w.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '\'' || c == '-' || c == ' ')) {
                return false;
            }
        }
        return true;
    }

    /** current / total as a percentage, 0 when total is 0. */
    public static float getPercent(float current, float total) {
        if (total == 0) {
            return 0;
        }
        return current * 100f / total;
    }
}
