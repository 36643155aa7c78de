/*
 * Keeps the reader's book shelf in SQLite. Each book is a booklist row, and its place on the shelf
 * is a separate shelfitem row that must stay in step with booklist.class. A single adapter is
 * opened lazily by getInstance. insertBook, fixIsExistInBookShelf and the push methods put an item
 * first by giving it one less than the current smallest order, so orders run more negative over
 * time, and no method here renumbers them. Bookmarks and highlights are read and written per book,
 * and queryHighLightMap joins highlights with their paragraph ideas into a chapter and paragraph
 * map. Query helpers catch and print errors and then return null, 0 or an empty or partial list,
 * so a failure looks to callers like absence.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.item.BookState;
import com.torbedor.iReader.idea.bean.ParagraphHighLights;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The shelf database ("iReader.db", opened through BookDatabaseHelper): the books (booklist), their
 * places on the shelf (shelfitem), bookmarks (marklist) and highlights (highlight2), plus the
 * smaller tables that BookDatabaseHelper creates from the statements given here.
 * <p>
 * shelfitem holds one row per book (shelfItemId = booklist.id) and one per folder. shelfItemType
 * is 1 for a book at the top level of the shelf, 2 for a folder (named by shelfItemClass) and 3
 * for a book inside the folder named by its shelfItemClass. Top-level items sort by
 * shelfItemOrder, books in a folder by shelfItemOrderInFolder; smaller comes first.
 */
public class DBAdapter extends AbsDBAdapter {

    /**
     * These names are also written out literally in the raw SQL strings below (joins, min and
     * count queries), so renaming a table means changing both the constant and those strings.
     */
    public static final String TABLE_BOOKLIST = "booklist";
    public static final String TABLE_SHELFITEM = "shelfitem";
    public static final String TABLE_MARKLIST = "marklist";
    public static final String TABLE_HIGHLIGHT = "highlight2";
    public static final String TABLE_BOOK_EXT = "book_ext";
    public static final String TABLE_EXTRA = "extra";
    public static final String TABLE_RECORD = "record";

    /** The top level of the shelf, as a class name. */
    public static final String CLASS_SHELF = "书架";
    /** Class names that stand for the whole shelf rather than a folder. */
    private static final String CLASS_ALL_BOOKS = "全部图书";
    private static final String CLASS_ALL_CLASSES = "全部分类";

    /**
     * The same numbers appear as literals inside SQL, such as "shelfItemType in (1,3)" for the
     * rows of books, so a value cannot change here without changing those queries too.
     */
    public static final int SHELF_TYPE_BOOK = 1;
    public static final int SHELF_TYPE_FOLDER = 2;
    public static final int SHELF_TYPE_IN_FOLDER = 3;

    // No column of its own is named id: the shelf's queries join booklist on shelfItemId == id.
    private static final String SQL_CREATE_SHELFITEM = "create table if not exists shelfitem ("
            + "shelfItemId integer,"
            + "shelfItemType integer,"
            + "shelfItemClass text,"
            + "shelfItemOrder integer,"
            + "shelfItemOrderInFolder integer,"
            + "item_ext_txt1 text,"
            + "item_ext_txt2 text,"
            + "item_ext_txt3 text)";

    /**
     * Keyed by book_list_id, so each book row has at most one row of coverurl, finished, md5 and
     * filetype here.
     */
    private static final String SQL_CREATE_BOOK_EXT = "create table if not exists book_ext ("
            + "book_list_id integer primary key,"
            + "coverurl text,"
            + "finished integer,"
            + "md5 text,"
            + "filetype integer)";

    /**
     * Volatile, so the unlocked read at the top of getInstance sees an adapter only after open()
     * has returned and instance has been published.
     */
    private static volatile DBAdapter instance;
    /** The adapter being opened; BookDatabaseHelper.onCreate asks it for create statements. */
    private static DBAdapter opening;

    /**
     * Private: adapters come only from getInstance.
     */
    private DBAdapter() {
    }

    /** The adapter, with the database open. */
    public static DBAdapter getInstance() {
        // Fast path without the lock once an adapter is open.
        DBAdapter adapter = instance;
        if (adapter != null) {
            return adapter;
        }
        synchronized (DBAdapter.class) {
            if (instance == null) {
                // synchronized is reentrant, so a call made on this same thread while open() runs,
                // for example during database creation, reaches here and gets the adapter being
                // opened instead of starting a second one. Other threads wait on the lock until
                // open() returns.
                if (opening != null) {
                    return opening;
                }
                opening = new DBAdapter();
                // If open() throws, instance stays null and the finally clears opening, so the
                // exception reaches the caller and the next call starts over.
                try {
                    opening.open();
                    instance = opening;
                } finally {
                    opening = null;
                }
            }
            return instance;
        }
    }

    @Override
    public void init() {
        // Both statements use "if not exists", so running them on every init leaves existing
        // tables and rows as they are.
        mDB = BookDatabaseHelper.getInstance().getWritableDatabase();
        // BookDatabaseHelper creates neither of these two; the shelf queries join both.
        mDB.execSQL(SQL_CREATE_SHELFITEM);
        mDB.execSQL(SQL_CREATE_BOOK_EXT);
    }

    // ------------------------------------------------------------------ table statements

