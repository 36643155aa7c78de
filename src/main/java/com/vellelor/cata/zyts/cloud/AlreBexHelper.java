/*
 * Turns cloud-bookshelf server JSON into AlreBex and AlreBexInfo objects, and opens a cloud book
 * by fetching its detail record and then acting on it. For a book flagged as serialized epub, it
 * moves the book record to a .zyepub path and requests a chapter pack. Otherwise it opens the
 * existing local file or starts or resumes a download. Every AlreBexCallback call is posted
 * through the caller's Handler, after the passed AlreBex has been changed in place. The class also
 * supplies sort comparators for books, notes, highlights, ideas and bookmarks, and helpers that
 * build underscore keys, compute a book fingerprint and split position strings.
 */
package com.vellelor.cata.zyts.cloud;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.alrebex.AlreBexDb;
import com.vellelor.cata.zyts.readorder.ChapterOrderManager;
import com.vellelor.cata.zyts.readorder.ReadOrderManager;
import com.vellelor.cata.zyts.task.Observable2;
import com.vellelor.cata.zyts.task.Observer2;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonHelper2;
import com.torbedor.iReader.cloud3.vo.AlreBex;
import com.torbedor.iReader.cloud3.vo.AlreBexInfo;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.cloud3.vo.PositionKey;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of static members only; nothing here is cached between calls, so every method
 * depends only on its arguments and on the singletons it calls.
 */
public final class AlreBexHelper {
    /**
     * 云书籍打开 回调
     * <p>
     */
    public interface AlreBexCallback {

        /**
         * 回调1：书籍已切换为云订阅文件，附带旧书籍id
         */
        void onOpenLocal(int oldBid, AlreBex book);

        /**
         * 回调2：书籍已加入书架，下载已开始
         */
        void onDownloaded(String curFilePath, boolean isReopenBook);

        /**
         * 回调3：云订阅文件路径已改为本地epub路径
         *
         * @param bookId   bookId
         * @param filePath 新的本地文件路径
         */
        void onChapterReady(int bookId, String filePath);

        /**
         * 回调4：本地文件已存在，直接打开
         */
        void onBookReady(AlreBex book, MultiShapeView multiShapeView);
    }

    public static final int PAGE_SIZE = 20;
    //sign加密
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    public static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
    public static final String MD5_ALGORITHM = "MD5";
    public static final String SHA1_ALGORITHM = "SHA1";

    //各种书籍类型
    public static final int BOOK_TYPE_LOCAL = 1;
    public static final int BOOK_TYPE_EPUB = 2;
    public static final int BOOK_TYPE_OTHER = 3;

    /**
     * Text prefix for cloud items; it is only declared here, so its use lies with the callers.
     */
    public static final String CLOUD_PREFIX = "Cloud";

    //元数据
    public static final String VERSION_KEY = "Version";
    public static final String VERSION_ID_KEY = "versionId";
    public static final String VERSION_LIST_KEY = "versionlist";
    public static final String UPDATE_TIME_KEY = "updatetime";
    public static final String NOTE_COUNT_KEY = "noteCount";
    public static final String GET_DRM_AUTH_KEY = "getDrmAuth";
    public static final String BOOK_TYPE_KEY = "bookType";
    public static final String SUFFIX_KEY = "suffix";
    public static final String AUTHOR_KEY = "author";
    public static final String REL_EBK_ID_KEY = "relEbkId";
    public static final String CHAPTER_ID_KEY = "chapterId";
    public static final String SID_KEY = "sid";
    //服务器管理字段
    public static final String STATUS_KEY = "status";
    public static final String MSG_KEY = "msg";
    public static final String TOTAL_KEY = "total";
    public static final String RGT_KEY = "rgt";
    public static final String USER_KEY = "usr";
    public static final String IS_ASSET_KEY = "isAsset";
    public static final String CHAPTER_KEY = "chapter";
    public static final String DEL_LIST_KEY = "delList";
    /**
     * Holds the same text as DEL_LIST_KEY, so both constants address the same JSON field.
     */
    public static final String DEL_LIST_KEY_ALT = "delList";
    public static final String NAME_KEY = "name";
    public static final String DEL_ITEMS_KEY = "delItems";
    /**
     * Same text as DEL_ITEMS_KEY; either constant reads the same field.
     */
    public static final String DEL_ITEMS_KEY_ALT = "delItems";
    /**
     * Same text as TOTAL_KEY.
     */
    public static final String TOTAL_KEY_ALT = "total";

