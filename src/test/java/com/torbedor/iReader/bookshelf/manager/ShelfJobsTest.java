package com.torbedor.iReader.bookshelf.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.read.Book.BookItem;
import com.vellelor.cata.zyts.bookTrack.BookTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import testing.Backend;

/**
 * The shelf as BookshelfManager reads it from the shelf database: books and folders listed, a
 * book moved into a folder and one deleted, the edit-mode selection count; and books opened
 * without being on the shelf, which wait in ShelfSyncManager until the user adds them; where a
 * book was opened from (BookTrack).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShelfJobsTest {

    private static DBAdapter openDb() {
        // The shelf database opens through IreaderApplication.getInstance(); an instance on the
        // test's application stands for it, without the app's start-up.
        Backend.bareApplication();
        // The adapter is a static that an earlier test may have opened on its own application.
        ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(com.torbedor.iReader.DB.BookDatabaseHelper.class, "instance", null);
        return DBAdapter.getInstance();
    }

    private static long addBook(DBAdapter db, String name, int bookId, int shelfHide) {
        BookItem book = new BookItem();
        book.mName = name;
        book.mFile = "/sdcard/books/" + bookId + ".txt";
        book.mType = 1;
        book.mBookID = bookId;
        book.mShelfHide = shelfHide;
        return db.insertBook(book);
    }

    private static BookshelfManager reload() {
        BookshelfManager shelf = BookshelfManager.getInstance();
        shelf.markDirty();
        shelf.ensureLoaded();
        return shelf;
    }

    private static List<String> topLevelNames(BookshelfManager shelf) {
        List<String> names = new ArrayList<>();
        for (BookshelfManager.ShelfBean bean : shelf.getShelfList()) {
            names.add(BookshelfManager.isFolder(bean) ? "folder:" + bean.shelfItem.bookName : bean.book.name);
        }
        return names;
    }

    /** One test with the database: the adapter is a shared static and Robolectric closes it after each test. */
    @Test
    public void shelfListsBooksFromTheDatabaseAndFollowsMovesDeletesAndOpenedBooks() {
        DBAdapter db = openDb();
        long a = addBook(db, "Book A", 2001, 0);
        long b = addBook(db, "Book B", 2002, 0);

        // Newest first, as the shelf orders its items.
        BookshelfManager shelf = reload();
        assertEquals(java.util.Arrays.asList("Book B", "Book A"), topLevelNames(shelf));
        assertEquals(2, shelf.getShelfSize());
        assertEquals("Book A", shelf.findBookById(2001).name);

        // Book A moved into a new folder, as the shelf's move does it.
        db.insertShelfItemFolder("Novels", db.queryFirstOrder() - 1);
        db.updateBookClass(a, "Novels");
        db.updateShelfItemAll(a, "Novels", db.queryFirstInFolderOrder("Novels") - 1, -1, DBAdapter.SHELF_TYPE_IN_FOLDER);
        db.clearInvalidClass(new ArrayList<>(Collections.singletonList(DBAdapter.CLASS_SHELF)));
        shelf = reload();
        assertEquals(java.util.Arrays.asList("folder:Novels", "Book B"), topLevelNames(shelf));
        assertEquals(1, shelf.getFolderBooks("Novels").size());
        assertEquals(2001, shelf.getFolderBooks("Novels").get(0).bookId);

        // Edit mode: the checked book is counted.
        shelf.updateSelected(2002, true);
        assertEquals(1, shelf.getSelectedCount());
        shelf.updateSelected(2002, false);
        assertEquals(0, shelf.getSelectedCount());

        // Book B deleted from the shelf.
        assertTrue(db.deleteBook(b));
        shelf = reload();
        assertEquals(Collections.singletonList("folder:Novels"), topLevelNames(shelf));
        assertNull(shelf.findBookById(2002));

        // A book opened from outside the shelf is kept hidden from it and waits for the prompt.
        addBook(db, "Book C", 2003, 1);
        shelf = reload();
        ShelfItem opened = shelf.findBookById(2003);
        assertNotNull(opened);
        assertTrue(opened.isHidden());
        ShelfSyncManager sync = ShelfSyncManager.getInstance();
        sync.addOpenedBook("2003");
        sync.addOpenedBook("2003");
        assertEquals(1, sync.getUnsyncedCount());
        assertTrue(sync.contains("2003"));

        // "加入书架": the book is shown on the shelf and no longer waits.
        sync.syncToShelf(true);
        assertEquals(0, sync.getUnsyncedCount());
        assertFalse(sync.contains("2003"));
        assertEquals(0, db.queryBookID(2003).mShelfHide);
        assertFalse(BookshelfManager.getInstance().findBookById(2003).isHidden());

        // "暂不操作": dismissing the prompt drops the waiting books without adding them.
        addBook(db, "Book D", 2004, 1);
        sync.addOpenedBook("2004");
        sync.onPromptDismissed();
        assertEquals(0, sync.getUnsyncedCount());
        assertEquals(1, db.queryBookID(2004).mShelfHide);

        // Book tracking: where a book was opened from, first and last, kept in the database.
        BookTrack.update("2001", "req-1", "{\"spm\":\"shelf\"}");
        BookTrack.update("2001", "req-2", "{\"spm\":\"store\",\"scm\":\"rec.7\"}");
        // A source with neither spm nor scm is not recorded.
        BookTrack.update("2001", "req-0", "{\"other\":\"x\"}");
        // Another book's track replaces the cached one, so this one is read back from the database.
        BookTrack.get("2002");
        HashMap<String, String> duration = new HashMap<>();
        BookTrack.get("2001").fillReadDuration(duration);
        assertEquals("shelf", duration.get("firstFromPage"));
        assertEquals("store", duration.get("lastFromPage"));
        assertEquals("req-2", duration.get("request_id"));
        assertEquals("rec.7", duration.get("scm"));
    }

    /** A book opened with no request id reports none after the track is read back from the database. */
    @Test
    public void bookTrackWithoutRequestIdReportsNone() {
        openDb();
        BookTrack.update("2005", null, "{\"spm\":\"shelf\"}");
        BookTrack.get("2006");
        HashMap<String, String> duration = new HashMap<>();
        BookTrack.get("2005").fillReadDuration(duration);
        assertEquals("shelf", duration.get("firstFromPage"));
        assertNull(duration.get("request_id"));
    }

    /** A shelf cell takes a folder's books up to its capacity, once each, and shows its first book. */
    @Test
    public void shelfCellHoldsItsBooksAndShowsTheFirst() {
        Application context = RuntimeEnvironment.getApplication();
        APP.onApplicationAttachBaseContext(context);
        BookImageView cell = new BookImageView(context);
        ShelfItem first = null;
        for (int i = 0; i < BookImageView.MAX_BOOKS; i++) {
            ShelfItem item = new ShelfItem();
            item.name = "Book " + i;
            item.type = 1;
            assertTrue(cell.addBook(item));
            assertFalse(cell.addBook(item));
            if (first == null) {
                first = item;
            }
        }
        assertFalse(cell.addBook(new ShelfItem()));
        assertEquals(BookImageView.MAX_BOOKS, cell.getItemCount());

        // A local book (no store id) of type 1 is a TXT file: it gets the TXT cover at once.
        cell.bindLayerData(context, BookImageView.LAYER_MAIN, null, "cover-0", false, true, true, true);
        assertNotNull(cell.getMainLayer());
        assertEquals("Book 0", cell.getMainLayer().title);
        assertEquals("cover-0", first.coverKey);
    }
}