    /**
     * curChapName, tatalChapCount, curChapIndex, hasRead, hasChapShowFirstCoin and kocValue are
     * left out: BookDatabaseHelper adds them with alter table, on create and on upgrade alike.
     */
    public static String getSQLCreateBookList() {
        // Each key that toValues writes needs a column here or one added by alter table in
        // BookDatabaseHelper; readBook reads the same names back.
        return "create table if not exists booklist ("
                + "id integer primary key autoincrement,"
                + "name text,"
                + "path text,"
                + "type integer,"
                + "coverpath text,"
                + "coverusedef integer,"
                + "charset text,"
                + "pinyin text,"
                + "readposition text,"
                + "readpercent real,"
                + "readlasttime integer,"
                + "readtotaltime integer,"
                + "readsummary text,"
                + "readzoom integer,"
                + "readoffsetx integer,"
                + "readoffsety integer,"
                + "author text,"
                + "bookid integer,"
                + "isbn text,"
                + "pubisher text,"
                + "publishdate text,"
                + "class text,"
                + "tags text,"
                + "downstatus integer,"
                + "downtotalsize integer,"
                + "downurl text,"
                + "shelfcandel integer,"
                + "shelfweight integer,"
                + "shelfhide integer,"
                + "newchapcount integer,"
                + "autoorder integer,"
                + "booksrc integer,"
                + "lastpagetitle text,"
                + "realchapid integer,"
                + "bookoverstatus integer,"
                + "resourceid integer,"
                + "resourcename text,"
                + "resourcetype integer,"
                + "ext_txt1 text,"
                + "ext_txt2 text,"
                + "ext_txt3 text,"
                + "ext_txt4 text,"
                + "ext_txt5 text)";
    }

    /** Column names follow the keys of BookMark.getJSONObject. */
    public static String getSQLCreateMarkList() {
        // markbookid is the value queryBookMarksA filters on, markpostion is the text the position
        // checks compare, and marktime sorts queryMarks.
        return "create table if not exists marklist ("
                + "id integer primary key autoincrement,"
                + "markbookid integer,"
                + "markunique text,"
                + "markpostion text,"
                + "marksummary text,"
                + "markpercent real,"
                + "markstyle integer,"
                + "marktime integer)";
    }

    public static String getSQLCreateHighLightList() {
        // marktime is read back into BookHighLight.style and unique_id into unique;
        // queryHighLightMap joins paragrahIdea on this table's id.
        return "create table if not exists highlight2 ("
                + "id integer primary key autoincrement,"
                + "bookid integer,"
                + "positionstart text,"
                + "positionend text,"
                + "summary text,"
                + "remark text,"
                + "color integer,"
                + "style integer,"
                + "marktime integer,"
                + "chaptername text,"
                + "unique_id text)";
    }

    public static String getSQLCreateDownloadList() {
        return "create table if not exists downloadlist ("
                + "id integer primary key autoincrement,"
                + "path text,"
                + "url text,"
                + "status integer,"
                + "totalsize integer,"
                + "cursize integer)";
    }

    public static String getSQLCreateHistoryList() {
        return "create table if not exists historylist ("
                + "id integer primary key autoincrement,"
                + "name text,"
                + "path text,"
                + "bookid integer,"
                + "type integer,"
                + "readtime integer)";
    }

    /**
     * bookid here is the store book id that patchDeleteRecordByBookId deletes by.
     */
    public static String getSQLCreateRecordList() {
        return "create table if not exists record ("
                + "id integer primary key autoincrement,"
                + "bookid integer,"
                + "type integer,"
                + "content text,"
                + "time integer)";
    }

    public static String getSQLCreateSign() {
        return "create table if not exists sign ("
                + "id integer primary key autoincrement,"
                + "date text,"
                + "state integer,"
                + "ext text)";
    }

    /** Extra information fetched from the server for store books, one row per store book id. */
    public String getSQLCreateExtraTable() {
        // bookid is the primary key, so getAllExtraBookid lists each store id at most once.
        return "create table if not exists extra ("
                + "bookid integer primary key,"
                + "finished integer,"
                + "coverurl text,"
                + "ext text)";
    }

    /**
     * Not static, as getSQLCreateExtraTable is not, so a caller needs an adapter, such as the one
     * held in opening while the database opens.
     */
    public String getSQLCreateTxtUploadTable() {
        return "create table if not exists txtupload ("
                + "id integer primary key autoincrement,"
                + "path text,"
                + "bookid integer,"
                + "status integer,"
                + "time integer)";
    }