    public static final String DOWNLOAD_URL_KEY = "downloadUrl";
    public static final String TOTAL_PAGES_KEY = "totalPages";
    public static final String TYPE_KEY = "type";
    public static final String BOOK_LIST_KEY = "bookList";
    /**
     * Same text as TYPE_KEY, which parseCloudBooks and parseBookInfo read for the resource type.
     */
    public static final String TYPE_KEY_ALT = "type";
    public static final String CLOUD_TYPE_KEY = "cloudType";
    public static final String CLOUD_DISK_TYPE_KEY = "cloudDiskType";
    public static final String DEVICE_NAME_KEY = "deviceName";
    public static final String DATA_KEY = "data";
    public static final String RES_KEY = "res";
    //书籍信息
    public static final String BOOK_ID_KEY = "bookid";
    public static final String LCID_KEY = "lcid";
    public static final String ORDER_ID_KEY = "orderId";
    public static final String GENRE_ID_KEY = "genreId";
    public static final String GENRE_NAME_KEY = "genreName";
    public static final String POSITION_START_L_KEY = "positionstartl";
    public static final String POSITION_END_L_KEY = "positionendl";
    public static final String POSITION_START_KEY = "positionstart";
    public static final String POSITION_END_KEY = "positionend";
    public static final String UNIQUE_CHECK_KEY = "uniquecheck";
    public static final String UNIQUE_CHECKS_KEY = "uniquecheks";
    /**
     * Same text as UNIQUE_CHECKS_KEY; both are spelled without the second "c".
     */
    public static final String UNIQUE_CHECKS_KEY_ALT = "uniquecheks";
    public static final String NOTES_TYPE_KEY = "notesType";
    public static final String CTIME_KEY = "ctime";
    /**
     * Same text as CHAPTER_ID_KEY; parseBookInfo reads the chapter id through this alias.
     */
    public static final String CHAPTER_ID_KEY_ALT = "chapterId";
    public static final String PARAGRAPH_ID_KEY = "paragraphId";
    public static final String PARAGRAPH_OFFSET_KEY = "paragraphOffset";
    public static final String CHAPTER_NAME_KEY = "chaptername";
    /**
     * Shares the text "type" with TYPE_KEY and ITEM_TYPE_KEY, so all three reach one JSON field.
     */
    public static final String NOTE_TYPE_KEY = "type";
    public static final String MARK_POSITION_KEY = "markpostion";
    public static final String MARK_SUMMARY_KEY = "marksummary";
    public static final String MARK_STYLE_KEY = "markstyle";

    //书籍标签
    public static final String BOOKS_KEY = "books";
    public static final String NOTE_NUM_KEY = "notenum";
    public static final String BOOKMARKS_KEY = "bookmarks";
    public static final String MARK_PERCENT_KEY = "markpercent";
    public static final String STYLE_KEY = "style";
    public static final String COLOR_KEY = "color";
    public static final String MARK_TIME_KEY = "marktime";
    public static final String SUMMARY_KEY = "summary";
    public static final String READ_PERCENT_KEY = "readpercent";
    public static final String MARK_NUM_KEY = "marknum";
    public static final String READ_POSITION_KEY = "readpostion";

    public static final String BOOK_CATALOG_KEY = "bookCatalog";
    public static final String ITEM_TYPE_KEY = "type";


    public static final String BOOKMARKS_MD5_KEY = "bookmarksmd5";
    public static final String BOOK_NOTES_MD5_KEY = "booknotesmd5";
    public static final String BOOK_SCALE_NOTES_MD5_KEY = "bookScaleNotesMd5";
    public static final String NOTE_SCALE_NUM_KEY = "noteScaleNum";
    public static final String BOOKMARKS_VER_LIST_KEY = "bookmarksVerList";
    public static final String BOOK_NOTES_VER_LIST_KEY = "booknotesVerList";
    public static final String BOOK_SCALE_NOTES_VER_LIST_KEY = "bookScaleNotesVerList";
    public static final String REMARK_KEY = "remark";
    public static final String FROM_TYPE_KEY = "fromType";

