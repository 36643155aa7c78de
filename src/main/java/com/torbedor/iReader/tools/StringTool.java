package com.torbedor.iReader.tools;

/**
 * Checks on text.
 */
public class StringTool {

    private StringTool() {
    }

    /** null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** null, "" or only white space. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