    /**
     * Example: table t with columns (a, "integer primary key") and (b, "text") gives "create table
     * if not exists t (a integer primary key,b text)".
     */
    public static String getSQLCreateTable(String tableName, List<Column> columns) {
        // Columns are joined in list order with a comma and no space; an empty list yields empty
        // parentheses.
        StringBuilder sb = new StringBuilder("create table if not exists ");
        sb.append(tableName).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(columns.get(i).name).append(" ").append(columns.get(i).type);
        }
        return sb.append(")").toString();
    }

    public boolean createTB(String sql) {
        return execSQL(sql);
    }

    public boolean tableIsExist(String tableName) {
        return isTBExist(tableName);
    }

    /** True for the names that stand for the whole shelf (and for no name), false for a folder. */
    public static boolean isFolderTypeBookShelf(String className) {
        // TextUtils.isEmpty covers both null and "". Example: null or CLASS_SHELF gives true, so
        // insertBook files the book as type 1; any other name, such as a folder called Novels,
        // gives false.
        return TextUtils.isEmpty(className) || CLASS_SHELF.equals(className)
                || CLASS_ALL_BOOKS.equals(className) || CLASS_ALL_CLASSES.equals(className);
    }

    // ------------------------------------------------------------------ books

    private static ContentValues toValues(BookItem book) {
        // Builds the row from the book's fields, including the four columns BookDatabaseHelper
        // adds by alter table. id is left out, so insert assigns it and update keeps it.
        ContentValues values = new ContentValues();
        values.put("name", book.mName);
        values.put("path", book.mFile);
        values.put("type", book.mType);
        values.put("coverpath", book.mCoverPath);
        values.put("coverusedef", book.mIsUserDefCover);
        values.put("charset", book.mCharset);
        values.put("pinyin", book.mPinYin);
        values.put("readposition", book.mReadPosition);
        values.put("readpercent", book.mReadPercent);
        values.put("readlasttime", book.mReadTime);
        values.put("readsummary", book.mReadSumary);
        values.put("readzoom", book.mReadZoom);
        values.put("readoffsetx", book.mReadOffsetX);
        values.put("readoffsety", book.mReadOffsetY);
        values.put("author", book.mAuthor);
        values.put("bookid", book.mBookID);
        values.put("isbn", book.mISBN);
        values.put("pubisher", book.mPublisher);
        values.put("publishdate", book.mDRMToken);
        // An empty mClass is stored as CLASS_SHELF, the same class insertBook gives the shelf row,
        // so readBook returns CLASS_SHELF rather than an empty class.
        values.put("class", TextUtils.isEmpty(book.mClass) ? CLASS_SHELF : book.mClass);
        values.put("tags", book.mTags);
        values.put("downstatus", book.mDownStatus);
        values.put("downtotalsize", book.mDownTotalSize);
        values.put("downurl", book.mDownUrl);
        values.put("shelfcandel", book.mIsDeleteable);
        values.put("shelfweight", book.mShelfOrderWeight);
        values.put("shelfhide", book.mShelfHide);
        values.put("newchapcount", book.mNewChapCount);
        values.put("autoorder", book.mAutoOrder);
        values.put("booksrc", book.mBookSrc);
        values.put("lastpagetitle", book.mLastPageTitle);
        values.put("realchapid", book.mRealChapId);
        values.put("bookoverstatus", book.mBookOverStatus);
        values.put("resourceid", book.mResourceId);
        values.put("resourcename", book.mResourceName);
        values.put("resourcetype", book.mResourceType);
        // The shelf sorts books by ext_txt3: the pinyin when known, else the name.
        values.put("ext_txt3", TextUtils.isEmpty(book.mPinYin) ? book.mName : book.mPinYin);
        values.put("curChapName", book.mCurChapName);
        values.put("tatalChapCount", String.valueOf(book.mTotalChapCount));
        values.put("curChapIndex", book.mCurChapIndex);
        values.put("hasRead", book.mHasRead);
        return values;
    }

    /**
     * The inverse of toValues. str and num give null and 0 when the cursor lacks a column, but id,
     * readpercent and readlasttime are read by index directly, so any cursor passed in must
     * contain those three.
     */
    private static BookItem readBook(Cursor c) {
        BookItem book = new BookItem();
        book.mID = c.getLong(c.getColumnIndex("id"));
        book.mName = str(c, "name");
        book.mFile = str(c, "path");
        book.mType = num(c, "type");
        book.mCoverPath = str(c, "coverpath");
        book.mIsUserDefCover = num(c, "coverusedef");
        book.mCharset = str(c, "charset");
        book.mPinYin = str(c, "pinyin");
        book.mReadPosition = str(c, "readposition");
        book.mReadPercent = c.getFloat(c.getColumnIndex("readpercent"));
        book.mReadTime = c.getLong(c.getColumnIndex("readlasttime"));
        book.mReadSumary = str(c, "readsummary");
        book.mReadZoom = num(c, "readzoom");
        book.mReadOffsetX = num(c, "readoffsetx");
        book.mReadOffsetY = num(c, "readoffsety");
        book.mAuthor = str(c, "author");
        book.mBookID = num(c, "bookid");
        book.mISBN = str(c, "isbn");
        book.mPublisher = str(c, "pubisher");
        book.mDRMToken = str(c, "publishdate");
        book.mClass = str(c, "class");
        book.mTags = str(c, "tags");
        book.mDownStatus = num(c, "downstatus");
        book.mDownTotalSize = num(c, "downtotalsize");
        book.mDownUrl = str(c, "downurl");
        book.mIsDeleteable = num(c, "shelfcandel");
        book.mShelfOrderWeight = num(c, "shelfweight");
        book.mShelfHide = num(c, "shelfhide");
        book.mNewChapCount = num(c, "newchapcount");
        book.mAutoOrder = num(c, "autoorder");
        book.mBookSrc = num(c, "booksrc");
        book.mLastPageTitle = str(c, "lastpagetitle");
        book.mRealChapId = num(c, "realchapid");
        book.mBookOverStatus = num(c, "bookoverstatus");
        book.mResourceId = num(c, "resourceid");
        book.mResourceName = str(c, "resourcename");
        book.mResourceType = num(c, "resourcetype");
        book.mCurChapName = str(c, "curChapName");
        book.mTotalChapCount = num(c, "tatalChapCount");
        book.mCurChapIndex = num(c, "curChapIndex");
        book.mHasRead = num(c, "hasRead");
        return book;
    }

    /**
     * getColumnIndex returns -1 for a column the cursor does not have; that case yields null
     * instead of reading index -1.
     */
    private static String str(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index == -1 ? null : c.getString(index);
    }

    private static int num(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index == -1 ? 0 : c.getInt(index);
    }

    private BookItem queryOneBook(String selection, String... args) {
        Cursor cursor = null;
        try {
            // Newest row first, so when several rows match (two rows with one path, say) the one
            // with the largest id is returned.
            cursor = query(TABLE_BOOKLIST, null, selection, args, null, null, "id desc");
            if (cursor != null && cursor.moveToFirst()) {
                return readBook(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return null;
    }

    private ArrayList<BookItem> queryBookList(String selection, String... args) {
        ArrayList<BookItem> books = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Ascending id, so books come back in the order they were added.
            cursor = query(TABLE_BOOKLIST, null, selection, args, null, null, "id");
            while (cursor != null && cursor.moveToNext()) {
                books.add(readBook(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return books;
    }

    /**
     * Stores the book and puts it first on the shelf (or first in its folder). Sets book.mID to
     * the new row id and returns it; -1 when nothing was stored.
     */
    public synchronized long insertBook(BookItem book) {
        if (book == null) {
            return -1;
        }
        // The shelf row is written only after booklist gives an id, because shelfItemId is that
        // id.
        long id = insert(TABLE_BOOKLIST, null, toValues(book));
        if (id == -1) {
            return -1;
        }
        book.mID = id;
        // Same default as toValues, so booklist.class and shelfItemClass agree for the new book.
        String className = TextUtils.isEmpty(book.mClass) ? CLASS_SHELF : book.mClass;
        ContentValues values = new ContentValues();
        values.put("shelfItemId", id);
        values.put("shelfItemClass", className);
        if (isFolderTypeBookShelf(className)) {
            values.put("shelfItemType", SHELF_TYPE_BOOK);
            // Example: top-level orders -3, 0 and 5 give a minimum of -3, so the book gets -4 and
            // sorts first; an empty shelf gives 0, so the book gets -1.
            values.put("shelfItemOrder", queryFirstOrder() - 1);
            values.put("shelfItemOrderInFolder", -1);
        } else {
            // A folder name seen for the first time gets its folder row, placed first on the
            // shelf, before the book is filed in it.
            if (!queryAllClassfy().contains(className)) {
                insertShelfItemFolder(className, queryFirstOrder() - 1);
            }
            values.put("shelfItemType", SHELF_TYPE_IN_FOLDER);
            values.put("shelfItemOrder", -1);
            // In a folder just created there are no type-3 rows yet, so queryFirstInFolderOrder
            // gives 0 and the book gets -1.
            values.put("shelfItemOrderInFolder", queryFirstInFolderOrder(className) - 1);
        }
        insert(TABLE_SHELFITEM, null, values);
        return id;
    }

    /** Writes every field of the book to its row (book.mID). Returns the rows changed. */
    public int updateBook(BookItem book) {
        // An id below 0 names no row, so nothing is written and 0 is returned.
        if (book == null || book.mID < 0) {
            return 0;
        }
        ContentValues values = toValues(book);
        // The folder is changed only through updateBookClass, which moves the shelf row as well.
        values.remove("class");
        return update(TABLE_BOOKLIST, values, "id=?", new String[]{String.valueOf(book.mID)});
    }

    public BookItem queryBook(String path) {
        // A null path returns null without a query, because SQLiteDatabase does not accept null
        // bind arguments.
        return path == null ? null : queryOneBook("path=?", path);
    }

    public BookItem queryBook(long id) {
        return queryOneBook("id=?", String.valueOf(id));
    }

    /** The book with this store id, null when it is not on the shelf. */
    public BookItem queryBookID(int bookId) {
        return queryOneBook("bookid=?", String.valueOf(bookId));
    }

    public BookItem queryBookID(int bookId, int type) {
        // Rows can share a store id with different types; this narrows the match to one type,
        // newest row first.
        return queryOneBook("bookid=? and type=?", String.valueOf(bookId), String.valueOf(type));
    }

    public boolean queryBookIDIsExist(int bookId) {
        // 0 is excluded, as in queryALLShelfBookId, so it returns false without a query.
        return bookId != 0 && queryBookID(bookId) != null;
    }

    public BookHolder queryBookWithHolder(long id) {
        BookItem book = queryBook(id);
        if (book == null) {
            return null;
        }
        // Copies the fields the shelf shows into a BookHolder; mNewChapter is true only when
        // newchapcount is above 0.
        BookHolder holder = new BookHolder();
        holder.mBookId = book.mBookID;
        holder.mBookName = book.mName;
        holder.mBookPath = book.mFile;
        holder.mBookType = book.mType;
        holder.mNewChapter = book.mNewChapCount > 0;
        return holder;
    }

    public ArrayList<BookItem> queryALLBook() {
        // All rows, oldest first; an empty list on error.
        return queryBookList(null);
    }

    /** A cursor over booklist rows; the caller closes it. */
    public Cursor queryBooks(String selection, String[] selectionArgs, String orderBy) {
        return query(TABLE_BOOKLIST, null, selection, selectionArgs, null, null, orderBy);
    }

    /** Store ids (not 0) of the books on the shelf. */
    public ArrayList<Integer> queryALLShelfBookId() {
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            // distinct: several rows can share a store id, but each id is listed once.
            cursor = rawQuery("select distinct bookid from booklist where bookid != 0", null);
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return ids;
    }

    public ArrayList<Integer> getAllBookid() {
        return queryALLShelfBookId();
    }

    public ArrayList<Integer> getAllExtraBookid() {
        // bookid is extra's primary key, so no id repeats.
        return queryInts("select bookid from extra", null);
    }

    /** Store ids of the shelf's books whose author is not known yet, as text. */
    public ArrayList<String> queryShelfItemWithOutAuthor() {
        // A null author and an empty one both count as unknown. There is no bookid filter, so a
        // local book without an author is listed as "0".
        return queryStrings("select bookid from booklist where author is null or author = ''", null);
    }

    /** Store ids of the store books in a folder. */
    public String[] queryStoreBookIdsByClass(String className) {
        ArrayList<String> ids = queryStrings("select bookid from booklist where class = ? and bookid != 0",
                new String[]{className});
        return ids.toArray(new String[0]);
    }

    public String queryBookListClassById(long id) {
        ArrayList<String> classes = queryStrings("select class from booklist where id = ?",
                new String[]{String.valueOf(id)});
        // The first match, or null when no row has that id.
        return classes.isEmpty() ? null : classes.get(0);
    }

    /** The folder of the book stored under this path. */
    public String queryBookListClassById(String path) {
        ArrayList<String> classes = queryStrings("select class from booklist where path = ?",
                new String[]{path});
        return classes.isEmpty() ? null : classes.get(0);
    }

    /** Download state (downstatus) and reading progress (readpercent) of the book at path. */
    public BookState initState(String path) {
        BookItem book = queryBook(path);
        if (book == null) {
            // A book that is not on the shelf gives a BookState with its default values.
            return new BookState();
        }
        // downstatus is passed to the constructor and also written to flags; progress is
        // readpercent as stored.
        BookState state = new BookState(book.mDownStatus);
        state.flags = book.mDownStatus;
        state.progress = book.mReadPercent;
        return state;
    }

    /** Deletes the book's row and its shelf row; the triggers delete its marks and highlights. */
    public synchronized boolean deleteBook(long id) {
        String[] args = {String.valueOf(id)};
        // Only the book's own shelf row (type 1 or 3) is removed. Folder rows carry shelfItemId
        // -1, and a folder left empty stays until deleteFolderIfIsEmpty runs.
        delete(TABLE_SHELFITEM, "shelfItemId=? and shelfItemType in (1,3)", args);
        // The result reflects only the booklist delete; a missing shelf row does not make it
        // false.
        return delete(TABLE_BOOKLIST, "id=?", args) > 0;
    }

    public boolean deleteBook(String path) {
        BookItem book = queryBook(path);
        // The path is resolved through queryOneBook, so when two rows share the path only the
        // newest is deleted.
        return book != null && deleteBook(book.mID);
    }

    public boolean deleteBookByBookId(int bookId) {
        boolean deleted = false;
        // Every row with this store id is deleted; true when any one of them was.
        for (BookItem book : queryBookList("bookid=?", String.valueOf(bookId))) {
            deleted |= deleteBook(book.mID);
        }
        return deleted;
    }

    /** Gives every book a shelf row: a book that has none goes first on the shelf. */
    public synchronized void fixIsExistInBookShelf() {
        // booklist ids that have no type 1 or type 3 shelf row.
        ArrayList<Integer> lost = queryInts("select id from booklist where id not in "
                + "(select shelfItemId from shelfitem where shelfItemType in (1,3))", null);
        for (Integer id : lost) {
            ContentValues values = new ContentValues();
            values.put("shelfItemId", id);
            values.put("shelfItemType", SHELF_TYPE_BOOK);
            values.put("shelfItemClass", CLASS_SHELF);
            // queryFirstOrder is asked again on each pass, so the new rows get falling orders:
            // with a minimum of 0 and two such books, the first gets -1 and the second -2, which
            // puts the second first.
            values.put("shelfItemOrder", queryFirstOrder() - 1);
            values.put("shelfItemOrderInFolder", -1);
            insert(TABLE_SHELFITEM, null, values);
            ContentValues bookValues = new ContentValues();
            // booklist.class is reset as well, so whatever folder the book named, both tables now
            // treat it as a top-level book.
            bookValues.put("class", CLASS_SHELF);
            update(TABLE_BOOKLIST, bookValues, "id=?", new String[]{String.valueOf(id)});
        }
    }

    /** Deletes the records kept for this store book id. */
    public int patchDeleteRecordByBookId(int bookId) {
        return delete(TABLE_RECORD, "bookid=?", new String[]{String.valueOf(bookId)});
    }

    // ------------------------------------------------------------------ shelf and folders

    /** The smallest shelfItemOrder of the top level; 0 for an empty shelf. */
    public int queryFirstOrder() {
        // Folder rows (type 2) count and books inside folders (type 3) do not, since those sort by
        // shelfItemOrderInFolder.
        return queryInt("select min(shelfItemOrder) from shelfitem where shelfItemType in (1,2)", null);
    }

    /** The smallest shelfItemOrderInFolder in the folder; 0 for an empty folder. */
    public int queryFirstInFolderOrder(String className) {
        return queryInt("select min(shelfItemOrderInFolder) from shelfitem where shelfItemType = 3 and shelfItemClass = ?",
                new String[]{className});
    }

    public long insertShelfItemFolder(String className, int order) {
        ContentValues values = new ContentValues();
        // A folder has no booklist row, so shelfItemId is -1; the book queries filter on a real id
        // and a book type, so they never match it. item_ext_txt1 repeats the name and is renamed
        // along with it in updateShelfClassByClass.
        values.put("shelfItemId", -1);
        values.put("shelfItemType", SHELF_TYPE_FOLDER);
        values.put("shelfItemClass", className);
        values.put("shelfItemOrder", order);
        values.put("shelfItemOrderInFolder", -1);
        values.put("item_ext_txt1", className);
        return insert(TABLE_SHELFITEM, null, values);
    }

    /** Folder names, in shelf order. */
    public ArrayList<String> queryShelfItemAllClass() {
        // Type 2 rows only, smallest shelfItemOrder first.
        return queryStrings("select shelfItemClass from shelfitem where shelfItemType = 2 order by shelfItemOrder", null);
    }

    public LinkedList<String> queryAllClassfy() {
        // A mutable copy; the caller may change it without touching the database.
        return new LinkedList<>(queryShelfItemAllClass());
    }

    /** The class (folder name, or the shelf) of the book's shelf row; null when it has none. */
    public String queryShelfItemClassById(Long id) {
        // Type 1 or 3 only, so a folder row never answers; the first row found is returned.
        ArrayList<String> classes = queryStrings("select shelfItemClass from shelfitem where shelfItemId = ? and shelfItemType in (1,3)",
                new String[]{String.valueOf(id)});
        return classes.isEmpty() ? null : classes.get(0);
    }

    public int updateBookClass(Long id, String className) {
        ContentValues values = new ContentValues();
        // Writes only booklist.class; the book's shelfitem row keeps its class, type and orders
        // until updateShelfItemAll rewrites them.
        values.put("class", className);
        return update(TABLE_BOOKLIST, values, "id=?", new String[]{String.valueOf(id)});
    }

    /** Rewrites the book's shelf row; an order of -1 marks the one that does not apply. */
    public int updateShelfItemAll(long id, String className, int orderInFolder, int order, int type) {
        ContentValues values = new ContentValues();
        // Example, moving a book into folder A as its first book: className A, orderInFolder one
        // less than queryFirstInFolderOrder(A), order -1, type 3. Moving it back to the top level:
        // CLASS_SHELF, -1, one less than queryFirstOrder(), type 1.
        values.put("shelfItemClass", className);
        values.put("shelfItemOrderInFolder", orderInFolder);
        values.put("shelfItemOrder", order);
        values.put("shelfItemType", type);
        return update(TABLE_SHELFITEM, values, "shelfItemId=? and shelfItemType in (1,3,4)",
                new String[]{String.valueOf(id)});
    }

    public int updateShelftype(int id, int type) {
        ContentValues values = new ContentValues();
        values.put("shelfItemType", type);
        // Folder rows are excluded by type, so only the book's own row can change.
        return update(TABLE_SHELFITEM, values, "shelfItemId=? and shelfItemType != 2",
                new String[]{String.valueOf(id)});
    }

    public int updateShelfOrderById(long id, int order) {
        ContentValues values = new ContentValues();
        values.put("shelfItemOrder", order);
        return update(TABLE_SHELFITEM, values, "shelfItemId=? and shelfItemType != 2",
                new String[]{String.valueOf(id)});
    }

    public int updateShelfOrderInFolderById(long id, int order) {
        ContentValues values = new ContentValues();
        values.put("shelfItemOrderInFolder", order);
        return update(TABLE_SHELFITEM, values, "shelfItemId=? and shelfItemType != 2",
                new String[]{String.valueOf(id)});
    }

    public int updateShelfOrderByClass(String className, int order) {
        ContentValues values = new ContentValues();
        values.put("shelfItemOrder", order);
        // Only the folder's own row changes; the books inside keep their in-folder orders.
        return update(TABLE_SHELFITEM, values, "shelfItemClass=? and shelfItemType = 2", new String[]{className});
    }

    /** Renames a folder on the shelf: its own row and its books' rows. */
    public int updateShelfClassByClass(String oldName, String newName) {
        ContentValues values = new ContentValues();
        values.put("shelfItemClass", newName);
        // The folder row (type 2) and its books (type 3) take the new name; top-level rows (type
        // 1) are skipped even when their class matches.
        int count = update(TABLE_SHELFITEM, values, "shelfItemClass=? and shelfItemType != 1", new String[]{oldName});
        ContentValues folder = new ContentValues();
        folder.put("item_ext_txt1", newName);
        // This matches newName because the update above has already renamed the rows, so it must
        // run second.
        update(TABLE_SHELFITEM, folder, "shelfItemClass=? and shelfItemType = 2", new String[]{newName});
        // The count comes from the first update only: a folder holding three books gives 4.
        return count;
    }

    /** Renames a folder in booklist. */
    public int updateClass(String oldName, String newName) {
        ContentValues values = new ContentValues();
        values.put("class", newName);
        // Only booklist changes; shelfitem is renamed by updateShelfClassByClass, and both calls
        // are needed for the two tables to agree.
        return update(TABLE_BOOKLIST, values, "class=?", new String[]{oldName});
    }

    public Cursor queryShelfFolderBooks(String sql, String[] args) {
        // The caller supplies the SQL and must close the cursor.
        return rawQuery(sql, args);
    }

    /** Moves the folder ahead of everything on the shelf. */
    public int pushFolderToFirstOrder(String className) {
        // The folder's own order is part of the minimum, so a folder that is already first still
        // moves: a minimum of -4 held by this folder gives -5.
        return updateShelfOrderByClass(className, queryFirstOrder() - 1);
    }

    /** Moves the book first on the shelf, or first in its folder and the folder first. */
    public synchronized void pushBookToFirstOrder(long id) {
        String className = queryShelfItemClassById(id);
        // null means the book has no shelf row, so there is nothing to move.
        if (className == null) {
            return;
        }
        if (isFolderTypeBookShelf(className)) {
            updateShelfOrderById(id, queryFirstOrder() - 1);
        } else {
            // The book goes first inside its folder, and then the folder goes first on the shelf.
            updateShelfOrderInFolderById(id, queryFirstInFolderOrder(className) - 1);
            pushFolderToFirstOrder(className);
        }
    }

    /** Deletes the folder when no book is left in it. */
    public synchronized boolean deleteFolderIfIsEmpty(String className) {
        if (isFolderTypeBookShelf(className)) {
            // Shelf names never have a folder row of their own, so they are refused here.
            return false;
        }
        // Counts every non-folder row with this class; 0 means no book remains in the folder.
        int count = queryInt("select count(*) from shelfitem where shelfItemType != 2 and shelfItemClass = ?",
                new String[]{className});
        if (count > 0) {
            return false;
        }
        return delete(TABLE_SHELFITEM, "shelfItemType = 2 and shelfItemClass = ?", new String[]{className}) > 0;
    }

    public void deleteFolderIfIsEmpty(List<String> classNames) {
        // A null list does nothing; each name is checked on its own, and shelf names are skipped.
        if (classNames == null) {
            return;
        }
        for (String className : classNames) {
            deleteFolderIfIsEmpty(className);
        }
    }

    /** Drops the folders among these that have become empty. */
    public void clearInvalidClass(List<String> classNames) {
        deleteFolderIfIsEmpty(classNames);
    }

    /**
     * Of two books, named by path or row id, returns the one that comes later on the shelf; ""
     * when either is not on the shelf.
     */
    public String compareOrderByBookId(String first, String second) {
        Integer firstOrder = queryShelfOrder(first);
        Integer secondOrder = queryShelfOrder(second);
        // An unknown key, or a null order, gives "" rather than null.
        if (firstOrder == null || secondOrder == null) {
            return "";
        }
        // A smaller order comes first, so the larger one is the later book; on a tie, second is
        // returned.
        return firstOrder > secondOrder ? first : second;
    }

    private Integer queryShelfOrder(String key) {
        if (key == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // A book inside a folder (type 3) takes its folder's shelfItemOrder, so books are
            // compared by where they sit on the top level, and two books in one folder tie. The
            // key is tried both as a path and as a row id.
            cursor = rawQuery("select case when s.shelfItemType = 3 then (select f.shelfItemOrder from shelfitem f "
                            + "where f.shelfItemType = 2 and f.shelfItemClass = s.shelfItemClass) else s.shelfItemOrder end "
                            + "from shelfitem s join booklist b on s.shelfItemId = b.id "
                            + "where s.shelfItemType != 2 and (b.path = ? or b.id = ?)",
                    new String[]{key, key});
            // No matching row, or a null order (for example, a type-3 row whose folder row is
            // gone), gives null.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return null;
    }

    // ------------------------------------------------------------------ bookmarks

    private static BookMark readMark(Cursor c) {
        // As in readBook, id, markbookid, markpercent and marktime are read by index directly, so
        // any cursor passed in must contain them.
        BookMark mark = new BookMark();
        mark.mID = c.getLong(c.getColumnIndex("id"));
        mark.mBookID = c.getLong(c.getColumnIndex("markbookid"));
        mark.mBookUnique = str(c, "markunique");
        mark.mPositon = str(c, "markpostion");
        mark.mSummary = str(c, "marksummary");
        mark.mPercent = c.getFloat(c.getColumnIndex("markpercent"));
        mark.mStyle = num(c, "markstyle");
        mark.mDate = c.getLong(c.getColumnIndex("marktime"));
        return mark;
    }

    private ArrayList<BookMark> queryMarks(String selection, String... args) {
        ArrayList<BookMark> marks = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = query(TABLE_MARKLIST, null, selection, args, null, null, "marktime desc");
            while (cursor != null && cursor.moveToNext()) {
                marks.add(readMark(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return marks;
    }

    /** Stores the mark; returns its row id (also set as mark.mID), -1 on failure. */
    public long insertBookMark(BookMark mark) {
        ContentValues values = new ContentValues();
        values.put("markbookid", mark.mBookID);
        values.put("markunique", mark.mBookUnique);
        values.put("markpostion", mark.mPositon);
        values.put("marksummary", mark.mSummary);
        values.put("markpercent", mark.mPercent);
        values.put("markstyle", mark.mStyle);
        // A mark without a date gets the current time, so it sorts among the newest.
        values.put("marktime", mark.mDate == 0 ? System.currentTimeMillis() : mark.mDate);
        long id = insert(TABLE_MARKLIST, null, values);
        // mark.mID keeps its old value when the insert fails.
        if (id != -1) {
            mark.mID = id;
        }
        return id;
    }

    /** The book's marks, newest first. */
    public ArrayList<BookMark> queryBookMarksA(long bookId) {
        return queryMarks("markbookid=?", String.valueOf(bookId));
    }

    public BookMark queryBookMarksByKeyId(Long id) {
        // The first row, or null.
        ArrayList<BookMark> marks = queryMarks("id=?", String.valueOf(id));
        return marks.isEmpty() ? null : marks.get(0);
    }

    public boolean queryByUniQuecheckBookMarkExsit(long bookId, String position) {
        // A null position gives false without a query; otherwise any mark of the book whose
        // position string is exactly equal counts.
        return position != null && !queryMarks("markbookid=? and markpostion=?", String.valueOf(bookId), position).isEmpty();
    }

    /** Deletes the mark with this row id. */
    public boolean deleteBookMark(long id) {
        return delete(TABLE_MARKLIST, "id=?", new String[]{String.valueOf(id)}) > 0;
    }

    /** Deletes the book's marks at this position. */
    public boolean deleteBookMark(long bookId, String position) {
        // A null position deletes nothing; several marks at one position are all removed.
        return position != null
                && delete(TABLE_MARKLIST, "markbookid=? and markpostion=?", new String[]{String.valueOf(bookId), position}) > 0;
    }

    public boolean deleteBookMarks(ArrayList<BookMark> marks) {
        // A null or empty list returns false before any transaction is opened.
        if (marks == null || marks.isEmpty()) {
            return false;
        }
        boolean deleted = false;
        // One transaction covers all the deletes: an exception from any of them skips
        // setTransactionSuccessful, so endTransaction rolls back the ones already done.
        beginTransaction();
        try {
            for (BookMark mark : marks) {
                // True when at least one mark was deleted; a mark with no row is passed over.
                deleted |= deleteBookMark(mark.mID);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
        return deleted;
    }

    // ------------------------------------------------------------------ highlights

    /** A cursor over the book's highlights (id, positionstart, positionend, remark ...). */
    public Cursor queryHighLights(long bookId) {
        // Oldest first by id; the caller closes the cursor.
        return query(TABLE_HIGHLIGHT, null, "bookid=?", new String[]{String.valueOf(bookId)}, null, null, "id");
    }

    private static BookHighLight readHighLight(Cursor c) {
        BookHighLight light = new BookHighLight();
        light.id = c.getLong(c.getColumnIndex("id"));
        light.bookId = c.getLong(c.getColumnIndex("bookid"));
        light.positionS = str(c, "positionstart");
        light.positionE = str(c, "positionend");
        light.summary = str(c, "summary");
        light.remark = str(c, "remark");
        light.color = num(c, "color");
        // LocalIdeaBean.style is the time the idea was made.
        light.style = c.getLong(c.getColumnIndex("marktime"));
        light.chapterName = str(c, "chaptername");
        light.unique = str(c, "unique_id");
        // A row read back from the table is marked as not needing upload.
        light.needUpload = false;
        return light;
    }

    private ArrayList<BookHighLight> queryHighLightRows(String selection, String... args) {
        ArrayList<BookHighLight> lights = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = query(TABLE_HIGHLIGHT, null, selection, args, null, null, "id");
            while (cursor != null && cursor.moveToNext()) {
                lights.add(readHighLight(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return lights;
    }

    /** The book's highlights, oldest first. */
    public ArrayList<BookHighLight> queryHighLightsList(long bookId) {
        return queryHighLightRows("bookid=?", String.valueOf(bookId));
    }

    /** The highlight with this row id, null when there is none. */
    public BookHighLight queryHighLightByKeyID(Long id) {
        // A null id returns null without a query; String.valueOf would otherwise bind the text
        // "null".
        if (id == null) {
            return null;
        }
        ArrayList<BookHighLight> lights = queryHighLightRows("id=?", String.valueOf(id));
        return lights.isEmpty() ? null : lights.get(0);
    }

    /**
     * The book's highlights that carry a paragraph idea (table paragrahIdea), each with it in
     * mIdea, as chapterId → paragraphId → the paragraph's highlights. Ideas of chapter 0 are left
     * out.
     */
    public HashMap<Integer, HashMap<Double, ParagraphHighLights>> queryHighLightMap(long bookId) {
        HashMap<Integer, HashMap<Double, ParagraphHighLights>> map = new HashMap<>();
        Cursor cursor = null;
        try {
            // An inner join, so a highlight without an idea is left out, and one with several
            // ideas is read once per idea. The paragrahIdea columns get p_ aliases so they are
            // read apart from highlight2's own columns in h.*.
            cursor = rawQuery("select h.*, p.chapterId as p_chapterId, p.paragraphId as p_paragraphId, "
                            + "p.noteType as p_noteType, p.isPrivate as p_isPrivate from highlight2 h "
                            + "join paragrahIdea p on p.highlightId = h.id "
                            + "where h.bookid = ? and p.chapterId != 0 order by h.id",
                    new String[]{String.valueOf(bookId)});
            while (cursor != null && cursor.moveToNext()) {
                BookHighLight light = readHighLight(cursor);
                ParagraphIdeaBean idea = new ParagraphIdeaBean();
                idea.highlightId = light.id;
                idea.chapterId = cursor.getInt(cursor.getColumnIndex("p_chapterId"));
                idea.paragraphId = cursor.getDouble(cursor.getColumnIndex("p_paragraphId"));
                idea.noteType = cursor.getInt(cursor.getColumnIndex("p_noteType"));
                idea.isPrivate = cursor.getInt(cursor.getColumnIndex("p_isPrivate")) != 0;
                light.mIdea = idea;
                // Example: ideas at chapter 3, paragraph 2.0 for highlights 10 and 12 give {3:
                // {2.0: [10, 12]}}, in id order.
                HashMap<Double, ParagraphHighLights> chapter = map.get(idea.chapterId);
                if (chapter == null) {
                    chapter = new HashMap<>();
                    map.put(idea.chapterId, chapter);
                }
                ParagraphHighLights paragraph = chapter.get(idea.paragraphId);
                if (paragraph == null) {
                    paragraph = new ParagraphHighLights();
                    chapter.put(idea.paragraphId, paragraph);
                }
                paragraph.add(light);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return map;
    }

    /** Deletes all the book's highlights. */
    public int deleteHighLight(long bookId) {
        // Returns the number of rows deleted; 0 when the book had none.
        return delete(TABLE_HIGHLIGHT, "bookid=?", new String[]{String.valueOf(bookId)});
    }

    // ------------------------------------------------------------------ helpers

    private int queryInt(String sql, String[] args) {
        // The first column of the first row; 0 when there is no row or the query fails.
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, args);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return 0;
    }

    /**
     * The first column of each row, in cursor order; if the query fails partway, the values read
     * so far are returned.
     */
    private ArrayList<Integer> queryInts(String sql, String[] args) {
        ArrayList<Integer> values = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, args);
            while (cursor != null && cursor.moveToNext()) {
                values.add(cursor.getInt(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return values;
    }

    /**
     * Same as queryInts, but with text values.
     */
    private ArrayList<String> queryStrings(String sql, String[] args) {
        ArrayList<String> values = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, args);
            while (cursor != null && cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return values;
    }

    /** A column of a table that getSQLCreateTable builds. */
    public static class Column extends ColumnDef {

        /**
         * getSQLCreateTable reads the name and type that ColumnDef holds, in the order the list
         * gives.
         */
        public Column(String name, String type) {
            super(name, type);
        }
    }

    /** A column of a table that a DAO declares. */
    public static class TableColumn extends ColumnDef {

        public TableColumn(String name, String type) {
            super(name, type);
        }
    }
}