    public static final String BOOKMARKS_NAME = "bookmarks";
    public static final String BOOK_SCALE_NOTES_NAME = "bookScaleNotes";
    public static final String BOOK_BASE_NAME = "bookbase";
    public static final String BOOK_NOTES_NAME = "booknotes";

    /**
     * 本地类型书籍：文件存在返回0，否则返回1；其余类型返回0
     */
    private static int localFileState(String fileName, int cloudType) {
        // Only local-type books are checked on disk, as the book directory plus the bare file
        // name. For example, cloudType 1 with a file missing from that directory yields 1, and any
        // other type yields 0 without touching the disk. parseCloudBooks stores this result in
        // mEpubSerial.
        if (cloudType == BOOK_TYPE_LOCAL) {
            String filePath = PATH.getBookDir();
            return FILE.isExist(filePath + fileName) ? 0 : 1;
        }
        return 0;
    }

    /**
     * Canonical paths resolve "." and ".." segments before the prefix test, so "dir/../x" is
     * judged by where it really lands. A separator is appended to the base so that "/a/bc" is not
     * counted as inside "/a/b". If either path cannot be canonicalized, the answer is false.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Plain concatenation with no null handling: ("a", "b") gives "a_b", and a null argument
     * becomes the text "null".
     */
    public static String joinWithUnderscore(String left, String right) {
        return left + "_" + right;
    }

    /**
     * No separator goes between middle and right. ("x", "y", "z") gives "x_yz_" followed by the
     * current time from PluginRely, which is server time when known and phone time otherwise.
     * Repeated calls therefore yield different keys.
     */
    public static String buildTimestampKey(String left, String middle, String right) {
        return left + "_" + middle + right + "_" + PluginRely.getServerTimeOrPhoneTime();
    }

