package errors;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports that a book could not be loaded for opening (its chapter or its details did not come):
 * the book, and whether it was asked from the reader (fromRead) or from elsewhere (the shelf).
 */
public class BookErrorHandler {

    public static final String EVENT_LOAD_FAILED = "book_load_failed";

    public static void onLoadFailed(int bookId, boolean fromRead) {
        Map<String, String> map = new HashMap<>();
        map.put("bid", String.valueOf(bookId));
        map.put("from", fromRead ? "read" : "shelf");
        BEvent.event(EVENT_LOAD_FAILED, map);
    }
}
