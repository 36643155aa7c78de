package com.torbedor.iReader.JNI.reflect;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Texts that take the place of the reading page's info bar line while they are set, each under its
 * own key (the new-book task shows "read N minutes for M coins" there). The page is redrawn by the
 * caller (message 210007).
 */
public class JNIPaintInfobar {
    public static final String KEY_NEW_BOOK_TASK = "new_book_task";

    static final Map<String, String> REPLACE_TEXTS = new ConcurrentHashMap<>();

    public static void updateReplaceText(String key, String text) {
        if (key == null) {
            return;
        }
        if (text == null) {
            REPLACE_TEXTS.remove(key);
        } else {
            REPLACE_TEXTS.put(key, text);
        }
    }

    public static void removeReplaceText(String key) {
        if (key != null) {
            REPLACE_TEXTS.remove(key);
        }
    }
}
