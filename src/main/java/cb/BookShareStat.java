/*
 * Counts shares per book in SPHelper and sends a book_share event with the book id and name.
 */
package cb;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;

/**
 * Counts the shares of each book and reports each share.
 */
public class BookShareStat {

    public static void recordShare(String bookId, String bookName) {
        // The book id is appended to the key, so each book has its own counter.
        String key = "book_share_count" + bookId;
        // The first share reads the default 0 and stores 1.
        SPHelper.getInstance().setInt(key, SPHelper.getInstance().getInt(key, 0) + 1);
        HashMap<String, String> map = new HashMap<>();
        map.put("bid", bookId);
        map.put("bn", bookName == null ? "" : bookName);
        BEvent.event("book_share", map);
    }
}
