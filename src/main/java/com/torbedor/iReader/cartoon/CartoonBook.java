/*
 * Manages one cartoon book while it is being read: loading its paint (chapter) list, tracking the
 * read position, bookmarks, update-notify and gift state, and preloading the pages around the
 * reader. The constructor registers the book through CartoonHelper2, then startLoading runs a
 * PaintLoadTask whose callback replaces the paint list, saves the book and broadcasts the result,
 * while two HTTP requests fill in notifyOn and hasGift. openPaint and cacheNearbyPages share the
 * paint list, DownloadCache and the per-instance sets of opened and cached paths to avoid repeated
 * downloads and preloads. release tears down this book's downloads, and also the shared download
 * cache and the static CartCache of open cart handles, which keeps at most two entries and evicts
 * the least recently used one.
 */
package com.torbedor.iReader.cartoon;

import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.history.ReadHistoryManager;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.TmpBookPreferences;
import com.torbedor.iReader.JNI.runtime.cartcore;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.DownloadCache;
import com.torbedor.iReader.cartoon.download.DownloadStore;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CartoonBook {
    private static final int PAINT_TYPE = 2;
    private String bookId;
    private BookItem book;
    /**
     * Null until the first PaintLoadTask result arrives, so every reader of it treats null as an
     * empty list.
     */
    private List<CartoonPaint> paints;
    public PaintLoader paintLoader;
    private PaintDownloader downloader;
    public int chapterIndex;
    public int pageIndex;
    /**
     * Created lazily by openPaint; holds head paths of local paints already opened so that they
     * are not opened twice.
     */
    private Set<String> openedPaintPaths;
    /**
     * Set from the server or from the "serialNotify" preference; only read through isNotifyOn and
     * to pick the value of the toggle request.
     */
    private boolean notifyOn;
    /**
     * Only ever set to true, by fetchChapGift; nothing in this class resets it.
     */
    private boolean hasGift = false;
    /**
     * Receives PaintLoadTask results, so it must be set as the task's callback before start.
     */
    private PaintCallback paintListener = new PaintCallback() {
        @Override
        public void onResult(int type, ParserPaints pPaints, String tip) {
            // Cached and updated lists send message 910008 and a fresh one 910009. Every type
            // applies the paints first, and other types are ignored.
            switch (type) {
                case PaintLoadTask.TYPE_CACHE:
                case PaintLoadTask.TYPE_UPDATE:
                    applyParsedPaints(pPaints);
                    APP.sendMessage(910008, pPaints);
                    break;
                case PaintLoadTask.TYPE_NET:
                    applyParsedPaints(pPaints);
                    APP.sendMessage(910009, pPaints);
                    break;
            }
        }
    };

    /**
     * The chapter and page arguments only seed the stored book record; the public chapterIndex and
     * pageIndex fields stay 0 until setPosition is called.
     */
    public CartoonBook(String bookId, int chapterIndex, int pageIndex) {
        this.bookId = bookId;
        downloader = new PaintDownloader();
        paintLoader = new PaintLoader();
        book = CartoonHelper2.insert(this.bookId, chapterIndex, pageIndex);
    }

    /**
     * Reports a click on the update-notice switch, with ext type "open" or "close" according to
     * newState, keyed by book id and named after the book.
     */
    public static void sendUpdateNoticeEvent(String bookId, String bookName, boolean newState) {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = bookName;
        data.page_key = bookId;
        data.cli_res_type = "update_notice";
        SimpleArrayMap ext = new ArrayMap<>();
        ext.put("type", newState ? "open" : "close");
        data.ext = ext;
        Util.clickEvent(data);
    }

    /**
     * Keeps a comma-separated list, shared by all users, of hash tags of bookId plus user name,
     * newest first. Turning on moves the tag to the front; turning off only removes it. Example:
     * stored "a,b,c", tag b, newState true gives "b,a,c"; with newState false gives "a,c". Without
     * a logged-in user name nothing is written.
     */
    public static void saveNotifyState(String bookId, boolean newState) {
        String books = SPHelperTemp.getInstance().getString(
                "serialNotify", "");
        String userName = Account.getInstance().getUserName();
        if (StringUtil.isEmpty(userName)) {
            return;
        }
        // The tag is an int hash, so two different book and user pairs can share a tag and share
        // the stored state.
        int tag = (bookId + userName).hashCode();
        List<String> list = new ArrayList<>();
        if (StringUtil.isEmpty(books) || StringUtil.isEmpty(books.trim())) {
            // do nothing
        } else {
            String[] split = books.split(",");
            list.addAll(Arrays.asList(split));
        }
        boolean remove = list.remove(String.valueOf(tag)); // false 代表有插进来;
        if (newState) {
            if (remove) {
                // do nothing
            } else {
                // Caps the list: a new tag added to a full list of 20 first drops index 19, so the
                // size stays 20.
                if (list.size() >= 20) {
                    list.remove(19);
                }
            }
            list.add(0, String.valueOf(tag));
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i != 0) {
                builder.append(",");
            }
            builder.append(list.get(i));
        }
        SPHelperTemp.getInstance().setString("serialNotify",
                builder.toString());
    }

    /**
     * True only when a file exists at the given path and the paint number is not in
     * DownloadCache's downloadedPaints set; openPaint uses this to decide whether to dedupe the
     * open.
     */
    private boolean isPaintLocal(String imageUrl, int paintPosition) {
        boolean downloaded = DownloadCache.getInstance().downloadedPaints.contains(
                paintPosition);
        if (FILE.isExist(imageUrl) && !downloaded) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the whole paint list, keeps the old name and author when the parsed ones are empty,
     * and sets the over status to 1 only for the exact string "Y". The book is then saved and its
     * read history rewritten, because the stored record must match the new paint data.
     */
    private void applyParsedPaints(ParserPaints pPaints) {
        if (pPaints == null) {
            return;
        }
        paints = pPaints.getPaints();
        if (!StringUtil.isEmpty(pPaints.mCartoonName)) {
            book.mName = pPaints.mCartoonName;
        }
        if (!StringUtil.isEmpty(pPaints.mCartoonAuthor)) {
            book.mAuthor = pPaints.mCartoonAuthor;
        }

        book.mBookOverStatus =
                pPaints.mCartoonStatus != null && pPaints.mCartoonStatus.equals("Y") ? 1 : 0;

        CartoonHelper2.saveBook(book);
        // 更新了paints中的数据，因此需要更新下数据库的信息
        ReadHistoryManager.getInstance().saveHistory(ReadHistoryModel.create(book));
    }

    /**
     * Takes the larger of the loaded list size and the count stored under "bookKey" plus the id,
     * so a count saved earlier still holds before the list loads. Returns 0 when neither is known.
     */
    private int getPaintCount() {
        int count = paints == null ? 0 : paints.size();
        count = Math.max(count,
                TmpBookPreferences.getInstance().getInt(
                        "bookKey" + bookId, 0));
        return count;
    }

    /**
     * Offline, the state comes from the local preference list instead. Online, the request is
     * asynchronous: notifyOn changes later, and only when the reply has code 0 and a body, and the
     * result is not written to the preference here.
     */
    private void fetchUpdateNotifyState() {
        if (StringUtil.isEmpty(bookId)) {
            return;
        }
        if (Device.getNetworkType() == DeviceInfor.NET_TYPE_NONE) {
            loadNotifyState();
            return;
        }
        String url = URL.URL_GET_UPDATE_NOTIFY + "&bookId=" + bookId;
        PluginRely.IPluginHttpListener http = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventId, Object param, Object... objs) {
                final String url = String.valueOf(param);
                switch (eventId) {
                    // Only event 5 is handled; the event's param, as a string, is parsed as the
                    // JSON reply.
                    case 5:
                        if (url != null) {
                            try {
                                JSONObject dataJson = new JSONObject(url);
                                int code = dataJson.optInt("code");
                                if (code == 0) {
                                    JSONObject data = dataJson.optJSONObject("body");
                                    if (data != null) {
                                        notifyOn = data.optBoolean("state");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), http,
                null);
    }

    public boolean isBookOver() {
        return book != null && book.mBookOverStatus == 1;
    }

    /**
     * Resets the new-chapter count, sets the current chapter from the read position and the total
     * from the paint list, then writes the history with the value 28 and saves the book.
     */
    public void updateChapterProgress() {
        book.mNewChapCount = 0;
        int[] chapIndexAndPageIndex = CartoonHelper2.parsePosition(book.mReadPosition);
        book.mCurChapIndex = chapIndexAndPageIndex[0];
        book.mTotalChapCount = paints == null ? 0 : paints.size();
        // 一开始读的第一张插画是第一章，但curChap从0开始
        int targetIndex = chapIndexAndPageIndex[0] - 1;
        targetIndex = targetIndex >= 0 ? targetIndex : 0;
        String chapName = getPaintName(targetIndex);
        book.mCurChapName = chapName;
        ReadHistoryManager.getInstance().updateHistory(ReadHistoryModel.create(book, 28));
        CartoonHelper2.saveBook(book);
    }

    /**
     * Skips pages without a url, and does nothing after the loader has been cleared to null.
     */
    public void preloadPage(CartoonPaintHead.ChapterTag page, int priority) {
        if (paintLoader != null && page != null && page.url != null) {
            paintLoader.loadPage(page, bookId, priority);
        }
    }

    /**
     * Preloads the five pages after pageIndex, continuing into the next chapter when the current
     * one runs out. Example: pageIndex 3 in a chapter of 6 pages preloads pages 4 and 5 here, then
     * i stops at 6, so howMany is 9 - 6 = 3 and pages 1 to 3 of the next chapter are handled.
     */
    public void cacheNearbyPages(CartoonPaintHead paint, String dirPath, int chapterIndex,
                                 int pageIndex) {
        LOG.I("LOG", "PostionCache:" + chapterIndex + "  " + pageIndex);
        if (paint == null) {
            return;
        }
        // The end is exclusive, so the window is pageIndex+1 through pageIndex+5.
        int headpageendIndex = pageIndex + 5 + 1;
        int currentHeadPagesize = paint.getPageSize();
        int nextPaint = chapterIndex + 1;
        boolean isGotoNext = false;
        // 根据pos,为后面5页的paint建立缓存
        int curI = pageIndex + 1;
        ArrayList<String> tmpHeadPaths = new ArrayList<>();
        // 在本章内找下5页
        int i = curI;
        for (; i < headpageendIndex; i++) {
            if (i < currentHeadPagesize) {
                CartoonPaintHead.ChapterTag curPage = paint.getPage(i);
                String tmpPainPath = CartoonHelper2.buildPaintPath(dirPath, chapterIndex, curPage.index);
                tmpHeadPaths.add(tmpPainPath);
                // A path already in the previous window is not preloaded again; any path in the
                // current window is still recorded for the next call.
                if (!cachedPagePaths.contains(tmpPainPath)) {
                    cachedPagePaths.add(tmpPainPath);
                    preloadPage(curPage, 10);
                }
            } else {
                isGotoNext = true;
                break;
            }
        }
        if (isGotoNext) {
            int howMany = headpageendIndex - i;
            String nextPaintPath = PATH.getPaintPath(dirPath, String.valueOf(nextPaint));
            // Next-chapter pages are numbered from 1, while pages of the current chapter use the
            // index stored in each page tag.
            for (int j = 1; j <= howMany; j++) {
                String tmpPainPath = CartoonHelper2.buildPaintPath(dirPath, nextPaint, j);
                tmpHeadPaths.add(tmpPainPath);
                if (!cachedPagePaths.contains(tmpPainPath)) {
                    cachedPagePaths.add(tmpPainPath);
                    CartoonPaintHead head = DownloadCache.getInstance()
                            .getCachedHead(PATH.getCartoonPaintHeadPath(dirPath,
                                    String.valueOf(nextPaint)));
                    // Without a cached head, the next paint is opened only if DownloadCache
                    // reports it as downloading, and the loop stops after that single open.
                    // Otherwise the page stays marked but nothing is loaded.
                    if (head == null) {
                        boolean isDownloading = DownloadCache.getInstance().isDownloading(dirPath,
                                nextPaint);
                        if (isDownloading) {
                            openPaint(nextPaintPath, nextPaint, j, 10);
                            LOG.I("LOG", "PostionCache nextPaint:" + nextPaint + "  PageIndex:" + j);
                            break;
                        }
                    } else {
                        CartoonPaintHead.ChapterTag curPage = head.getPage(j);
                        if (curPage == null || curPage.url == null) {
                            // Leaves early without replacing cachedPagePaths, so the old window is
                            // kept and the pages of this call may be preloaded again next time.
                            return;
                        }
                        preloadPage(curPage, 10);
                    }
                }
            }
        }
        // Only the current window is remembered, so pages that fall out of it can be preloaded
        // again if the reader comes back.
        cachedPagePaths = tmpHeadPaths;
    }

    private ArrayList<String> cachedPagePaths = new ArrayList<>();

    /**
     * Updates both the in-memory fields and the book's stored read position through
     * CartoonHelper2.
     */
    public void setPosition(int _chapterIndex, int _pageIndex) {
        this.chapterIndex = _chapterIndex;
        this.pageIndex = _pageIndex;
        CartoonHelper2.updatePosition(book, _chapterIndex, _pageIndex);
    }

    /**
     * The third option is true only when the book has new chapters pending, and the listener gets
     * cache, update or net results. The notify and gift requests start at the same time and do not
     * wait for the paint list.
     */
    public void startLoading() {
        PaintLoadTask.PaintLoadOptions param = new PaintLoadTask.PaintLoadOptions(true, true, book.mNewChapCount > 0, bookId);
        PaintLoadTask task = new PaintLoadTask(param);
        task.setCallback(paintListener);
        task.start();
        fetchUpdateNotifyState();
        fetchChapGift();
    }

    public void stopLoading() {
        if (paintLoader != null) {
            paintLoader.stop();
        }
    }

    /**
     * Looks for this book's tag for the current user in the stored list. A value such as ","
     * splits into an empty array, which counts as off. With no user name, notifyOn is left as it
     * was.
     */
    public void loadNotifyState() {
        String books = SPHelperTemp.getInstance().getString("serialNotify", "");
        if (StringUtil.isEmpty(books)) {
            notifyOn = false;
            return;
        }
        String[] split = books.split(",");
        if (split.length == 0) {
            notifyOn = false;
            return;
        }
        String userName = Account.getInstance().getUserName();
        if (StringUtil.isEmpty(userName)) {
            return;
        }
        int tag = (bookId + userName).hashCode();
        for (String s : split) {
            if (s.equals(String.valueOf(tag))) {
                notifyOn = true;
                return;
            }
        }
        notifyOn = false;
    }

    public String getReadPosition() {
        return book == null ? "" : book.mReadPosition;
    }

    /**
     * Empty positions count as read. Otherwise the result is true only when the target is strictly
     * after the current position, by chapter first and then by page. Example: target [3,1] against
     * [2,9] is true; [2,4] against [2,5] is false.
     */
    public boolean isPositionRead(String position) {
        if (StringUtil.isEmpty(position)) {
            return true;
        }
        int[] tar = CartoonHelper2.parsePosition(position);
        int[] current = CartoonHelper2.parsePosition(getReadPosition());
        if (tar[0] > current[0] || (tar[0] == current[0] && tar[1] > current[1])) {
            return true;
        }
        return false;
    }

    /**
     * True only when the current chapter number is greater than the known paint count, and never
     * while the count is 0. Example: count 10 and chapter 11 gives true.
     */
    public boolean hasNewChapters() {
        int paintCount = getPaintCount();
        return paintCount == 0 ? false : getCurrentChapterIndex() > paintCount;
    }

    public boolean isNotifyOn() {
        return notifyOn;
    }

    public boolean hasGiftBox() {
        return hasGift;
    }

    /**
     * Records the current read position with the current time; success means the insert did not
     * return -1.
     */
    public boolean addBookMark(String summary) {
        BookMark bm = new BookMark();
        bm.mPositon = book.mReadPosition;
        bm.mBookID = book.mID;
        bm.mSummary = summary;
        bm.mDate = System.currentTimeMillis();
        return DBAdapter.getInstance().insertBookMark(bm) != -1;
    }

    /**
     * Asks the server for the opposite state: set=0 while notify is on, set=1 while it is off.
     * notifyOn changes only after a reply with code 0 and a body.
     */
    public void toggleUpdateNotify() {
        if (StringUtil.isEmpty(bookId)) {
            return;
        }
        String url = URL.URL_CHANGE_UPDATE_NOTIFY + "&bookId=" + bookId + "&set=" + (notifyOn ? 0 : 1);
        PluginRely.IPluginHttpListener http = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventId, Object param, Object... objs) {
                final String url = String.valueOf(param);
                switch (eventId) {
                    // Event 0 shows the no-network toast; toasts here are posted through the
                    // application handler instead of shown from the callback directly.
                    case 0:
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                APP.showToast(R.string.open_book_drm_no_net);
                            }
                        });
                        break;
                    case 5:
                        if (url != null) {
                            try {
                                JSONObject dataJson = new JSONObject(url);
                                int code = dataJson.optInt("code");
                                if (code == 0) {
                                    JSONObject data = dataJson.optJSONObject("body");
                                    if (data != null) {
                                        // The server's state, not the requested one, is kept,
                                        // stored locally and reported.
                                        notifyOn = data.optBoolean("state");
                                        saveNotifyState(bookId, notifyOn);
                                        sendUpdateNoticeEvent(bookId, book.mName, notifyOn);
                                    }
                                    // The toast reads notifyOn when the runnable runs, so it shows
                                    // the state current at that moment.
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            APP.showToast(
                                                    notifyOn ? R.string.toast_update_notify_on
                                                            : R.string.toast_update_notify_off);
                                        }
                                    });
                                } else {
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            APP.showToast(R.string.toast_update_notify_failed);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        APP.showToast(R.string.toast_update_notify_failed);
                                    }
                                });
                            }
                        }
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), http,
                null);
    }

    /**
     * Clears more than this book: the shared DownloadCache and every cart in CartCache are cleared
     * and closed, whichever book they belong to.
     */
    public void release() {
        if (downloader != null) {
            downloader.cancel();
        }
        if (paintLoader != null) {
            paintLoader.clear();
        }
        CartoonDownloadManager.getInstance().cancelBook(bookId + "");
        DownloadStore.getInstance().removeBook(bookId);
        CartoonDownloadManager.getInstance().removeBook(bookId);
        DownloadCache.getInstance().clearAll();
        CartCache.closeAll();
    }

    /**
     * Removes the bookmark at the current read position only.
     */
    public boolean deleteBookMark() {
        return DBAdapter.getInstance().deleteBookMark(book.mID,
                book.mReadPosition);
    }

    public boolean hasBookMark() {
        BookMark bm = new BookMark();
        bm.mPositon = book.mReadPosition;
        bm.mBookID = book.mID;
        return DBAdapter.getInstance().queryByUniQuecheckBookMarkExsit(bm.mBookID, bm.mPositon);
    }

    public String getBookId() {
        return bookId;
    }

    public BookItem getBook() {
        return book;
    }

    /**
     * The id must parse as an int, or Integer.parseInt throws NumberFormatException before
     * anything is deleted.
     */
    public void deleteBook() {
        DBAdapter.getInstance().deleteBookByBookId(Integer.parseInt(bookId));
        ReadBook.deleteBookData(book);
    }

    /**
     * Numbers start at 1. Below 1, and above a known paint count, no download starts, and paid fee
     * types send 910020 or 910019 with whether the book is over. A count of 0 means unknown, so
     * the upper check is skipped.
     */
    public void openPaint(String bookDir, int position, int pageIndex, int feeType) {
        if (position < 1) {
            if (CartoonHelper2.isPayType(feeType))
                APP.sendMessage(910020, isBookOver());
            return;
        }
        LOG.I("GZGZ_Cartoon",
                "openPaint paintId pageId feeType=" + position + "____" + pageIndex + "_____"
                        + feeType);
        int total = getPaintCount();
        if (total != 0 && position > total) {
            if (CartoonHelper2.isPayType(feeType))
                APP.sendMessage(910019, isBookOver());
            return;
        }

        String localPaintpath = PATH.getCartoonPaintHeadPath(bookId,
                String.valueOf(position));

        // Opens of local paints are deduped by head path; paints that are not local always go to
        // the downloader.
        boolean load = isPaintLocal(bookDir, position);
        if (load) {
            if (openedPaintPaths == null) {
                openedPaintPaths = new HashSet<>();
            } else if (openedPaintPaths.contains(localPaintpath)) {
                return;
            }
            openedPaintPaths.add(localPaintpath);
        }
        downloader.download(bookDir,
                PATH.getCartoonPaintHeadPath(bookId, String.valueOf(position)),
                bookId, position, pageIndex, feeType);
    }

    /**
     * Returns -1 for an empty position, else the chapter part of the parsed position.
     */
    public int getChapterOf(String position) {
        return StringUtil.isEmpty(position) ? -1
                : CartoonHelper2.parsePosition(position)[0];
    }

    public String getPaintName(int paintIndex) {
        CartoonPaint paint = getPaint(paintIndex);
        return paint == null ? "" : paint.mPaintName;
    }

    /**
     * Returns null for any index outside the loaded list, including when it is not loaded yet.
     */
    public CartoonPaint getPaint(int paintIndex) {
        int count = paints == null ? 0 : paints.size();
        if (paintIndex < 0 || paintIndex >= count) {
            return null;
        }
        return paints.get(paintIndex);
    }

    /**
     * Does nothing offline. A reply with code 0 whose giftBox has giftSwitch 1 sets hasGift; all
     * other replies leave it unchanged.
     */
    public void fetchChapGift() {
        if (Device.getNetworkType() == DeviceInfor.NET_TYPE_NONE) {
            return;
        }
        String url = URL.URL_CHAP_GIFT + "&bookId=" + bookId;
        PluginRely.IPluginHttpListener http = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventId, Object param, Object... objs) {
                final String url = String.valueOf(param);
                switch (eventId) {
                    case 5:
                        if (url != null) {
                            try {
                                JSONObject dataJson = new JSONObject(url);
                                int code = dataJson.optInt("code");
                                if (code == 0) {
                                    JSONObject data = dataJson.optJSONObject("body");
                                    if (data != null) {
                                        JSONObject giftBox = data.optJSONObject("giftBox");
                                        if (giftBox != null) {
                                            if (giftBox.optInt("giftSwitch") == 1) {
                                                hasGift = true;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), http,
                null);
    }

    /**
     * 获取当前的页码
     */
    public int getCurrentPageIndex() {
        return getPageIndexOf(getReadPosition());
    }

    /**
     * Returns -1 for an empty position, else the page part of the parsed position.
     */
    public int getPageIndexOf(String position) {
        return StringUtil.isEmpty(position) ? -1
                : CartoonHelper2.parsePosition(position)[1];
    }

    public int getCurrentChapterIndex() {
        return getChapterOf(getReadPosition());
    }

    /**
     * Returns -1 when no book record exists.
     */
    public long getBookDbId() {
        return book == null ? -1 : book.mID;
    }

    public int getBookSource() {
        return book == null ? -1 : book.mBookSrc;
    }

    /**
     * Static, access-ordered cache of cart handles keyed by directory path, shared by all books
     * and capped at two entries.
     */
    public static class CartCache {
        /**
         * The access-order flag makes iteration start at the least recently used entry, and makes
         * get change the order, so reads also need the lock.
         */
        private static Map<String, cartcore> carts = new LinkedHashMap<>(
                0, 1.0F, true);

        public static void closeAll() {
            synchronized (carts) {
                for (cartcore cart : carts.values()) {
                    if (cart != null) {
                        cart.closeCart();
                    }
                }
                carts.clear();
            }
        }

        public final static String getCachePath(String bookId, int paintId, boolean doNew) {
            return CartoonHelper2.getCachePath(bookId, paintId, doNew);
        }

        /**
         * Null carts are not stored. After the put, the oldest entries beyond two are removed and
         * closed; a cart that replaces another under the same path leaves the old one unclosed.
         */
        public final static void putCart(String dirPath, final cartcore cart) {
            synchronized (carts) {
                if (cart != null) {
                    carts.put(dirPath, cart);
                    trimToSize(carts, 2);
                }
            }
        }

        public final static cartcore getCart(String dirPath) {
            if (TextUtils.isEmpty(dirPath)) {
                return null;
            }
            synchronized (carts) {
                return carts.get(dirPath);
            }
        }

        /**
         * Locks the static map, not the parameter; because the lock is reentrant, this works when
         * called from putCart, which already holds it.
         */
        private static void trimToSize(Map<String, cartcore> carts,
                                       int maxCount) {
            if (carts == null || maxCount < 0) {
                return;
            }
            while (true) {
                synchronized (CartoonBook.CartCache.carts) {
                    if (carts.size() > maxCount) {
                        // With access order, the first entry is the least recently used one, so
                        // that entry is evicted.
                        Map.Entry<String, cartcore> toEvict = carts
                                .entrySet().iterator().next();
                        if (toEvict == null) {
                            break;
                        }
                        cartcore evicted = carts.remove(toEvict.getKey());
                        if (evicted != null) {
                            evicted.closeCart();
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }
}