    /**
     * A null or empty array returns null, not an empty list, so callers must null-check. A
     * non-empty array always returns a list, which may end up empty if every entry fails.
     */
    public static ArrayList<AlreBex> parseCloudBooks(JSONArray books) {
        if (books == null || books.length() <= 0) return null;
        ArrayList<AlreBex> datas = new ArrayList<>();
        // One formatter is shared by the whole loop. It parses in the device's default time zone,
        // and the ctime text must match this pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        int length = books.length();
        for (int i = 0; i < length; i++) {
            // Each entry is parsed inside its own try. A missing bookid, name, ctime or type, or
            // an unparsable ctime, skips only that entry and the loop goes on.
            try {
                JSONObject book = books.getJSONObject(i);
                AlreBex bookBase = new AlreBex();
                bookBase.mBookId = book.getInt(BOOK_ID_KEY);
                bookBase.mFileName = book.getString(NAME_KEY);
                bookBase.mAuthor = book.optString(AUTHOR_KEY, "");
                String ctimeString = book.getString(CTIME_KEY);
                bookBase.mLastestCid = book.optInt(LCID_KEY);
                bookBase.mResType = book.getInt(TYPE_KEY);
                bookBase.mStatus = book.optInt(STATUS_KEY);
                // The local-file check runs after mResType is set, because it needs the type read
                // just above.
                bookBase.mEpubSerial = localFileState(bookBase.mFileName, bookBase.mResType);
                bookBase.mRelEbkId = book.optInt(REL_EBK_ID_KEY);
                // The boolean isAsset flag becomes 1 or 0; a missing field counts as false, giving
                // 0.
                bookBase.mIsAsset = book.optBoolean(IS_ASSET_KEY) ? 1 : 0;
                // The date parse runs last among the fields, so an entry whose ctime fails to
                // parse is never added.
                bookBase.mUpdateTime = format.parse(ctimeString).getTime();
                datas.add(bookBase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return datas;
    }


    /**
     * Returns null when bookid, name, type, downloadUrl, updatetime or suffix is missing, or when
     * either date or catalog parsing throws. Missing optional fields take defaults: version 0,
     * drmAuth true, noteCount 0, chapterId 1 and sid 1.
     */
    public static AlreBexInfo parseBookInfo(JSONObject bookInfo) {
        try {
            AlreBexInfo bookInfoResult = new AlreBexInfo();
            bookInfoResult.bookId = bookInfo.getString(BOOK_ID_KEY);
            bookInfoResult.name = bookInfo.getString(NAME_KEY);
            bookInfoResult.type = bookInfo.getInt(TYPE_KEY);
            bookInfoResult.downloadUrl = bookInfo.getString(DOWNLOAD_URL_KEY);
            String updatetimeStr = bookInfo.getString(UPDATE_TIME_KEY);
            bookInfoResult.suffix = bookInfo.getString(SUFFIX_KEY);
            bookInfoResult.version = bookInfo.optInt(VERSION_KEY, 0);
            bookInfoResult.drmAuth = bookInfo.optBoolean(GET_DRM_AUTH_KEY, true);
            bookInfoResult.noteCount = bookInfo.optInt(NOTE_COUNT_KEY, 0);
            bookInfoResult.author = bookInfo.optString(AUTHOR_KEY, "");
            // chapterId and sid default to 1, not 0. openAlreBex copies sid into the chapter
            // pack's start index.
            bookInfoResult.chapterId = bookInfo.optInt(CHAPTER_ID_KEY_ALT, 1);
            bookInfoResult.sid = bookInfo.optInt(SID_KEY, 1);
            bookInfoResult.isSerializedEpub = false;

            // The catalog arrives as a JSON string inside the object and is decoded with fastjson
            // into BookCatalog. The code may get a null catalog, which the check below tolerates.
            BookCatalog catalog = JSON.parseObject(bookInfo.optString(BOOK_CATALOG_KEY), BookCatalog.class);
            bookInfoResult.bookCatalog = catalog;

            // 针对订阅书籍的云书籍适配
            if (catalog != null && catalog.downloadType == 1 &&
                    catalog.bookType == 1) {
                bookInfoResult.isSerializedEpub = true;
            }

            // updatetime is parsed last, so a malformed timestamp throws into the catch and
            // discards the whole result as null.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            bookInfoResult.updateTime = format.parse(updatetimeStr).getTime();
            return bookInfoResult;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the open flow on the HttpChannel callback thread and hands every user-visible outcome
     * to callback through handler. It mutates book in place (id, path, flags), and for serialized
     * epubs it also rewrites the database row. A null book or callback makes it return without any
     * effect.
     */
    public static void openAlreBex(final AlreBex book, final Handler handler, final MultiShapeView multiShapeView,
                                     final AlreBexCallback callback) {
        if (book == null || callback == null) {
            return;
        }

        // A serialized epub that already has a store task keyed by its file path is restarted from
        // that task. No detail request is made and no callback fires.
        if (book.isEpubSerial() && ReadOrderManager.getInstance().getEpubStore().hasTask(book.getFilePath())) {
            ReadOrderManager.getInstance().getEpubStore().startTask(book.getFilePath());
            return;
        }

        HttpChannel httpChannel = new HttpChannel();
        HttpTaskListener bookInfoTask = new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int msgType, Object resultObj) {

                // Only message types 0 and 5 are handled; every other type leaves the progress
                // dialog up. Type 0 hides the dialog and shows the network-error toast, and type 5
                // parses the response body.
                switch (msgType) {
                    default:
                        break;
                    case 0:
                        APP.hideProgressDialog();
                        APP.showToast(R.string.download_net_error_tips);
                        break;
                    case 5:
                        APP.hideProgressDialog();
                        if (resultObj != null) {
                            try {
                                String jsonData = (String) resultObj;
                                JSONObject jsonObject = new JSONObject(jsonData);
                                // The "res" object's bookInfo field is taken as text and parsed
                                // again. If "res" is absent, optJSONObject gives null, the
                                // getString call throws, and the catch below shows the error
                                // toast.
                                String book_info = jsonObject.optJSONObject(RES_KEY).getString
                                        ("bookInfo");
                                final AlreBexInfo bookInfo = AlreBexHelper.parseBookInfo(new JSONObject(book_info));
                                // When parsing fails, the flow stops quietly: the dialog is
                                // already hidden and no toast or callback follows.
                                if (bookInfo == null) {
                                    return;
                                }
                                if (bookInfo.isSerializedEpub) {
                                    final int oldBid = book.mBookId;
                                    final int bookId = Integer.parseInt(bookInfo.bookId);
                                    String serialDir = PATH.getSerializedEpubBookDir(bookId);
                                    // The book name from the server forms part of the target path.
                                    // If the canonical path would fall outside that book's
                                    // serialized directory, the error toast is shown and nothing
                                    // is changed.
                                    if (!isInsideDir(serialDir, serialDir + bookInfo.name + ".zyepub")) {
                                        APP.showToast(R.string.download_net_error_tips);
                                        return;
                                    }
                                    // The record is rewritten only when the server id differs from
                                    // the local one or the path still ends in ".epub". The row
                                    // keyed by the old id is then replaced, and onOpenLocal gets
                                    // the old id so the caller can swap its references. Otherwise
                                    // the book keeps its current record.
                                    if (bookId != oldBid || book.getFilePath().endsWith(".epub")) {
                                        book.mBookId = bookId;
                                        book.mEpubSerial = 1;
                                        book.mResType = 1;
                                        book.setFilePath(PATH.getSerializedEpubBookDir(book.mBookId) + bookInfo.name + ".zyepub");
                                        AlreBexDb.getInstance().replaceBook(oldBid, book);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onOpenLocal(oldBid, book);
                                            }
                                        });
                                    }
                                    final ChapPackFeeInfo info = new ChapPackFeeInfo();
                                    info.bookName = bookInfo.name + ".zyepub";
                                    info.bookId = bookId;
                                    info.startIndex = bookInfo.sid;
                                    info.downloadURL = bookInfo.downloadUrl;
                                    // The chapter pack request and onDownloaded run together on
                                    // the handler's thread. onDownloaded fires right after the
                                    // request is issued, whatever its result; a failed pack shows
                                    // only a toast.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ChapterOrderManager.getInstance().requestChapterPack(bookInfo.bookCatalog, 4, info,
                                                    new Observer2() {
                                                        @Override
                                                        public void update(Observable2 o, boolean success, Object message) {
                                                            if (!success) {
                                                                APP.showToast(APP.getString(R.string.pack_accept_fail));
                                                            }
                                                        }
                                                    }, null);
                                            // 更新入书架状态
                                            book.mIsInBookShelf = true;
                                            callback.onDownloaded(book.getFilePath(), false);
                                        }
                                    });


                                } else {
                                    // 针对txt这类本地文件 需要打开前下载
                                    if (book.isEpubSerial() && book.getFilePath().endsWith(".zyepub")) {
                                        final String newFile = PATH.getBookDir() + FILE.getNameNoPostfix(book.getFilePath()) + ".epub";
                                        book.setFilePath(newFile);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onChapterReady(book.mBookId, newFile);
                                            }
                                        });
                                    }

