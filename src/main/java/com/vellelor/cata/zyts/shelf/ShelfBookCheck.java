package com.vellelor.cata.zyts.shelf;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks of the books on the shelf, for the download queue and for the upgrade of the shelf's data.
 */
public class ShelfBookCheck {

    private ShelfBookCheck() {
    }

    /**
     * Run once after an upgrade: every book in the book table gets its place on the shelf, so no
     * book is kept that the shelf does not show.
     */
    public static void check() {
        DBAdapter.getInstance().fixIsExistInBookShelf();
    }

    /**
     * The file paths of the books on the shelf, in the book table's order (DownloadManager starts
     * their downloads before the others).
     */
    public static List<String> getShelfFilePaths() {
        List<String> paths = new ArrayList<>();
        for (BookItem book : DBAdapter.getInstance().queryALLBook()) {
            if (book != null && book.mFile != null && book.mShelfHide == 0) {
                paths.add(book.mFile);
            }
        }
        return paths;
    }

    /** Whether the book with id bookId is on the shelf (shown there, not hidden). */
    public static boolean isShelfBook(int bookId) {
        if (bookId <= 0) {
            return false;
        }
        BookItem book = DBAdapter.getInstance().queryBookID(bookId);
        return book != null && book.mShelfHide == 0;
    }
}
