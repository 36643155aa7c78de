/*
 * Every shelf read goes through one SQL text joining shelfitem to booklist and book_ext, and
 * callers append their own where clause. reloadFromDb builds three new collections and swaps them
 * in only at the end, so the load getters return the last complete snapshot and not a half-read
 * one. replaceShelf walks a restored shelf backwards, placing each book at the front, deletes
 * every book it did not place, and then reloads. The count methods query booklist directly and
 * skip the snapshot.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.BookExtra;
import com.torbedor.iReader.bookshelf.item.BookState;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookSearchItem;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the shelf from the shelf database (DBAdapter's booklist, shelfitem and book_ext tables)
 * for BookshelfManager, and writes a restored shelf back: the top level in shelf order (books and
 * folders), and the books of each folder in folder order.
 */
public class ShelfDataSource {
    /** ShelfBean.shelfItem.bookType of a book and of a folder, as BookshelfManager reads them. */
    static final int BOOK_TYPE = 1;
    static final int FOLDER_TYPE = 2;
    /** ShelfItem.readState of a book being read, and of one read to the end. */
    static final int READ_STATE_READING = 24;
    static final int READ_STATE_OVER = 25;

    /**
     * Left joins keep a shelfitem row that has no booklist or book_ext row, with those columns
     * null; folder rows come back this way. readItem reads the aliases declared here.
     */
    private static final String SHELF_SQL = "select s.shelfItemType as shelfType, s.shelfItemClass as shelfClass,"
            + " s.shelfItemOrder as shelfOrder, s.shelfItemOrderInFolder as folderOrder, b.*,"
            + " e.coverurl as extCoverUrl, e.finished as extFinished, e.md5 as extMd5, e.filetype as extFileType"
            + " from shelfitem s left join booklist b on s.shelfItemId = b.id"
            + " left join book_ext e on e.book_list_id = b.id";

    /**
     * These three fields are replaced as a whole by reloadFromDb and never changed in place, so a
     * list a caller already holds stays as it was read.
     */
    private CopyOnWriteArrayList<BookshelfManager.ShelfBean> shelfBeans = new CopyOnWriteArrayList<>();
    private ConcurrentHashMap<String, CopyOnWriteArrayList<ShelfItem>> folders = new ConcurrentHashMap<>();
    private CopyOnWriteArrayList<ShelfItem> allItems = new CopyOnWriteArrayList<>();

