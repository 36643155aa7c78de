/*
 * Represents a book opened for reading, tying a stored shelf record (BookItem), a native core that
 * lays out and parses the file, and the reader UI state together, plus static helpers that create
 * a book from a file extension and delete a book's stored data. The constructor loads or inserts
 * the shelf record for the path and copies detected file properties. The core is supplied
 * afterwards through setCore, and most query methods delegate to it, returning a default while it
 * is null. openBookIfNeeded opens the core's file once, and loadHighlights feeds stored highlights
 * into a layout core. Deletion helpers remove database rows, the book file or directory, caches,
 * the cover and the chapter list; the async variant runs on a thread pool.
 */
package com.torbedor.iReader.read.Book;

import android.database.Cursor;

import com.vellelor.cata.zyts.server.CatalogBook;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.BookInfo;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.cartoon.CartoonHelper2;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubUtil;
import com.torbedor.iReader.idea.IdeaKeys;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.bean.FeeInfo;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ReadBook {

    public static final int TYPE_ZYEPUB_ONLINE = 408;
    public static final int TYPE_UMD_DOWNLOAD = 405;
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_CHM_ONLINE = 407;
    public static final int TYPE_CARTOON_LOCAL = 20704;
    public static final int TYPE_CARTOON_ONLINE = 20706;
    public static final int TYPE_CARTOON_SERIAL = 20708;
    public static final int TYPE_UNSET = 0;
    public static final int TYPE_EPUB_LEGACY = 2;
    public static final int TYPE_ZYEPUB_NEW = 406;
    protected static final int READ_MODE_PAGE = 3;
    protected static final int LAYOUT_TYPE_SCROLL = 2;
    protected static final int READ_MODE_NONE = 1;
    protected static final int READ_MODE_SCROLL = 0;
    public static final int READ_MODE_FLIP = 1;
    public static final int TYPE_TXT_ONLINE = 4;
    public static final int TYPE_MOBI_SHELF = 7;
    public static final int TYPE_CARTOON_DOWNLOAD = 20707;
    public static final int TYPE_MOBI_LOCAL = 8;
    public static final int TYPE_PDF = 10;
    public static final int TYPE_LIVE_ROOM = 3;
    public static final int TYPE_EBK_SHELF = 5;
    public static final int TYPE_EBK_LEGACY = 9;
    public static final int TYPE_EBK_PLAIN = 6;
    /**
     * Shelf record for the path, loaded or created in the constructor; its mFile is what openBook
     * hands to the core and its mID keys the highlight query.
     */
    protected BookItem bookItem;
    protected String bookPath;
    protected boolean newBook;
    protected boolean firstOpen;
    protected int readMode = READ_MODE_NONE;
    protected FeeInfo uiBean;
    /**
     * Cached detected properties, filled lazily by getBookProperty2; getLayoutType and
     * isZYEpubTrail read the field directly, so they see null and return defaults until it is
     * filled.
     */
    public Book_Property bookProperty;
    /**
     * Null until setCore is called; most getters check for null and return 0, "" or null instead.
     */
    protected core core;
    protected List<ChapterItem> chapterList;
    protected String readPosition;
    protected CatalogBook catalog;
    protected WeakReference<IdeaManager> ideaCallback;
    /**
     * Set only in the constructor, from the detected property of files whose initial type is 24 or
     * 5; isChapterCatalog uses it to decide those two types.
     */
    public boolean fineBook;

    protected ReadBook(String bookPath) {
        // A null result means the path has never been stored, which triggers the first-open
        // handling below.
        bookItem = DBAdapter.getInstance().queryBook(bookPath);
        // The initial type comes from the path alone, independent of getBookType, and decides
        // which detected properties are copied below.
        int type = FileItem.getInitBookType(bookPath);
	    Book_Property bookProperty;
        if (bookItem == null) {
            setFirstOpen(true);
            bookItem = new BookItem(bookPath);
            bookItem.mType = getBookType();
            // New records get source 4 and the shelf class currently selected in the general
            // config; the returned row id becomes mID, which later bookmark, highlight and shelf
            // deletions key on.
            bookItem.mBookSrc = 4;
            bookItem.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
            bookItem.mID = DBAdapter.getInstance().insertBook(bookItem);
            // Only for a newly inserted record of initial type 10 or 9 is the book ID taken from
            // the file's detected properties; a null property leaves it unset.
            if (type == 10 || type == 9) {
                bookProperty = LayoutCore.getFileBookProperty(bookPath);
                if (bookProperty != null) {
                    bookItem.mBookID = bookProperty.getBookId();
                }
            }
        }
        // For initial type 24 or 5 the resource id, name and type are refreshed on every
        // construction, not only the first, and fineBook is copied from the same property.
        if (type == 24 || type == 5) {
            bookProperty = LayoutCore.getFileBookProperty(bookPath);
            if (bookProperty != null) {
                bookItem.mResourceId = bookProperty.getBookMagazineId();
                bookItem.mResourceName = bookProperty.getBookMagazineName();
                bookItem.mResourceType = bookProperty.getZYBookType();
                fineBook = bookProperty.isFineBookNotFromEbk;
                if (this.core instanceof LayoutCore) {
                    ((LayoutCore) this.core).setFineBook(fineBook);
                }
            }

        }
        readPosition = bookItem.mReadPosition;
    }

    /**
     * 获取Book探测信息
     */
    public static com.torbedor.iReader.JNI.runtime.Book_Property getFileBookProperty(String bookPath) {
        return LayoutCore.getFileBookProperty(bookPath);
    }

    /**
     * 修复连载Epub的BookID为0的数据
     */
    public static void fixSerializedEpubBookId(BookItem bookItem) {
        if (bookItem.mType != 24) return;
        // Only a zero book ID on a file under the serialized root dir is repaired, using the name
        // of the file's parent directory. Example: a file at <root>/123/book.epub gives end at the
        // last separator, start just after the separator before it, and "123" parses to 123. A
        // non-numeric name throws, the trace is printed and mBookID stays 0.
        if ((bookItem.mBookID == 0) && !StringUtil.isEmpty(bookItem.mFile) && bookItem.mFile.startsWith(PATH.getSerializedEpubRootDir())) {
            try {
                int end = bookItem.mFile.lastIndexOf(File.separator);
                int start = bookItem.mFile.lastIndexOf(File.separator, end - 1) + 1;
                bookItem.mBookID = Integer.parseInt(bookItem.mFile.substring(start, end));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除连载Epub的缓存数据
     */
    public static void deleteSerializedEpubCache(BookItem bookItem) {
        if (bookItem == null) return;
        // For type 24 the ID is repaired first, so the cache cleared is keyed by the real book ID
        // rather than 0; other types are left untouched.
        if (bookItem.mType == 24) {
            fixSerializedEpubBookId(bookItem);
            SerializedEpubUtil.clearCache(bookItem.mBookID);
        }
    }

    public static void deleteHistoryFiles(ReadHistoryModel history) {
        if (history == null) return;
        String bookPath = null;
        int bookID = Util.parseInt(history.bookId);
        // A book ID that parses to 0 ends the method before anything is deleted, so such history
        // entries keep all their files.
        if (bookID == 0) return;
        bookPath = history.bookPath;
        // Type 24 entries lose the serialized cache and their per-book directory; others lose the
        // single book file and the chapter cache. The cache, cover and chapter list files below
        // are removed in both cases.
        if (history.type == 24) {
            SerializedEpubUtil.clearCache(bookID);
            FILE.deleteDirectorySafe(new File(PATH.getSerializedEpubBookDir(bookID)));
        } else {
            FILE.deleteFileSafe(bookPath);
            FILE.clearChapCache(bookID);
        }

        FILE.deleteFileSafe(PATH.getBookCachePathNamePostfix(bookPath));
        FILE.deleteFileSafe(PATH.getCoverPathName(bookPath));
        FILE.deleteFileSafe(PATH.getChapListPathName_New(bookID));
    }

    public static void deleteBookDataAsync(final BookItem item, final boolean deleteFromShelf, final boolean deleteFiles) {
        if (item == null) return;
        // Runs on the thread pool, so the caller returns before any row or file is removed.
        ThreadPoolManager.execute2(new Runnable() {
            @Override
            public void run() {
                long id = item.mID;
                if (deleteFromShelf)
                    DBAdapter.getInstance().deleteBook(id);//从bookshelf表中删除该书
                // Bookmark and highlight rows are deleted by record id in every case; the shelf
                // row only when deleteFromShelf is true.
                DBAdapter.getInstance().deleteBookMark(id);//删除所有阅读中书签
                DBAdapter.getInstance().deleteHighLight(id);//删除所有阅读中书籍下划线
                TTSSaveBean bean = TtsUtils.getValidTtsBean();
                // When the current valid TTS save points at this book, files are kept so listening
                // can go on; only a cartoon directory is removed, chosen by mDownTotalSize, and
                // the task ends before any other file deletion.
                if ((bean != null && bean.getBookID() == item.mBookID)) {
                    // 还在听该书
                    if (CartoonHelper2.isCartoon(item.mDownTotalSize))
                        FILE.deleteDirectorySafe(new File(PATH.getCartoonDir(String.valueOf(item.mBookID))));
                    return;
                }
                // Without deleteFiles only the type 24 serialized cache is cleared, leaving the
                // book file in place.
                if (deleteFiles) deleteBookFiles(item);
                else {
                    deleteSerializedEpubCache(item);
                }
            }
        });
    }

    /**
     * Removes the shelf row and all files, asynchronously.
     */
    public static void deleteBookData(BookItem item) {
        deleteBookData(item, true);
    }

    public static void deleteBookData(BookItem item, boolean deleteFromShelf) {
        deleteBookDataAsync(item, deleteFromShelf, true);
    }

    /**
     * Runs synchronously on the caller's thread; same branches as deleteHistoryFiles, but keyed by
     * the item's mFile and mBookID, with a type 24 book ID repaired before use.
     */
    public static void deleteBookFiles(BookItem item) {
        if (item == null) return;
        String bookPath = item.mFile;
        if (item.mType == 24) {
            fixSerializedEpubBookId(item);
            SerializedEpubUtil.clearCache(item.mBookID);
            FILE.deleteDirectorySafe(new File(PATH.getSerializedEpubBookDir(item.mBookID)));
        } else {
            FILE.deleteFileSafe(bookPath);
            FILE.clearChapCache(item.mBookID);
        }

        FILE.deleteFileSafe(PATH.getBookCachePathNamePostfix(bookPath));
        FILE.deleteFileSafe(PATH.getCoverPathName(bookPath));
        FILE.deleteFileSafe(PATH.getChapListPathName_New(item.mBookID));
    }

    public abstract ArrayList<ChapterItem> getChapterList(boolean userCache);

    public final BookItem getBookItem() {
        return bookItem;
    }

    public String getChapterName(String cbid) {
        return core == null ? null : core.getChapterNameByPosition(cbid);
    }

    public int getChapterIndex() {
        return core == null ? 0 : core.getChapIndexCur();
    }

    public int getExtraCount() {
        return 0;
    }

    public String getPosition() {
        return core == null ? "" : core.getPosition();
    }

    public int getSubChapterCount() {
        return 0;
    }

    public boolean hasCover() {
        return false;
    }

    public boolean isWebBook() {
        return false;
    }

    /** The chapter list; force: built anew rather than taken from the cache. */
    public ArrayList<ChapterItem> loadChapters(boolean force) {
        return getChapterList(!force);
    }

    public core getCore() {
        return core;
    }

    public abstract String getBookName();

    public abstract ArrayList<BookMark> getBookMarks();

    public abstract ArrayList<LocalIdeaBean> getIdeas();

    public abstract CatalogBook getCatalog();

    public abstract int getPageCount();

    public void onPageChanged(int pageIndex) {
        return;
    }

    public abstract void addIdea(LocalIdeaBean ideaBean, String position);

    public abstract ArrayList<BookHighLight> getHighlights();

    public abstract void addHighlight(BookHighLight highlight, int chpaterIndex);

    public abstract void setViewSize(float width, float height);

    public abstract void drawPage(Object canvas, float x, float y);

    public abstract String getPositionText(String position);

    public boolean isTtsSupported() {
        return false;
    }

    public abstract int getChapterTotal();

    public abstract boolean isLoaded();

    public abstract boolean isPreloaded();

    public Book_Property getBookProperty2() {
        // A layout core's own property is tried first, then one built from the core's BookInfo.
        // The result is cached in bookProperty, so later calls return it without asking the core;
        // if both give null, null is returned and the next call tries again.
        if (isLayoutCore() && bookProperty == null) {
            bookProperty = ((LayoutCore) core).getBookProperty();
        }
        if (bookProperty == null) {
            BookInfo bookInfo = core.getBookInfo();
            if (bookInfo != null) {
                bookProperty = new Book_Property(bookInfo);
            }
        }
        return bookProperty;
    }

    public int getLayoutType() {
        // 0 until bookProperty is filled, for example by getBookProperty2.
        return bookProperty == null ? 0 : bookProperty.getLayoutType();
    }

    public abstract boolean isEncrypted();

    public abstract boolean isReady();

    public String getReadPosition() {
        return readPosition;
    }

    public abstract boolean isPaginated();

    public abstract void onRelease();

    public void onResume() {
        return;
    }

    public FeeInfo getUiBean() {
        return uiBean;
    }

    public abstract boolean isScrolling();

    public String getBookPath() {
        return bookPath;
    }

    public abstract boolean onTapText(String position, float x, float y);

    public abstract boolean onLongPressText(String position, float x, float y);

    public abstract long getOffsetAt(String position, int charCount);

    public abstract int getBookType();

    public abstract void removeIdea(LocalIdeaBean ideaBean);

    public abstract boolean removeBookMark(BookMark bookMark);

    public abstract boolean removeBookMarks(ArrayList<BookMark> bookmarks);

    public abstract boolean isAtEnd();

    public abstract void onReload();

    public abstract Positon getPositionAt(String position);

    public abstract boolean isLayoutReady();

    public LayoutCore getLayoutCore() {
        // Null when the core is absent or is not a LayoutCore.
        if (isLayoutCore()) return (LayoutCore) core;
        return null;
    }

    public boolean isLayoutCore() {
        return core instanceof LayoutCore;
    }

    public int openBookIfNeeded() {
        // -1 when there is no core or the book is already open; otherwise whatever openBook
        // returns.
        if (core != null && !core.isBookOpened()) return openBook();
        return -1;
    }

    /**
     * The live-data argument is not used here; the call goes straight to the cache-flag overload.
     */
    public ArrayList<ChapterItem> getChapterList(boolean useCache, MsgLiveData<ArrayList<ChapterItem>> msgLiveData) {
        return getChapterList(useCache);
    }

    public void setCore(core core) {
        this.core = core;
    }

    public void setIdeaCallback(WeakReference<IdeaManager> ideaCallback) {
        this.ideaCallback = ideaCallback;
    }

    public boolean isZYEpubTrail() {
        // False while bookProperty is still null.
        if (bookProperty != null && bookProperty.isZYEpubTrail()) {
            return true;
        }
        return false;
    }

    public static ReadBook createBook(String bookPath) {
        // Null for a null path or a path not on disk; otherwise a subclass is chosen by extension,
        // and any unlisted extension is opened as TxtBook2. Example: "a.opub" gives TxtBook,
        // "a.zyepub" gives EpubBook.
        if (bookPath == null) return null;
        if (!FILE.isExist(bookPath)) return null;
        ReadBook book = null;
        String ext = FILE.getExt(bookPath);
        if ("ebk3".equals(ext)) {
            book = new Ebk3Book(bookPath);
        } else if ("txt".equals(ext)) {
            book = new TxtBook2(bookPath);
        } else if ("epub".equals(ext)) {
            book = new ZyEpubBook(bookPath);
        } else if ("ebk2".equals(ext)) {
            book = new Ebk2Book(bookPath);
        } else if ("umd".equals(ext)) {
            book = new UmdBook(bookPath);
        } else if ("chm".equals(ext)) {
            book = new ChmBook(bookPath);
        } else if ("opub".equals(ext)) {
            book = new TxtBook(bookPath);
        } else if ("mobi".equals(ext)) {
            book = new MobiBook(bookPath);
        } else if ("zyepub".equals(ext)) {
            book = new EpubBook(bookPath);
        } else {
            book = new TxtBook2(bookPath);
        }

        return book;
    }

    public void setNewBook(boolean newBook) {
        this.newBook = newBook;
    }

    protected int openBook() {
        // Opens the stored record's mFile, not the bookPath field.
        return core.openBook(bookItem.mFile, null);
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public void setReadPosition(String readPosition) {
        this.readPosition = readPosition;
    }

    public void setFirstOpen(boolean firstOpen) {
        this.firstOpen = firstOpen;
    }

    public int getCatalogIndex(int chapIndex) {
        // Only book types 5 and 24 are mapped through the core's catalog index; any other type
        // returns chapIndex unchanged. A negative mapped result is clamped, so -1 becomes 0.
        if (core == null) return 0;
        if (core.getBookInfo() != null)
            if (core.getBookInfo().mBookType == ReadBook.TYPE_EBK_SHELF || core.getBookInfo().mBookType == 24) {
                chapIndex = core.getChapterCatalogIndex(chapIndex);
                if (chapIndex < 0) {
                    chapIndex = 0;
                }
            }
        return chapIndex;
    }

    public boolean isPartialChapter() {
        // False when no fee info has been set.
        if (uiBean != null) {
            return uiBean.isAsset;
        }
        return false;
    }

    public boolean isVerticalLayout() {
        // Layout type 2 gives vertical and 1 gives horizontal; any other value, including 0 while
        // no property is loaded, falls back to the config's vertical flag, and only for
        // chapter-catalog books.
        if (getLayoutType() == LAYOUT_TYPE_SCROLL) {
            return true;
        } else if (getLayoutType() == READ_MODE_FLIP) {
            return false;
        } else {
            return isChapterCatalog() &&
                    ConfigMgr.getInstance().getReadConfig().mIsVLayout;
        }
    }

    public boolean isFineBook() {
        return fineBook;
    }

    public void loadHighlights() {
        // Needs a layout core and the record's mID; a null cursor ends quietly. Errors while
        // reading rows are printed, and the cursor is closed in finally either way.
        if (core != null && isLayoutCore()) {
            Cursor cursor = DBAdapter.getInstance().queryHighLights(bookItem.mID);
            if (cursor == null) return;

            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("id"));
                    String startPosition = cursor.getString(cursor.getColumnIndex("positionstart"));
                    String endPosition = cursor.getString(cursor.getColumnIndex("positionend"));
                    String remark = cursor.getString(cursor.getColumnIndex("remark"));
                    int type = BookHighLight.getType(remark);
                    // Only highlights whose remark gives TYPE_DEFAULT are handed to the core. Other
                    // rows are skipped.
                    if (type == IdeaKeys.TYPE_DEFAULT) {
                        core.addHighlightItem(id, type, startPosition, endPosition);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Util.close(cursor);
            }
        }
    }

    public final boolean isBookOpened() {
        return core != null && core.isBookOpened();
    }

    public boolean isChapterCatalog() {
        // Types 1, 2, 8, 9, 10 and 25 always count as chapter catalogs; types 5 and 24 only when
        // the book is not a fine book; every other type returns false.
        switch (getBookType()) {
            case 1:
            case ReadBook.TYPE_EPUB_LEGACY:
            case ReadBook.TYPE_MOBI_LOCAL:
            case ReadBook.TYPE_EBK_LEGACY:
            case ReadBook.TYPE_PDF:
            case 25:
                return true;
            case ReadBook.TYPE_EBK_SHELF:
            case 24:
                return !isFineBook();
        }
        return false;
    }

    public final boolean isFirstOpen() {
        return firstOpen;
    }

    public final int getReadMode() {
        return readMode;
    }

    public int getCatalogIndexCur() {
        // Maps the current chapter index through the core's catalog index for every book type,
        // unlike getCatalogIndex, which maps only types 5 and 24; 0 without a core.
        return (core == null) ? 0 : core.getChapterCatalogIndex(core.getChapIndexCur());
    }

    public void setUiBean(FeeInfo uiBean) {
        this.uiBean = uiBean;
    }
}
