package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Books opened from the shelf that are not on the shelf (their record is hidden from it) wait
 * here until the user agrees to add them ("发现书籍未同步" … "加入书架"); syncToShelf then shows
 * their records on the shelf again.
 */
public class ShelfSyncManager {

    private static final ShelfSyncManager INSTANCE = new ShelfSyncManager();

    private final Set<String> unsynced = new LinkedHashSet<>();

    public static ShelfSyncManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean contains(String bookId) {
        return unsynced.contains(bookId);
    }

    public synchronized void addOpenedBook(String bookId) {
        unsynced.add(bookId);
    }

    public synchronized int getUnsyncedCount() {
        return unsynced.size();
    }

    /**
     * Puts every waiting book back on the shelf (shelfhide 0) and empties the queue; with
     * reload the shelf is read again from the database.
     */
    public void syncToShelf(boolean reload) {
        ArrayList<String> ids;
        synchronized (this) {
            ids = new ArrayList<>(unsynced);
            unsynced.clear();
        }
        for (String id : ids) {
            BookItem book;
            try {
                book = DBAdapter.getInstance().queryBookID(Integer.parseInt(id));
            } catch (NumberFormatException e) {
                continue;
            }
            if (book != null && book.mShelfHide == 1) {
                book.mShelfHide = 0;
                DBAdapter.getInstance().updateBook(book);
            }
        }
        if (reload && !ids.isEmpty()) {
            BookshelfManager.getInstance().markDirty();
            BookshelfManager.getInstance().ensureLoaded();
        }
    }

    /** The prompt was closed: the books it told of are not offered again. */
    public synchronized void onPromptDismissed() {
        unsynced.clear();
    }
}
