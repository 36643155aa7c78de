package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a tap on a book of the shelf to the behaviour log: the book, its name and whether the
 * shelf was in select mode (the tap then selects instead of opening).
 */
public class BookClickReporter {

    public static final String EVENT_BOOK_CLICK = "shelf_book_click";

    public static void reportBookClick(String bookId, String bookName, boolean selectMode) {
        Map<String, String> map = new HashMap<>();
        map.put("bid", bookId);
        map.put("bkname", bookName == null ? "" : bookName);
        map.put("mode", selectMode ? "select" : "open");
        BEvent.event(EVENT_BOOK_CLICK, map);
    }
}
