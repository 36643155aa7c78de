/*
 * Keeps an in-memory copy of the bookshelf and answers lookups, counts and reading-state queries
 * from it. The copy has two parts: the top-level entries in shelfItems, and folder contents in
 * folderBooks, keyed by folder name. Both are loaded from ShelfDataSource under a lock, and
 * needsRefresh marks the copy stale so that ensureLoaded reloads it before several queries. Cloud
 * restore shows a choice dialog, then fetches a compressed payload over HttpChannel. It either
 * replaces the local shelf or merges with it by bookId, writes the result through dataSource and
 * reloads. While a restore dialog is open, deferDialog holds back an update dialog, and the
 * dialog's button handler shows it once the dialog closes.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookSearchItem;
import com.torbedor.iReader.core.softUpdate.SoftUpdatePage;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.ZipUtil;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance; the private constructor keeps other code
 * from creating a second instance with its own cached shelf.
 */
public class BookshelfManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile BookshelfManager instance;

    /**
     * Values of BookSearchItem.bookType that select how a ShelfBean is read: a single book in
     * ShelfBean.book, or a folder whose books sit in folderBooks under shelfItem.bookName.
     */
    private static final int BOOK_TYPE = 1;
    private static final int FOLDER_TYPE = 2;
    public static final String KEY_SHOW_SYNC_TIP = "KEY_SHOW_SYNC_TIP";
    public static final String KEY_SHOW_SYNC_RESTORE_TIP = "KEY_SHOW_SYNC_RESTORE_TIP";
    public static final String KEY_AUTO_SYNC_BOOK_DATE = "KEY_AUTO_SYNC_BOOK_DATE";
    private static final int REQUEST_SYNC_CODE = 20711;
    private static final int DEFAULT_POSITION = 0;
    private static final int FLAG_ENABLED = 1;
    private static final int FLAG_DISABLED = 0;
    private static final String SYNC_URL_SUFFIX = "&enableSync=1";
    private HttpChannel httpChannel;
    /**
     * Sort option; selected is excluded from fastjson serialization, so only sortKey and sortValue
     * reach JSON.
     */
    public static class ShelfOrder {
        public String sortKey;
        public String sortValue;
        /**
         * Only serialization is turned off here, so a selected value in incoming JSON is still
         * read back.
         */
        @JSONField(serialize = false)
        public boolean selected;
    }

    /**
     * One top-level shelf entry, and also the element type of the cloud payload; the JSONField
     * names fix the JSON keys "book", "item" and "folder". Locally, folder contents live in the
     * manager's folderBooks map. The folderBooks field of a bean is filled only when building an
     * upload or when parsing cloud data.
     */
    public static class ShelfBean {
        @JSONField(name = "book")
        public ShelfItem book;
        @JSONField(name = "item")
        public BookSearchItem shelfItem;
        @JSONField(name = "folder")
        public ArrayList<ShelfItem> folderBooks;

        @Override
        public String toString() {
            return "ShelfBean{" + "bookHolder=" + book + '}';
        }
    }
    /**
     * Set to false at the start of loadShelfData and to true when it completes, so isLoaded
     * reports false while a reload is running.
     */
    private volatile boolean loaded;
    /**
     * Null until the first load, then replaced as a whole on each load; volatile so readers on
     * other threads see the new list.
     */
    private volatile CopyOnWriteArrayList<ShelfBean> shelfItems;
    private boolean restoreTipEnabled;
    /**
     * Folder name to books, filled on load and patched per folder by loadFolderBooks.
     * mergeWithCloud removes the books that move into cloud positions.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<ShelfItem>> folderBooks;
    /**
     * Flattened list of every book, top-level and inside folders, rebuilt by collectShelfBooks
     * after each load.
     */
    private CopyOnWriteArrayList<ShelfItem> shelfBooks;
    /**
     * Serializes full reloads with single-folder reloads so they never interleave on folderBooks.
     */
    private Object lock = new Object();
    /**
     * Starts true so the first ensureLoaded performs a load.
     */
    private volatile boolean needsRefresh = true;
    private ShelfDataSource dataSource = new ShelfDataSource();
    /**
     * At most one update dialog waits here; the restore dialog's handler shows it and clears the
     * field.
     */
    private SoftUpdatePage pendingDialog;
    private boolean dialogShowing;
    /**
     * Ensures the shelf count profile goes to SensorsTracker only on the first load of this
     * instance.
     */
    private boolean firstSyncReported = false;
    /**
     * While true, restoreFromCloud's listener drops every HTTP event; onRestoreFinished sets it
     * back to false.
     */
    private volatile boolean restoreInProgress;

    private BookshelfManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from creating two instances.
     */
    public static BookshelfManager getInstance() {
        if (instance == null) {
            synchronized (BookshelfManager.class) {
                if (instance == null) {
                    instance = new BookshelfManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a cover URL. Type 26 yields the voice cover URL with type=2, type 27 yields it with
     * type=1, and any other type yields the cover download URL, or an empty string when bookId is
     * 0. Only a non-empty URL gets the p5 screen-type parameter. Example: fileType 3, bookId 100
     * gives URL_COVER_DOWNLOAD + "100&p5=" + the LCD type; fileType 3, bookId 0 gives "".
     */
    public static String getCoverUrl(int fileType, int bookId) {
        String url0 = "";
        if (fileType != 26) {
            if (fileType != 27) {
                if (bookId == 0) {
                    url0 = "";
                } else {
                    url0 = URL.URL_COVER_DOWNLOAD + bookId;
                }
            } else {
                url0 = URL.URL_VOICE_COVER + bookId + "&type=1";
            }
        } else {
            url0 = URL.URL_VOICE_COVER + bookId + "&type=2";
        }
        if (!TextUtils.isEmpty(url0)) {
            url0 += "&p5=" + DeviceInfor.getLCDType();
        }
        return url0;
    }

    public void release() {
    }

    /**
     * Reads the current list without loading it and collects ids of top-level book entries only;
     * books inside folders are not included.
     */
    public List<Integer> getBookIds() {
        List<Integer> bookIds = new ArrayList<>();
        if (Util.isEmpty(shelfItems)) {
            return bookIds;
        }

        for (ShelfBean bean : shelfItems) {
            if (bean.book != null) {
                bookIds.add(bean.book.bookId);
            }
        }
        return bookIds;
    }

    public void ensureLoaded() {
        // Reloads only when marked stale, and notifies ShelfStateNotifier only after a reload that
        // actually ran.
        if (needsRefresh) {
            loadShelfData();
            ShelfStateNotifier.getInstance().onShelfReloaded();
        }
    }

    /**
     * Copies file and cover path from an opened book onto its shelf item, searching top-level book
     * entries first and then every folder, and stops at the first bookId match. Expects a loaded
     * shelf, since shelfItems and folderBooks are iterated without null checks.
     */
    public void syncBookInfo(BookItem bookItem) {
        boolean foundInShelf = false;
        for (ShelfBean bean : shelfItems) {
            if (bean.shelfItem.bookType == BOOK_TYPE && bookItem.mBookID == bean.book.bookId) {
                bean.book.filePath = bookItem.mFile;
                bean.book.coverPath = bookItem.mCoverPath;
                foundInShelf = true;
                break;
            }
        }
        if (foundInShelf) {
            return;
        }
        // Reached only when no top-level entry matched, so a book is updated in at most one place.
        for (CopyOnWriteArrayList<ShelfItem> folderItems : folderBooks.values()) {
            for (ShelfItem item : folderItems) {
                if (item.bookId == bookItem.mBookID) {
                    item.filePath = bookItem.mFile;
                    item.coverPath = bookItem.mCoverPath;
                    return;
                }
            }
        }
    }

    /**
     * Returns the names of files that do not match, as text, the bookId of any top-level book
     * entry; books inside folders are not matched. Null or empty input returns null, not an empty
     * list. Example: files "12" and "99" with a shelf holding bookId 12 give ["99"].
     */
    public List<String> getFilesNotOnShelf(File[] books) {
        if (books == null || books.length == 0) {
            return null;
        }

        List<String> invalidPathList = new ArrayList<>();
        if (PluginRely.isDebuggable()) {
            LOG.I("OpenBookAgain", "书架的书=" + shelfItems);
        }
        for (File f : books) {
            if (f == null) {
                continue;
            }
            String fileName = f.getName();
            if (!TextUtils.isEmpty(fileName) && shelfItems != null) {
                for (ShelfBean bean : shelfItems) {
                    if (bean != null && bean.book != null && TextUtils.equals("" + bean.book.bookId, fileName)) {
                        // Emptying the name marks it as matched, so the check below skips adding
                        // it.
                        fileName = "";
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(fileName)) {
                invalidPathList.add(fileName);
            }
        }
        return invalidPathList;
    }

    public int getShelfSize() {
        return shelfItems == null ? 0 : shelfItems.size();
    }

    /**
     * Queries the database directly and ignores the in-memory shelf and its dirty flag.
     */
    public List<Integer> queryShelfBookIds() {
        return DBAdapter.getInstance().queryALLShelfBookId();
    }

    /**
     * Id 0 returns null at once, since items without an id also carry 0. Otherwise the shelf is
     * loaded if stale, and top-level entries are scanned in order, looking inside folders by
     * folder name. The first match is returned.
     */
    public ShelfItem findBookById(int bid) {
        if (bid == 0) {
            return null;
        }
        ensureLoaded();
        // The size is read once, so entries added during the scan are not visited; getShelfItem
        // returns null for indexes that became out of range.
        for (int i = 0, size = BookshelfManager.getInstance().getShelfSize(); i < size; ++i) {
            ShelfBean bean = BookshelfManager.getInstance().getShelfItem(i);
            if (bean == null || bean.shelfItem == null) {
                continue;
            }
            switch (bean.shelfItem.bookType) {
                case BookshelfManager.FOLDER_TYPE:
                    CopyOnWriteArrayList<ShelfItem> folderBooks = BookshelfManager.getInstance().getFolderBooks(bean.shelfItem.bookName);
                    if (folderBooks == null) {
                        break;
                    }
                    for (ShelfItem item : folderBooks) {
                        if (item.bookId == bid) {
                            return item;
                        }
                    }
                    break;
                case BookshelfManager.BOOK_TYPE:
                    if (bean.book.bookId == bid) {
                        return bean.book;
                    }
                    break;
            }
        }
        return null;
    }

    public CopyOnWriteArrayList<ShelfItem> getFolderBooks(String id) {
        // Null both before the first load and for an unknown folder name.
        return folderBooks == null ? null : folderBooks.get(id);
    }

    /** The books of folder className, read now, as book rows (BookHolder). */
    public CopyOnWriteArrayList<com.torbedor.iReader.bookshelf.item.BookHolder> getBooksByClass(String className) {
        // Each call goes through loadFolderBooks, so it also replaces the cached folder list, and
        // each row is queried by item.id rather than bookId.
        CopyOnWriteArrayList<com.torbedor.iReader.bookshelf.item.BookHolder> books = new CopyOnWriteArrayList<>();
        for (ShelfItem item : loadFolderBooks(className)) {
            books.add(DBAdapter.getInstance().queryBookWithHolder(item.id));
        }
        return books;
    }

    /** The shelf entries as loaded (null before the first load); the old ShelfDataManager API. */
    public CopyOnWriteArrayList<ShelfBean> getShelfList() {
        return shelfItems;
    }

    /**
     * Bounds-checked: an index outside the list, or a list not yet loaded, gives null instead of
     * an exception.
     */
    public ShelfBean getShelfItem(int i) {
        if (shelfItems == null || i < 0 || i >= shelfItems.size()) {
            return null;
        }
        return shelfItems.get(i);
    }

    /**
     * Loads if stale, then collects ids of books that have a positive bookId, are not hidden and
     * have readState equal to 24. Both top-level books and books inside folders are collected, in
     * shelf order.
     */
    public List<Integer> getReadingBookIds() {
        ensureLoaded();
        int size = getShelfSize();
        List<Integer> bookIds = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ShelfBean bean = getShelfItem(i);
            if (bean == null || bean.shelfItem == null) {
                continue;
            }
            switch (bean.shelfItem.bookType) {
                case FOLDER_TYPE:
                    CopyOnWriteArrayList<ShelfItem> folderBooks = getInstance().getFolderBooks(bean.shelfItem.bookName);
                    if (folderBooks == null) {
                        break;
                    }
                    for (ShelfItem item : folderBooks) {
                        if (item.bookId > 0 && !item.isHidden() && item.readState == 24) {
                            bookIds.add(item.bookId);
                        }
                    }
                    break;
                case BOOK_TYPE:
                    if (bean.book.bookId > 0 && !bean.book.isHidden() && bean.book.readState == 24) {
                        bookIds.add(bean.book.bookId);
                    }
                    break;
            }
        }
        return bookIds;
    }

    /**
     * Flattens the shelf: a folder entry contributes every book of its folder list, and any other
     * entry contributes its book only when bookInfo is set. An unloaded or empty shelf gives an
     * empty list, never null.
     */
    private CopyOnWriteArrayList<ShelfItem> collectShelfBooks() {
        CopyOnWriteArrayList<ShelfItem> result = new CopyOnWriteArrayList<>();

        if (shelfItems == null || shelfItems.isEmpty()) {
            return result;
        }

        for (ShelfBean shelfBean : shelfItems) {
            if (shelfBean == null || shelfBean.shelfItem == null) {
                continue;
            }

            BookSearchItem shelfItem = shelfBean.shelfItem;

            if (shelfItem.bookType == FOLDER_TYPE) {
                CopyOnWriteArrayList<ShelfItem> folders = getFolderBooks(shelfItem.bookName);
                if (folders != null) {
                    for (int i = 0; i < folders.size(); i++) {
                        result.add(folders.get(i));
                    }
                }
            } else if (shelfBean.book.bookInfo != null) {
                result.add(shelfBean.book);
            }
        }

        return result;
    }

    /**
     * Loads the shelf if empty, then picks a dialog by whether local entries exist. With entries,
     * button 11 merges (method 0), 13 replaces (method 1) and 12 cancels. With no entries and
     * shelf true, a second dialog offers only replace (11) or cancel (12). With no entries and
     * shelf false, no dialog is shown and the restore starts at once. The cloud cache is cleared
     * right after, without waiting for the user's choice.
     */
    private void showRestoreTip(String restoreMsg, final String url, final boolean fromMine, final boolean shelf) {
        if (shelfItems == null || shelfItems.size() == 0) {
            loadShelfData();
        }
        String title = APP.getString(R.string.bookshelf_sync_restore_tip_title);
        String mMsg = restoreMsg;
        if (shelfItems != null && shelfItems.size() != 0) {
            dialogShowing = true;
            GlobalFieldRely.isShowShelfSync = true;
            APP.showDialog(title, mMsg, R.array.cloud_restore,
                    new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int which, Object obj) {
                            ArrayMap<String, String> map = new ArrayMap<>();
                            // When the user starts no restore and the dialog came from the mine
                            // page, onRestoreFinished runs here. When a restore does start,
                            // restoreFromCloud's success path calls onRestoreFinished instead,
                            // through showProgress.
                            boolean handled = false;
                            if (which == 11) {
                                restoreFromCloud(url,0, fromMine, shelf);
                                handled = true;
                                map.put("cli_res_type", "hold");
                            } else if (which == 13) {
                                restoreFromCloud(url, 1, fromMine, shelf);
                                handled = true;
                                map.put("cli_res_type", "empty");
                            } else if (which == 12) {
                                map.put("cli_res_type", "cancel");
                            }
                            if (!handled && fromMine) {
                                onRestoreFinished(true);
                            }
                            map.put("page_type", shelf ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
                            map.put("page_name", shelf ? "书架" : "书籍备份设置页面");
                            map.put("block_type", "window");
                            map.put("block_name", "同步书籍备份弹窗1");
                            BEvent.clickEvent(map, true, null);
                            // The flags are reset before the pending dialog is shown, so
                            // deferDialog calls made from then on return true instead of queuing
                            // another dialog.
                            dialogShowing = false;
                            GlobalFieldRely.isShowShelfSync = false;
                            if (pendingDialog != null) {
                                pendingDialog.show();
                                pendingDialog = null;
                            }
                        }
                    }, null);
            // The exposure event is sent right after the dialog is requested, independent of any
            // click.
            ArrayMap<String, String> exposureMap = new ArrayMap<>();
            exposureMap.put("page_type", shelf ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
            exposureMap.put("page_name", shelf ? "书架" : "书籍备份设置页面");
            exposureMap.put("cli_res_type", "expose");
            exposureMap.put("block_type", "window");
            exposureMap.put("block_name", "同步书籍备份弹窗1");
            BEvent.showEvent(exposureMap, true, null);
        } else {
            if (shelf) {
                dialogShowing = true;
                GlobalFieldRely.isShowShelfSync = true;
                APP.showDialog(title, mMsg, R.array.cloud_restore_localEmpty, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int which, Object obj) {
                        ArrayMap<String, String> map = new ArrayMap<>();
                        boolean handled = false;
                        if (which == 11) {
                            restoreFromCloud(url, 1, fromMine, shelf);
                            handled = true;
                            map.put("cli_res_type", "recovery");
                        } else if (which == 12) {
                            map.put("cli_res_type", "cancel");
                        }
                        if (!handled && fromMine) {
                            onRestoreFinished(true);
                        }
                        map.put("page_type", shelf ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
                        map.put("page_name", shelf ? "书架" : "书籍备份设置页面");
                        map.put("block_type", "window");
                        map.put("block_name", "同步书籍备份弹窗2");
                        BEvent.clickEvent(map, true, null);
                        dialogShowing = false;
                        GlobalFieldRely.isShowShelfSync = false;
                        if (pendingDialog != null) {
                            pendingDialog.show();
                            pendingDialog = null;
                        }
                    }
                }, null);
                ArrayMap<String, String> exposureMap = new ArrayMap<>();
                exposureMap.put("page_type", shelf ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
                exposureMap.put("page_name", shelf ? "书架" : "书籍备份设置页面");
                exposureMap.put("cli_res_type", "expose");
                exposureMap.put("block_type", "window");
                exposureMap.put("block_name", "同步书籍备份弹窗2");
                BEvent.showEvent(exposureMap, true, null);
            } else {
                restoreFromCloud(url, 1, fromMine, shelf);
            }
        }
        clearCloudCache();
    }


    /**
     * Method 1 returns the cloud list unchanged, replacing the shelf. Otherwise, an empty cloud
     * list or an unloaded local shelf returns the local list. Merging keeps cloud order and
     * substitutes the local object for each cloud entry with the same bookId, removing it from
     * local structures. Local entries left over are then appended. Example: cloud [A(5), folder
     * F{B(7)}], local [B(7), C(9)] gives [A, F{local B}, C].
     */
    private List<ShelfBean> mergeWithCloud(List<ShelfBean> shelfBeansFromCloud, int method) {
        if (method == 1) {
            return shelfBeansFromCloud;
        } else if (shelfBeansFromCloud == null || shelfBeansFromCloud.size() == 0 || shelfItems == null) {
            return shelfItems;
        }

        HashMap<String, ArrayList<ShelfItem>> cloudFolderBooks = new HashMap<>();
        int i;
        // Walks backwards so remove(i) does not shift entries that are still to be visited.
        for (i = shelfBeansFromCloud.size() - 1; i >= 0; --i) {
            ShelfBean bean = shelfBeansFromCloud.get(i);
            if (bean.shelfItem.bookType == FOLDER_TYPE) {
                // 移除阅读状态大于 27 的书
                ArrayList<ShelfItem> books = bean.folderBooks;
                for (int k = books.size() - 1; k >= 0; --k) {
                    if (books.get(k).readState > 27) {
                        books.remove(k);
                    }
                }
                if (books.size() > 0) {
                    cloudFolderBooks.put(bean.shelfItem.bookName, books);
                } else {
                    // A cloud folder left with no books is dropped rather than kept empty.
                    shelfBeansFromCloud.remove(i);
                }
            } else if (bean.book.readState > 27) {
                shelfBeansFromCloud.remove(i);
            }
        }

        // Top-level local books are indexed by bookId; id 0 is left out because it cannot identify
        // a cloud entry.
        SparseArray<ShelfBean> localBooks = new SparseArray<>(shelfItems.size());
        SparseArray<FolderBookRef> localFolderBooks = new SparseArray<>(folderBooks.size() * 2);

        for (ShelfBean bean : shelfItems) {
            if (bean.shelfItem.bookType == BOOK_TYPE && bean.book.bookId != 0) {
                localBooks.put(bean.book.bookId, bean);
            }
        }
        // Local folder books with a positive id are indexed with their folder name, so a matched
        // book can later be taken out of that folder.
        for (Iterator<String> itr = folderBooks.keySet().iterator(); itr.hasNext(); ) {
            String folderFile = itr.next();
            CopyOnWriteArrayList<ShelfItem> items = folderBooks.get(folderFile);
            for (ShelfItem item : items) {
                if (item.bookId > 0) {
                    FolderBookRef ref = new FolderBookRef();
                    ref.folderName = folderFile;
                    ref.book = item;
                    localFolderBooks.put(item.bookId, ref);
                }
            }
        }

        for (i = 0; i < shelfBeansFromCloud.size(); i++) {
            // Stops early once every local book has been matched, since no further substitution
            // can happen.
            if (localBooks.size() <= 0 && localFolderBooks.size() <= 0) {
                break;
            }
            ShelfBean bean = shelfBeansFromCloud.get(i);
            if (bean.shelfItem.bookType == FOLDER_TYPE) {
                ArrayList<ShelfItem> items = shelfBeansFromCloud.get(i).folderBooks;
                for (int k = 0; k < items.size(); ++k) {
                    ShelfItem bookHolder = items.get(k);
                    int idx = localBooks.indexOfKey(bookHolder.bookId);
                    ShelfBean shelfBean;
                    if (idx >= 0) {
                        shelfBean = localBooks.valueAt(idx);
                        localBooks.remove(bookHolder.bookId);
                        // Removing the bean from shelfItems keeps it from being appended again in
                        // the final loop.
                        shelfItems.remove(shelfBean);
                        // Inserting at k and then removing k + 1 replaces the cloud item in place,
                        // keeping the folder's order.
                        items.add(k, shelfBean.book);
                        items.remove(k + 1);
                    } else if ((idx = localFolderBooks.indexOfKey(bookHolder.bookId)) >= 0) {
                        // Remove item from old folder
                        FolderBookRef ref = localFolderBooks.valueAt(idx);
                        localFolderBooks.remove(bookHolder.bookId);
                        // The book leaves its local folder list here, so that folder's remaining
                        // books are the only ones appended later.
                        folderBooks.get(ref.folderName).remove(ref.book);
                        // Insert book into folder from cloud
                        items.add(k, ref.book);
                        items.remove(k + 1);
                    }
                }
            } else {
                int idx = localBooks.indexOfKey(bean.book.bookId);
                ShelfBean shelfBean;
                if (idx >= 0) {
                    shelfBean = localBooks.valueAt(idx);
                    localBooks.remove(bean.book.bookId);
                    shelfItems.remove(shelfBean);
                    // The same in-place replacement, at the top level: the local bean takes the
                    // cloud entry's position.
                    shelfBeansFromCloud.add(i, shelfBean);
                    shelfBeansFromCloud.remove(i + 1);
                } else if ((idx = localFolderBooks.indexOfKey(bean.book.bookId)) >= 0) {
                    // Remove item from old folder
                    FolderBookRef ref = localFolderBooks.valueAt(idx);
                    localFolderBooks.remove(bean.book.bookId);
                    folderBooks.get(ref.folderName).remove(ref.book);
                    // Insert book into list from cloud
                    shelfBean = new ShelfBean();
                    shelfBean.book = ref.book;
                    shelfBean.shelfItem = new BookSearchItem();
                    shelfBean.shelfItem.bookType = BOOK_TYPE;
                    shelfBeansFromCloud.add(i, shelfBean);
                    shelfBeansFromCloud.remove(i + 1);
                }
            }
        }

        // Only unmatched local entries remain in shelfItems at this point. Books are appended as
        // they are. Folders take their books, already stripped of moved ones, from folderBooks.
        for (i = 0; i < shelfItems.size(); i++) {
            ShelfBean sb = shelfItems.get(i);
            if (sb.shelfItem.bookType == BOOK_TYPE) {
                shelfBeansFromCloud.add(sb);
            } else if (sb.shelfItem.bookType == FOLDER_TYPE) {
                sb.folderBooks = toArrayList(folderBooks.get(sb.shelfItem.bookName));
                if (cloudFolderBooks.containsKey(sb.shelfItem.bookName)) {
                    // The cloud bean's folderBooks is the same list stored in cloudFolderBooks, so
                    // this adds the local books directly into the cloud folder of the same name.
                    cloudFolderBooks.get(sb.shelfItem.bookName).addAll(sb.folderBooks);
                } else if (sb.folderBooks.size() > 0 ) {
                    // 本地书籍在云端被移除，添加
                    shelfBeansFromCloud.add(sb);
                }
            }
        }
        return shelfBeansFromCloud;
    }

    /**
     * Null-safe: a null bean or a bean without shelfItem counts as not a folder.
     */
    public static boolean isFolder(ShelfBean sb) {
        return sb != null && sb.shelfItem != null && sb.shelfItem.bookType == FOLDER_TYPE;
    }

    /**
     * Remembers which local folder a book came from, so mergeWithCloud can remove it there when
     * the cloud places it elsewhere.
     */
    private static class FolderBookRef {
        public String folderName;
        public ShelfItem book;
    }


    private void loadShelfData() {
        // Under the lock, the three cached structures are rebuilt in order. collectShelfBooks
        // reads both of the first two, so it must run last.
        synchronized (lock) {
            loaded = false;
            dataSource.reloadFromDb();
            shelfItems = dataSource.loadShelfBeans();
            folderBooks = dataSource.loadShelfItems();
            shelfBooks = collectShelfBooks();
            // The shelf count profile is reported to SensorsTracker on the first load only; a JSON
            // error is printed and still counts as reported.
            if (!firstSyncReported) {
                try{
                    JSONObject sensorsParams = new JSONObject();
                    sensorsParams.put("bookstore_complete_quantity",dataSource.countComplete());
                    sensorsParams.put("bookstore_uncomplete_quantity",dataSource.countUncomplete());
                    sensorsParams.put("bookstore_total_quantity",dataSource.countTotal());
                    sensorsParams.put("bookstore_reading_over_quantity",dataSource.countReadingOver());
                    SensorsTracker.setProfile(sensorsParams);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                firstSyncReported = true;
            }
            // The dirty flag clears only after every structure is rebuilt, so a concurrent
            // ensureLoaded cannot skip a reload and then see half-loaded state.
            needsRefresh = false;
            loaded = true;
        }
    }

    /**
     * Serializes the shelf as a ShelfBean list with fastjson and passes it through Util.encrypt.
     * Books with bookId 0 are left out, and folders left with no books are omitted. Returns null
     * when nothing remains. Folder beans get their folderBooks set as a side effect.
     */
    private String buildUploadPayload() {
        ArrayList<ShelfBean> shelfBeans = new ArrayList<>();
        for (int i = 0; i < shelfItems.size(); i++) {
            ShelfBean sb = shelfItems.get(i);
            if (sb.shelfItem.bookType == FOLDER_TYPE) {
                CopyOnWriteArrayList<ShelfItem> items = folderBooks.get(sb.shelfItem.bookName);
                if (items != null) {
                    ArrayList<ShelfItem> listItems = new ArrayList<ShelfItem>();
                    for (int k = 0; k < items.size(); ++k) {
                        // 跳过 bookId 为 0 的书
                        if (items.get(k).bookId != 0) {
                            listItems.add(items.get(k));
                        }
                    }

                    if (listItems.size() > 0) {
                        sb.folderBooks = listItems;
                        shelfBeans.add(sb);
                    }
                }
            } else {
                // 跳过 bookId 为 0 的书
                if (sb.book.bookId != 0) {
                    shelfBeans.add(sb);
                }
            }
        }
        if (shelfBeans.size() == 0) {
            return null;
        }
        return Util.encrypt(JSON.toJSONString(shelfBeans));
    }

    /**
     * Shallow copy into a plain ArrayList; the items are shared and null stays null.
     */
    private ArrayList<ShelfItem> toArrayList(CopyOnWriteArrayList<ShelfItem> list) {
        if (list == null) {
            return null;
        }
        ArrayList<ShelfItem> arrayList = new ArrayList<>();
        for (ShelfItem bookHolder : list) {
            arrayList.add(bookHolder);
        }
        return arrayList;
    }

    /**
     * Logs the start, shows a toast and starts a byte download on a new HttpChannel, which
     * replaces the stored one. Event 0 shows a failure toast and event 6 carries the payload;
     * other event codes are ignored. The payload is unzipped, decoded as UTF-8, passed through
     * Util.encrypt, parsed into ShelfBeans, merged by restoreMethod, written with
     * dataSource.replaceShelf and reloaded.
     */
    private void restoreFromCloud(final String url, final int restoreMethod, final boolean showProgress, final boolean shelf) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", "recovery");
        map.put("cli_res_type", "recovery");
        map.put("status", "begin");
        BEvent.clickEvent(map, true, null);
        APP.showToast(R.string.bookshelf_sync_restoring);
        httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object msg) {
                if (restoreInProgress) {
                    return;
                }
                int fallbackTip = R.string.bookshelf_sync_restore_bookshelf_fail;
                switch (what) {
                    case 0:
                        // When shelf is true, the bookshelf-specific failure text is shown;
                        // otherwise the generic restore failure text.
                        APP.showToast(shelf ? fallbackTip : R.string.bookshelf_sync_restore_fail);
                        break;
                    case 6:
                        try {
                            String content = new String(ZipUtil.decompress((byte[]) msg), "UTF-8");
                            String decryptedShelf = Util.encrypt(content);

                            List<ShelfBean> cacheShelfItems = JSON.parseArray(decryptedShelf, ShelfBean.class);
                            List<ShelfBean> shelfBeanList = mergeWithCloud(cacheShelfItems, restoreMethod);

                            dataSource.replaceShelf(shelfBeanList);
                            // The reload brings the in-memory lists in line with what replaceShelf
                            // just wrote; mergeWithCloud had already changed them partway.
                            loadShelfData();
                            APP.hideProgressDialog();
                            int tipStringId = shelf ? R.string.bookshelf_sync_restore_success_tip2 : R.string.bookshelf_sync_restore_success;
                            APP.showToast(tipStringId);
                            // Message 10112 is sent only while enableRestoreTip is in effect.
                            if (restoreTipEnabled) {
                                APP.sendEmptyMessage(10112);
                            }
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("page_type", "recovery");
                            map.put("cli_res_type", "recovery");
                            map.put("status", "finish");
                            BEvent.clickEvent(map, true, null);
                            if (showProgress) {
                                onRestoreFinished(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            APP.showToast(shelf ? fallbackTip : R.string.bookshelf_sync_restore_fail);
                        }
                        break;
                }
            }
        });
        httpChannel.getUrlBytes(url);
    }

    public void disableRestoreTip() {
        this.restoreTipEnabled = false;
    }

    /**
     * Only flags the shelf; the reload happens at the next ensureLoaded.
     */
    public void markDirty() {
        this.needsRefresh = true;
    }

    public void refreshCache() {
        clearCloudCache();
    }


    /**
     * Reads one folder fresh from the data source under the lock. The cached entry is replaced
     * only once a full load has created the map. The fresh list is returned either way.
     */
    public CopyOnWriteArrayList<ShelfItem> loadFolderBooks(String folderName) {
        synchronized (lock) {
            CopyOnWriteArrayList<ShelfItem> books = dataSource.loadFolder(folderName);
            if (folderBooks != null) {
                folderBooks.put(folderName, books);
            }
            return books;
        }
    }

    public void enableRestoreTip() {
        this.restoreTipEnabled = true;
    }

    /**
     * Removes the last top-level entry whose bookType is 6, and changes only the in-memory list;
     * the next reload brings back whatever the data source holds.
     */
    public void removeBookstoreEntry() {
        if (shelfItems == null) {
            return;
        }

        ShelfBean target = null;
        for (ShelfBean bean : shelfItems) {
            if (bean == null || bean.shelfItem == null) {
                continue;
            }
            if (bean.shelfItem != null && 6 == bean.shelfItem.bookType) {
                target = bean;
            }
        }
        if (target != null) {
            shelfItems.remove(target);
        }
    }

    public boolean isDirty() {
        return needsRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needsRefresh = needRefresh;
    }

    /** How many of the shelf's books are checked (edit mode). */
    public int getSelectedCount() {
        // Counts checked items in the list returned by dataSource.loadAllItems, not in the cached
        // shelf lists.
        CopyOnWriteArrayList<ShelfItem> items = dataSource.loadAllItems();
        int count = 0;
        if (items != null) {
            for (ShelfItem item : items) {
                if (item.checked) {
                    count++;
                }
            }
        }
        return count;
    }

    public boolean isLoaded() {
        return loaded;
    }


    public void onLaunch(LauncherByType launchType) {
        // Each launch deletes the cloud cache directory.
        clearCloudCache();
    }

    /**
     * Single selection: the matching bookId gets isChecked and every other item is unchecked, so
     * passing false clears all checks.
     */
    public void updateSelected(int bookId, boolean isChecked) {
        CopyOnWriteArrayList<ShelfItem> items = dataSource.loadAllItems();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            ShelfItem item = items.get(i);
            item.checked = (bookId == item.bookId) && isChecked;
        }
    }

    /**
     * Clears the restore guard and reloads only when the shelf is empty or was never loaded.
     */
    public void onRestoreFinished(boolean shouldReload) {
        restoreInProgress = false;
        if (shelfItems == null || shelfItems.size() == 0) {
            loadShelfData();
        }
    }

    /**
     * Never returns null: before the first load an empty list is created and cached, and the next
     * load replaces it.
     */
    public CopyOnWriteArrayList<ShelfItem> getShelfBooks() {
        if (shelfBooks == null) {
            shelfBooks = new CopyOnWriteArrayList<>();
        }
        return shelfBooks;
    }

    /**
     * Uses the same test as getReadingBookIds, a positive id, not hidden and readState 24, but
     * returns at the first matching book.
     */
    public boolean hasPendingRead() {
        ensureLoaded();
        int size = getShelfSize();
        for (int i = 0; i < size; i++) {
            ShelfBean bean = getShelfItem(i);
            if (bean == null || bean.shelfItem == null) {
                continue;
            }
            switch (bean.shelfItem.bookType) {
                case BOOK_TYPE:
                    if (bean.book.bookId > 0 && !bean.book.isHidden() && bean.book.readState == 24) {
                        return true;
                    }
                    break;
                case FOLDER_TYPE:
                    CopyOnWriteArrayList<ShelfItem> folderItems = BookshelfManager.getInstance().getFolderBooks(bean.shelfItem.bookName);
                    if (folderItems == null) {
                        break;
                    }
                    for (ShelfItem item : folderItems) {
                        if (item.bookId > 0 && !item.isHidden() && item.readState == 24) {
                            return true;
                        }

                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Counts from the cached lists without loading. Types 5 and 6 add nothing, a folder adds its
     * book count, and every other type adds one. Example: a book, a folder of three and a type 6
     * entry give 4.
     */
    public int countBooks() {
        if (shelfItems == null) {
            return 0;
        }
        int total = 0;
        for (ShelfBean bean : shelfItems) {
            if (bean == null || bean.shelfItem == null) {
                continue;
            }
            switch (bean.shelfItem.bookType) {
                case 6:
                case 5:
                    break;
                case BookshelfManager.FOLDER_TYPE:
                    CopyOnWriteArrayList<ShelfItem> items = getFolderBooks(bean.shelfItem.bookName);
                    if (items != null) {
                        total += items.size();
                    }
                    break;
                default:
                    ++total;
            }
        }
        return total;
    }

    /**
     * False for an empty shelf or when the only entry has type 6; true otherwise, including when
     * that single slot holds a null bean.
     */
    public boolean shouldShowRecentTip() {
        int size = getShelfSize();
        if (size == 0) {
            return false;
        } else if (size == 1) {
            ShelfBean bean = getShelfItem(0);

            BookSearchItem shelfItem = bean == null ? null : bean.shelfItem;

            if (shelfItem != null && 6 == shelfItem.bookType) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the caller may show its dialog now. Otherwise the dialog is kept and shown
     * when the restore dialog closes; a later call replaces an earlier one still waiting.
     */
    public boolean deferDialog(SoftUpdatePage dialog) {
        if (!dialogShowing) {
            return true;
        }
        pendingDialog = dialog;
        return false;
    }

    public void clearCloudCache() {
        // Deletes whatever is stored at the cloud cache path.
        FILE.delete(PATH.getCloudCachePath());
    }


    /** Whether the shelf holds a serial book (one that gets new chapters). */
    public boolean hasSerialBooks() {
        // Reads all items fresh from the data source and returns true at the first serialized one;
        // a null result counts as none.
        CopyOnWriteArrayList<ShelfItem> items = dataSource.loadAllItems();
        if (items != null) {
            for (ShelfItem item : items) {
                if (item.isSerialized()) {
                    return true;
                }
            }
        }
        return false;
    }
}
