/*
 * Tests ReadHistoryManager, which keeps one reading-history entry per book for the user whose id
 * is stored as "UserID" in SPHelper. The entries come back newest first by updateTime. A book with
 * id 0 is kept by its file path and is left out of the book id lists. updateHistory changes only
 * existing entries, and delete removes the given entries. Everything runs in one test because the
 * manager and its database are shared statics, so separate tests would see each other's rows.
 */
package com.vellelor.cata.zyts.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * What the reading history keeps per user and book, and the order it gives entries back in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadHistoryManagerTest {

    /**
     * Builds an entry from a BookItem at "/books/<name>.txt" on chapter index 3, "Chapter 4".
     * updateTime is set after create so each call fixes its place in the order.
     */
    private static ReadHistoryModel book(int id, String name, long time) {
        BookItem item = new BookItem("/books/" + name + ".txt");
        item.mBookID = id;
        item.mCurChapIndex = 3;
        item.mCurChapName = "Chapter 4";
        ReadHistoryModel model = ReadHistoryModel.create(item);
        model.updateTime = time;
        return model;
    }

    /** One test: the manager and its database are shared statics. */
    @Test
    public void keepsOneEntryPerBookPerUserNewestFirst() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        // The manager reads the current user from this key for calls that take no user argument,
        // such as queryRecentBookIds.
        SPHelper.getInstance().setString("UserID", "alice");
        ReadHistoryManager manager = ReadHistoryManager.getInstance();

        manager.addHistory(book(11, "a", 1000));
        manager.addHistory(book(22, "b", 3000));
        // Id 0 marks a local book, which is found by its path rather than by an id.
        manager.addHistory(book(0, "local", 2000));
        // Reading book 11 again replaces its entry, now the newest.
        manager.addHistory(book(11, "a", 4000));

        // Ordered by updateTime, newest first: book 11 at 4000, book 22 at 3000, then the local
        // book at 2000.
        List<ReadHistoryModel> all = manager.queryByUser("alice");
        assertEquals(3, all.size());
        assertEquals("11", all.get(0).bookId);
        assertEquals("22", all.get(1).bookId);
        assertEquals("/books/local.txt", all.get(2).bookPath);
        assertEquals("Chapter 4", all.get(0).getChapterName());
        assertEquals(3, all.get(0).chapIndex);

        // The local book is missing from the id list, so only 11 and 22 appear.
        assertEquals(Arrays.asList("11", "22"), manager.queryRecentBookIds());
        assertEquals(1, manager.queryLatest("alice", 1).size());
        assertEquals(11, manager.queryByBookId("11").getBookIdInt());
        // An id with no entry gives null rather than an empty model.
        assertNull(manager.queryByBookId("99"));

        // updateHistory changes only books already in the history.
        manager.updateHistory(book(99, "new", 5000));
        // Book 99 was never added, so the update creates nothing.
        assertNull(manager.getHistory("99"));

        // Another user's history is separate.
        SPHelper.getInstance().setString("UserID", "bob");
        // Switching UserID to bob shows none of alice's books.
        assertTrue(manager.queryRecentBookIds().isEmpty());
        SPHelper.getInstance().setString("UserID", "alice");

        manager.delete(Arrays.asList(all.get(1)));
        // With 22 deleted, only 11 is left, and the local book again does not appear in the id
        // list.
        assertEquals(Arrays.asList("11"), manager.getBookIdList());
    }
}