    /** Reads the whole shelf again. */
    public synchronized void reloadFromDb() {
        CopyOnWriteArrayList<BookshelfManager.ShelfBean> beans = new CopyOnWriteArrayList<>();
        ConcurrentHashMap<String, CopyOnWriteArrayList<ShelfItem>> folderMap = new ConcurrentHashMap<>();
        CopyOnWriteArrayList<ShelfItem> all = new CopyOnWriteArrayList<>();
        // Only top-level rows (types 1 and 2) are read here; the books inside a folder are stored
        // as type 3 and read by queryFolder.
        Cursor cursor = DBAdapter.getInstance().queryShelfFolderBooks(SHELF_SQL
                + " where s.shelfItemType in (1,2) order by s.shelfItemOrder", null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                int shelfType = cursor.getInt(cursor.getColumnIndex("shelfType"));
                BookshelfManager.ShelfBean bean = new BookshelfManager.ShelfBean();
                BookSearchItem searchItem = new BookSearchItem();
                bean.shelfItem = searchItem;
                if (shelfType == DBAdapter.SHELF_TYPE_FOLDER) {
                    // A folder row carries its folder name in shelfClass, and that name is the key
                    // of the folder map.
                    String folder = cursor.getString(cursor.getColumnIndex("shelfClass"));
                    searchItem.bookType = FOLDER_TYPE;
                    searchItem.bookName = folder;
                    // Each folder runs its own query, so allItems lists books in shelf order, with
                    // a folder's books inlined where the folder stands.
                    CopyOnWriteArrayList<ShelfItem> books = queryFolder(folder);
                    folderMap.put(folder, books);
                    all.addAll(books);
                    // folderBooks is a separate copy, so changes to it leave folderMap's list
                    // untouched.
                    bean.folderBooks = new ArrayList<>(books);
                } else {
                    ShelfItem item = readItem(cursor);
                    searchItem.bookType = BOOK_TYPE;
                    searchItem.bookId = item.bookId;
                    searchItem.bookName = item.name;
                    bean.book = item;
                    all.add(item);
                }
                // sortIndex is the bean's position on the top level: the third row read gets 2.
                searchItem.sortIndex = beans.size();
                beans.add(bean);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // If reading throws, the finally block closes the cursor and these assignments are
        // skipped, so the previous snapshot stays.
        shelfBeans = beans;
        folders = folderMap;
        allItems = all;
    }

    /** The top level of the shelf, as last read. */
    public CopyOnWriteArrayList<BookshelfManager.ShelfBean> loadShelfBeans() {
        return shelfBeans;
    }

    /** The books of each folder, by folder name, as last read. */
    public ConcurrentHashMap<String, CopyOnWriteArrayList<ShelfItem>> loadShelfItems() {
        return folders;
    }

    /** Every book on the shelf, in folders or not, as last read. */
    public CopyOnWriteArrayList<ShelfItem> loadAllItems() {
        return allItems;
    }

    /** The books of folder folderName, read now. */
    public CopyOnWriteArrayList<ShelfItem> loadFolder(String folderName) {
        // No cache is used and the folders map is not updated, so this can differ from
        // loadShelfItems until the next reload.
        return queryFolder(folderName);
    }

    private CopyOnWriteArrayList<ShelfItem> queryFolder(String folderName) {
        CopyOnWriteArrayList<ShelfItem> books = new CopyOnWriteArrayList<>();
        Cursor cursor = DBAdapter.getInstance().queryShelfFolderBooks(SHELF_SQL
                + " where s.shelfItemType = 3 and s.shelfItemClass = ? order by s.shelfItemOrderInFolder",
                new String[]{folderName});
        try {
            while (cursor != null && cursor.moveToNext()) {
                // A null id means the left join found no booklist row for this shelf entry, so the
                // entry is skipped.
                if (!cursor.isNull(cursor.getColumnIndex("id"))) {
                    books.add(readItem(cursor));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return books;
    }

    private static ShelfItem readItem(Cursor c) {
        ShelfItem item = new ShelfItem();
        item.id = c.getLong(c.getColumnIndex("id"));
        item.bookId = c.getInt(c.getColumnIndex("bookid"));
        item.name = c.getString(c.getColumnIndex("name"));
        item.title = item.name;
        item.author = c.getString(c.getColumnIndex("author"));
        item.filePath = c.getString(c.getColumnIndex("path"));
        item.bookPath = item.filePath;
        item.coverPath = c.getString(c.getColumnIndex("coverpath"));
        item.type = c.getInt(c.getColumnIndex("type"));
        item.fileType = item.type;
        item.bookType = item.type;
        item.itemType = item.type;
        item.bookClass = c.getString(c.getColumnIndex("shelfClass"));
        item.className = item.bookClass;
        item.chapterCount = c.getInt(c.getColumnIndex("tatalChapCount"));
        float percent = c.getFloat(c.getColumnIndex("readpercent"));
        // readpercent is held as a fraction; 0.4567 becomes 45, because the cast truncates.
        item.progress = (int) (percent * 100);
        long lastRead = c.getLong(c.getColumnIndex("readlasttime"));
        // A book never opened (0) gets a null lastReadTime instead of "0".
        item.lastReadTime = lastRead > 0 ? String.valueOf(lastRead) : null;
        int hasRead = c.getInt(c.getColumnIndex("hasRead"));
        // From 0.999 up the book counts as read to the end; otherwise the hasRead flag or any
        // progress makes it reading, and else 0. For example 0.5 gives READ_STATE_READING.
        item.readState = percent >= 0.999f ? READ_STATE_OVER : (hasRead == 1 || percent > 0 ? READ_STATE_READING : 0);
        item.hidden = c.getInt(c.getColumnIndex("shelfhide")) == 1;
        // Only bookoverstatus 1 marks a finished story; a null column reads as 0 and counts as
        // serialized.
        item.serialized = c.getInt(c.getColumnIndex("bookoverstatus")) != 1;
        item.hasUpdate = c.getInt(c.getColumnIndex("newchapcount")) > 0;
        int downStatus = c.getInt(c.getColumnIndex("downstatus"));
        // The same download status both builds the state and is copied into its flags.
        BookState state = new BookState(downStatus);
        state.flags = downStatus;
        state.progress = percent;
        item.bookState = state;
        item.mBookId = item.bookId;
        item.mBookName = item.name;
        item.mType = item.type;
        item.cartoonPosition = c.getString(c.getColumnIndex("readposition"));
        // Every book gets its extra (BookshelfManager keeps a book by it), empty without a book_ext row.
        BookExtra extra = new BookExtra();
        extra.coverUrl = c.getString(c.getColumnIndex("extCoverUrl"));
        // Without a book_ext row these columns are null, so finished reads false, fileType 0 and
        // the strings null.
        extra.finished = c.getInt(c.getColumnIndex("extFinished")) == 1;
        extra.md5 = c.getString(c.getColumnIndex("extMd5"));
        extra.fileType = c.getInt(c.getColumnIndex("extFileType"));
        extra.filePath = item.filePath;
        item.bookInfo = extra;
        return item;
    }

    private int count(String where) {
        Cursor cursor = DBAdapter.getInstance().queryShelfFolderBooks(
                "select count(*) from booklist" + (where == null ? "" : " where " + where), null);
        try {
            // count(*) yields one row; a null or empty cursor counts as 0.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Books on the shelf. */
    public int countTotal() {
        return count(null);
    }

    /** Books whose story is finished (no more chapters to come). */
    public int countComplete() {
        return count("bookoverstatus = 1");
    }

    /** Books still being written. */
    public int countUncomplete() {
        // Null is included, so countComplete plus countUncomplete equals countTotal.
        return count("bookoverstatus is null or bookoverstatus != 1");
    }

    /** Books read to the end. */
    public int countReadingOver() {
        // This uses the same 0.999 threshold readItem uses for READ_STATE_OVER.
        return count("readpercent >= 0.999");
    }

    /**
     * Makes the shelf what beans say (a restored shelf): its books, in its order and folders.
     * Books not on the device yet are added as entries to download; books on the shelf that beans
     * leave out are taken off it.
     */
    public synchronized void replaceShelf(List<BookshelfManager.ShelfBean> beans) {
        if (beans == null) {
            return;
        }
        DBAdapter db = DBAdapter.getInstance();
        Set<Long> kept = new HashSet<>();
        // Going backwards matters because place pushes each existing book to the front: for beans
        // A, B, C it places C, then B ahead of it, then A, leaving A, B, C in that order.
        for (int i = beans.size() - 1; i >= 0; i--) {
            BookshelfManager.ShelfBean bean = beans.get(i);
            if (bean == null || bean.shelfItem == null) {
                continue;
            }
            if (bean.shelfItem.bookType == FOLDER_TYPE) {
                if (bean.folderBooks == null) {
                    continue;
                }
                // Folder books are walked backwards for the same reason, so they keep their order
                // inside the folder.
                for (int k = bean.folderBooks.size() - 1; k >= 0; k--) {
                    place(db, bean.folderBooks.get(k), bean.shelfItem.bookName, kept);
                }
            } else if (bean.book != null) {
                place(db, bean.book, DBAdapter.CLASS_SHELF, kept);
            }
        }
        // A book survives only if place recorded its id in kept, so books that beans leave out are
        // deleted.
        for (BookItem book : db.queryALLBook()) {
            if (!kept.contains(book.mID)) {
                db.deleteBook(book.mID);
            }
        }
        // Reloading makes the getters show the restored shelf instead of the old snapshot.
        reloadFromDb();
    }

    /** Puts item first on the shelf (or first in folder className), adding it when missing. */
    private static void place(DBAdapter db, ShelfItem item, String className, Set<Long> kept) {
        if (item == null) {
            return;
        }
        // Store books are looked up by bookId and local books by file path; an item with neither
        // is inserted as new.
        BookItem book = item.bookId > 0 ? db.queryBookID(item.bookId)
                : (item.filePath == null ? null : db.queryBook(item.filePath));
        // Any class other than the shelf's own names a folder.
        boolean inFolder = !DBAdapter.isFolderTypeBookShelf(className);
        if (book == null) {
            book = new BookItem(item.filePath);
            book.mBookID = item.bookId;
            if (item.name != null) {
                book.mName = item.name;
            }
            book.mAuthor = item.author;
            book.mType = item.type;
            book.mCoverPath = item.coverPath;
            book.mClass = className;
            db.insertBook(book);
        } else {
            String current = db.queryShelfItemClassById(book.mID);
            if (current == null || !current.equals(className)) {
                // A missing folder is created at queryFirstOrder() - 1, ahead of the current first
                // shelf entry, before the book is moved into it.
                if (inFolder && !db.queryAllClassfy().contains(className)) {
                    db.insertShelfItemFolder(className, db.queryFirstOrder() - 1);
                }
                db.updateBookClass(book.mID, className);
                // The two order arguments swap between folder and shelf, and the row type becomes
                // in-folder or plain book to match.
                db.updateShelfItemAll(book.mID, className, inFolder ? 0 : -1, inFolder ? -1 : 0,
                        inFolder ? DBAdapter.SHELF_TYPE_IN_FOLDER : DBAdapter.SHELF_TYPE_BOOK);
                if (current != null) {
                    // The old folder is checked only after the book has left it, so a folder
                    // emptied by the move is removed.
                    db.deleteFolderIfIsEmpty(current);
                }
            }
            db.pushBookToFirstOrder(book.mID);
        }
        // Books that are inserted and books that are moved are both recorded here, so the delete
        // pass in replaceShelf keeps them.
        kept.add(book.mID);
    }
}