                                    // An existing file opens directly and the method returns
                                    // early; in this case mIsInBookShelf is not set and no
                                    // download starts.
                                    if (FILE.isExist(book.getFilePath())) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onBookReady(book, multiShapeView);
                                            }
                                        });
                                        return;
                                    }
                                    DownloadManager dm = DownloadManager.getInstance();
                                    // A download task already keyed by this path is resumed, not
                                    // added again, so repeated opens do not queue duplicates.
                                    if (dm.hasTask(book.getFilePath())) {
                                        dm.resumeTask(book.getFilePath());
                                    } else {
                                        // The DRM flag and version are always sent; the four
                                        // resource entries are added only when both the catalog
                                        // and its catalogResInfo are present.
                                        HashMap<String, Object> extParams = new HashMap<>();
                                        extParams.put("getDRMAuth", bookInfo.drmAuth);
                                        extParams.put("bookVersion", bookInfo.version);
                                        if (bookInfo.bookCatalog != null && bookInfo.bookCatalog.catalogResInfo != null) {
                                            extParams.put("resourceName", bookInfo.bookCatalog.catalogResInfo.resourceName);
                                            extParams.put("resourceId", bookInfo.bookCatalog.catalogResInfo.resourceId);
                                            extParams.put("resourceType", bookInfo.bookCatalog.type);
                                            extParams.put("resourceVersion", bookInfo.bookCatalog.catalogResInfo.resourceVersion);
                                        }
                                        DownloadManager.getInstance().addTask(book.mBookId, book.getFilePath(), 0, URL.appendURLParam(bookInfo.downloadUrl), true, extParams);
                                    }
                                    // The shelf flag is set on the network thread before
                                    // onDownloaded is posted, so the callback sees it already
                                    // true.
                                    book.mIsInBookShelf = true;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onDownloaded(book.getFilePath(), false);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                APP.showToast(R.string.download_net_error_tips);
                                e.printStackTrace();
                            }

                        }
                        break;
                }
            }
        };

        // The query carries cloudType 1, the book id, the latest chapter id as lcid, and a fixed
        // formulaId. It is appended to the detail URL before the common URL parameters are added.
        String bookInfoParam = "?" + AlreBexHelper.CLOUD_TYPE_KEY + "=" + 1 + "&bookId=" + book.mBookId + "&" +
                AlreBexHelper.LCID_KEY + "=" + book.mLastestCid + "&formulaId=72";

        String url =URL.appendURLParam(URL.URL_ALREBEX_DETAIL + bookInfoParam);
        // The dialog shown here is hidden only in the type 0 and type 5 branches of the listener.
        APP.showProgressDialog(APP.getString(R.string.opening_tip));
        // The listener is attached before the request starts so that no event is missed.
        httpChannel.setOnHttpEventListener(bookInfoTask);
        httpChannel.getUrlString(url);
    }

    /**
     * Newest first: update times 200 and 100 compare as -1, so the 200 entry sorts ahead. Equal
     * times give 0, which keeps a stable sort's input order.
     */
    public static Comparator<AlreBexInfo> bookUpdateTimeComparator() {
        return new Comparator<AlreBexInfo>() {
            @Override
            public int compare(AlreBexInfo bookInfo1, AlreBexInfo bookInfo2) {
                if (bookInfo1.updateTime == bookInfo2.updateTime) {
                    return 0;
                }
                return (bookInfo1.updateTime - bookInfo2.updateTime > 0 ? -1 : 1);
            }
        };
    }

    /**
     * Same newest-first rule as the book comparator, applied to mLastUpdateTime.
     */
    public static Comparator<NoteBook> noteUpdateTimeComparator() {
        return new Comparator<NoteBook>() {

            @Override
            public int compare(NoteBook note1, NoteBook note2) {
                if (note1.mLastUpdateTime == note2.mLastUpdateTime) {
                    return 0;
                }
                return (note1.mLastUpdateTime - note2.mLastUpdateTime > 0 ? -1 : 1);
            }
        };
    }
    /**
     * Compares the concatenated text of bookId, positionS and positionE character by character, so
     * the order is textual rather than numeric: "9" sorts after "10".
     */
    public static Comparator<BookHighLight> highLightPositionComparator() {
        return new Comparator<BookHighLight>() {
            @Override
            public int compare(BookHighLight hl1, BookHighLight hl2) {

                return (hl1.bookId + hl1.positionS + hl1.positionE)
                        .compareTo(hl2.bookId + hl2.positionS + hl2.positionE);

            }
        };
    }

    /**
     * Ascending by style: styles 1 and 3 give -1, so style 1 comes first.
     */
    public static Comparator<BookHighLight> highLightStyleComparator() {
        return new Comparator<BookHighLight>() {
            @Override
            public int compare(BookHighLight hl1, BookHighLight hl2) {
                if (hl1.style == hl2.style)
                    return 0;
                if ( ( hl1.style - hl2.style )  > 0)
                    return 1;
                else
                    return -1;
            }
        };
    }

    /**
     * Descending by style, the reverse of the highlight comparator: styles 1 and 3 give 1, so
     * style 3 comes first.
     */
    public static Comparator<LocalIdeaBean> ideaStyleComparator() {
        return new Comparator<LocalIdeaBean>() {

            @Override
            public int compare(LocalIdeaBean idea1, LocalIdeaBean idea2) {
                if (idea1.style == idea2.style)
                    return 0;
                if ( ( idea1.style - idea2.style )  > 0)
                    return -1;
                else
                    return 1;
            }
        };
    }

    /**
     * Textual order of bookId followed directly by the unique value, with no separator between
     * them.
     */
    public static Comparator<PercentIdeaBean> ideaPercentComparator() {
        return new Comparator<PercentIdeaBean>() {
            @Override
            public int compare(PercentIdeaBean idea1, PercentIdeaBean idea2) {
                return (idea1.bookId + idea1.unique)
                        .compareTo(idea2.bookId + idea2.unique);

            }
        };
    }

    /**
     * Textual order of book id followed directly by position, with no separator between them.
     */
    public static Comparator<BookMark> bookMarkComparator() {
        return new Comparator<BookMark>() {
            @Override
            public int compare(BookMark mark1, BookMark mark2) {
                return (mark1.mBookID + mark1.mPositon)
                        .compareTo(mark2.mBookID + mark2.mPositon);

            }
        };
    }

    /**
     * 获取书籍指纹
     * - 同步时分两种方式:
     * 1. 移动端书籍 传bookId
     * 2. 其余书籍获取书籍文件md5
     * 3. 异常:为空
     */
    public static String getBookFingerprint(BookItem item) {
        // The empty string is the failure value, returned for a null item, a zero id in the
        // id-only types, or a missing or unreadable file.
        String fingerprint = "";
        if (item == null){
             return fingerprint;
         }
        // Items that CartoonHelper2 classifies by download size always use the book id, even when
        // the id is 0, before the type is examined.
        if (CartoonHelper2.isCartoon(item.mDownTotalSize)) {
            fingerprint = String.valueOf(item.mBookID);
            return fingerprint;
        }
        switch (item.mType) {
            // Types 9 and 10 never fall back to a file hash: a zero id leaves the fingerprint
            // empty.
            case 9:
            case 10:
                if (item.mBookID != 0) {
                    fingerprint = String.valueOf(item.mBookID);
                }
                break;
            // Types 5 and 24 use the id when it is non-zero. A zero id skips the break and falls
            // through to the file MD5 below.
            case 5:
            case 24:
                if (item.mBookID != 0) {
                    fingerprint = String.valueOf(item.mBookID);
                    break;
                }
            default:
                // Throwable is caught so that an Error from the core MD5 call still leaves the
                // empty fingerprint instead of crashing the sync.
                try {
                    if (!StringUtil.isEmpty(item.mFile) && FILE.isExist(item.mFile)) {
                        fingerprint = core.getFileMD5(item.mFile);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
        }
        return fingerprint;
    }

    /**
     * 解析 "前缀_位置#$$位置[#$$位置#$$位置]" 形式的位置串
     */
    public static PositionKey parsePositionKey(String key) {
        // The prefix is the text before the first underscore. Math.min keeps the substring in
        // range when there is no underscore, since the prefix is then the whole key and the
        // remainder is empty. For "abc_p1#$$p2", the prefix is "abc", split yields ["p1","p2"],
        // and firstPosition is rebuilt as "p1#$$p2".
        try {
            PositionKey positionKey = new PositionKey();
            positionKey.prefix = key.split("_")[0];
            // The pattern matches the literal "#$$" because "$" is escaped. String.split drops
            // trailing empty pieces, so a key ending in "#$$" yields fewer pieces.
            String[] positions = key.substring(Math.min(positionKey.prefix.length() + 1, key.length())).split("#\\$\\$");
            // Two pieces give type 1 with one position; four pieces give type 2 with two
            // positions. Any other count returns the object with only the prefix set.
            if (positions.length == 2) {
                positionKey.type = 1;
                positionKey.firstPosition = positions[0] + "#$$" + positions[1];
            } else if (positions.length == 4) {
                positionKey.type = 2;
                positionKey.firstPosition = positions[0] + "#$$" + positions[1];
                positionKey.secondPosition = positions[2] + "#$$" + positions[3];
            }
            return positionKey;
        } catch (Exception e) {
            return null;
        }
    }

}
