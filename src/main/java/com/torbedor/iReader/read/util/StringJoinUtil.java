/*
 * Joins strings with a separator, leaving out null and empty elements.
 */
package com.torbedor.iReader.read.util;

import android.text.TextUtils;

import java.util.List;

public class StringJoinUtil {

    /**
     * @param sep      分隔符
     * @param elements 元素
     * @return sep.join(elements)
     */
    public static String joinWithSeparator(String sep, List<String> elements) {
        StringBuilder fin = new StringBuilder();
        boolean first = true;
        for (String str : elements) {
            // Skipping happens before the separator check, so ["a", "", "b"] with "," gives "a,b",
            // not "a,,b"; an empty or all-empty list gives "".
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            if (!first) {
                fin.append(sep);
            }
            fin.append(str);
            // The flag clears only after the first kept element, so separators go only between
            // kept elements.
            if (first) {
                first = false;
            }
        }
        return fin.toString();
    }
}
