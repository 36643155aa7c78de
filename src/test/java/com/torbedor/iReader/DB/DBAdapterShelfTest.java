package com.torbedor.iReader.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import testing.Backend;
import testing.ShelfScreens;

/**
 * What the shelf database (booklist, shelfitem, marklist) keeps and gives back, through the calls
 * the shelf makes: a book added and read back, moved into a folder and out again, deleted; a
 * bookmark kept and removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBAdapterShelfTest {

    /**
     * One test: the adapter and its open helper are shared statics, and Robolectric closes the
     * database connections after each test.
     */
    @Test
    public void keepsBooksFoldersAndBookmarks() {
        // BookDatabaseHelper opens iReader.db through IreaderApplication.getInstance(); an instance
        // on the test's application context stands for it, without the app's start-up.
        Backend.bareApplication();
        // A fresh database: the adapter another test opened stays in the shared statics.
        ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(BookDatabaseHelper.class, "instance", null);
        DBAdapter db = DBAdapter.getInstance();
        assertTrue(db.isOpen());

        // A book added goes first on the shelf, at its top level.
        BookItem book = new BookItem();
        book.mName = "Book A";
        book.mFile = "/sdcard/books/a.txt";
        book.mType = 1;
        book.mBookID = 1001;
        book.mAuthor = "Author A";
        book.mReadPercent = 0.25f;
        long id = db.insertBook(book);
        assertTrue(id > 0);
        assertEquals(id, book.mID);

        BookItem other = new BookItem();
        other.mName = "Book B";
        other.mFile = "/sdcard/books/b.epub";
        other.mType = 2;
        long otherId = db.insertBook(other);
        assertTrue(otherId > id);

        // Read back, by path, by row id and by store id.
        BookItem byPath = db.queryBook("/sdcard/books/a.txt");
        assertNotNull(byPath);
        assertEquals(id, byPath.mID);
        assertEquals("Book A", byPath.mName);
        assertEquals("Author A", byPath.mAuthor);
        assertEquals(1, byPath.mType);
        assertEquals(0.25f, byPath.mReadPercent, 0.0001f);
        assertEquals("/sdcard/books/a.txt", db.queryBook(id).mFile);
        assertEquals(id, db.queryBookID(1001).mID);
        assertTrue(db.queryBookIDIsExist(1001));
        assertFalse(db.queryBookIDIsExist(1002));
        assertEquals(2, db.queryALLBook().size());
        assertEquals(Collections.singletonList(1001), db.queryALLShelfBookId());
        assertEquals(DBAdapter.CLASS_SHELF, db.queryShelfItemClassById(id));
        // Book B, added later, stands before Book A, so A is the later of the two on the shelf.
        assertEquals("/sdcard/books/a.txt", db.compareOrderByBookId("/sdcard/books/a.txt", "/sdcard/books/b.epub"));

        // Moved into a new folder, the way the shelf moves books: the folder is made first, the
        // book gets its class and its place in the folder, and the folder goes first.
        db.insertShelfItemFolder("Novels", db.queryFirstOrder() - 1);
        int inFolderOrder = db.queryFirstInFolderOrder("Novels") - 1;
        db.updateBookClass(id, "Novels");
        db.updateShelfItemAll(id, "Novels", inFolderOrder, -1, DBAdapter.SHELF_TYPE_IN_FOLDER);
        db.clearInvalidClass(new ArrayList<>(Collections.singletonList(DBAdapter.CLASS_SHELF)));
        db.pushFolderToFirstOrder("Novels");
        assertEquals("Novels", db.queryShelfItemClassById(id));
        assertEquals("Novels", db.queryBookListClassById(id));
        assertEquals(Collections.singletonList("Novels"), db.queryShelfItemAllClass());
        assertEquals(DBAdapter.CLASS_SHELF, db.queryShelfItemClassById(otherId));
        // A folder with a book in it stays; the shelf itself is no folder to drop.
        assertFalse(db.deleteFolderIfIsEmpty("Novels"));
        assertFalse(DBAdapter.isFolderTypeBookShelf("Novels"));
        assertTrue(DBAdapter.isFolderTypeBookShelf(DBAdapter.CLASS_SHELF));

        // Moved back to the shelf, the emptied folder is dropped.
        db.updateBookClass(id, DBAdapter.CLASS_SHELF);
        db.updateShelfItemAll(id, DBAdapter.CLASS_SHELF, -1, db.queryFirstOrder() - 1, DBAdapter.SHELF_TYPE_BOOK);
        db.clearInvalidClass(new ArrayList<>(Collections.singletonList("Novels")));
        assertEquals(DBAdapter.CLASS_SHELF, db.queryShelfItemClassById(id));
        assertTrue(db.queryShelfItemAllClass().isEmpty());

        // A bookmark is kept with its book, newest first, and removed by its position.
        BookMark first = new BookMark();
        first.mBookID = id;
        first.mPositon = "pos-1";
        first.mSummary = "It was a dark night";
        first.mPercent = 0.1f;
        first.mDate = 1000L;
        assertTrue(db.insertBookMark(first) > 0);
        BookMark second = new BookMark();
        second.mBookID = id;
        second.mPositon = "pos-2";
        second.mSummary = "Morning came";
        second.mPercent = 0.5f;
        second.mDate = 2000L;
        db.insertBookMark(second);

        ArrayList<BookMark> marks = db.queryBookMarksA(id);
        assertEquals(2, marks.size());
        assertEquals("pos-2", marks.get(0).mPositon);
        assertEquals("It was a dark night", marks.get(1).mSummary);
        assertEquals(0.1f, marks.get(1).mPercent, 0.0001f);
        assertEquals(id, marks.get(1).mBookID);
        assertEquals("pos-1", db.queryBookMarksByKeyId(first.mID).mPositon);
        assertTrue(db.queryByUniQuecheckBookMarkExsit(id, "pos-1"));
        assertTrue(db.queryBookMarksA(otherId).isEmpty());

        assertTrue(db.deleteBookMark(id, "pos-1"));
        assertFalse(db.queryByUniQuecheckBookMarkExsit(id, "pos-1"));
        assertFalse(db.deleteBookMark(id, "pos-1"));
        assertEquals(1, db.queryBookMarksA(id).size());

        // A deleted book leaves the shelf, and its bookmarks go with it.
        assertTrue(db.deleteBook(id));
        assertNull(db.queryBook(id));
        assertNull(db.queryBook("/sdcard/books/a.txt"));
        assertFalse(db.queryBookIDIsExist(1001));
        assertNull(db.queryShelfItemClassById(id));
        assertTrue(db.queryBookMarksA(id).isEmpty());
        assertFalse(db.deleteBook(id));
        assertEquals(1, db.queryALLBook().size());
        assertEquals(otherId, db.queryALLBook().get(0).mID);
    }

    /** A first start beside the old version's database ("iReader") takes in its shelf books. */
    @Test
    public void importsTheOldVersionsBooks() {
        Backend.bareApplication();
        File old = new File(PATH.getDataBaseDir() + "iReader");
        SQLiteDatabase oldDb = SQLiteDatabase.openOrCreateDatabase(old, null);
        oldDb.execSQL("create table booklist (name text, path text, charset text, cover text,"
                + " last_page text, last_date integer, type integer)");
        oldDb.execSQL("insert into booklist values ('Old Book', '/sdcard/books/old.epub', 'utf-8', '', 'p1', 1000, 4)");
        oldDb.close();
        try {
            RuntimeEnvironment.getApplication().deleteDatabase("iReader.db");
            ShelfScreens.closeDatabase();

            BookItem imported = DBAdapter.getInstance().queryBook("/sdcard/books/old.epub");
            assertNotNull(imported);
            assertEquals("Old Book", imported.mName);
            assertEquals(2, imported.mType);
        } finally {
            old.delete();
            ShelfScreens.closeDatabase();
        }
    }
}
