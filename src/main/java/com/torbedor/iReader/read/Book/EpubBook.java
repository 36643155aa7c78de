/*
 * Handles a book whose chapters are stored as separate serialized files, one per chapter id. It
 * copies the native core's book property into the book record and the database, and builds the
 * chapter list lazily. It serves resources from inside the book through a catalog handler and
 * schedules staggered background chapter orders. openWithProperty needs core to be set, and it
 * loads the property before page offsets, highlights and the saved position. getChapterList and
 * getChapterListLive share the same chapterList, and each call replaces its live-data observer.
 */
package com.torbedor.iReader.read.Book;

import android.net.Uri;

import com.vellelor.cata.zyts.history.ReadHistoryManager;
import com.vellelor.cata.zyts.task.Observable2;
import com.vellelor.cata.zyts.task.Observer2;
import com.vellelor.cata.zyts.readorder.ChapterOrderManager;
import com.vellelor.cata.zyts.readorder.ReadOrderManager;
import com.vellelor.cata.zyts.server.CatalogBook;
import com.vellelor.cata.zyts.server.ZytsStreamUtil;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.chap.SerializedEpubChapterListXML;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.manager.ChapterUnlockManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoiceMediaManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class EpubBook extends BaseBook {
    SerializedEpubChapterListXML chapterList;
    protected InputStream resStream;

    protected EpubBook(String strFilePath) {
        super(strFilePath);
    }

    /**
     * Returns false when there is no core, so a missing core is never reported as a missing
     * chapter. Otherwise the chapter counts as missing when the core has no catalog entry for the
     * index.
     */
    public boolean isChapterMissing(int chapterIndex) {
        if (core == null)
            return false;
        return !core.hasCatalogChapter(chapterIndex);
    }

    /**
     * Does real work only while bookProperty is null. Once a property has been loaded, later calls
     * return at once, so the record and database are updated at most once per instance.
     */
    public void loadBookProperty() {
        if (core == null){
           return;
        }
        if (bookProperty == null) {
            bookProperty = getBookProperty2();
            if (bookProperty != null) {
                bookItem.mAuthor = bookProperty.getBookAuthor();
                bookItem.mName = bookProperty.getBookName();
                bookItem.mBookID = bookProperty.getBookId();
                bookItem.mType = bookProperty.getBookType();
                // Runs only for a non-zero book id that matches FeeManager's current book, and
                // only when the stored flag (1/0) differs from FeeManager's. Example: stored 0 and
                // FeeManager on sets the flag to 1 and fires onAutoOrderChanged. Matching values
                // skip the notification.
                if (bookItem.mBookID != 0 && bookItem.mBookID == FeeManager.getInstance().getCurrentBookId()
                        && bookItem.mAutoOrder != (FeeManager.getInstance().isAutoOrder() ? 1 : 0)) {
                    bookItem.mAutoOrder = FeeManager.getInstance().isAutoOrder() ? 1 : 0;
                    FeeManager.getInstance().onAutoOrderChanged();
                }
                // The fine-book flag is kept on this object even when no layout core exists to
                // receive it.
                fineBook = bookProperty.isFineBookNotFromEbk;
                if (getLayoutCore() != null) {
                    getLayoutCore().setFineBook(bookProperty.isFineBookNotFromEbk);
                }
                DBAdapter.getInstance().updateBook(bookItem);
            }
        }
    }

    public boolean isChapterListCompleted() {
        return chapterList.getIsCompleted();
    }

    /**
     * The first call loads the property first, because the new list is built from bookItem, and
     * returns the result of init(). Later calls pass refresh, the current page count and the
     * layout-core flag to getChapters. Setting mMsgLiveData to null detaches any observer left by
     * getChapterListLive.
     */
    @Override
    public ArrayList<ChapterItem> getChapterList(boolean refresh) {
        if (chapterList == null) {
            loadBookProperty();
            chapterList = new SerializedEpubChapterListXML(bookItem);
            chapterList.mMsgLiveData = null;
            return chapterList.init();
        } else {
            chapterList.mMsgLiveData = null;
            return chapterList.getChapters(refresh, getPageCount(), isLayoutCore());
        }
    }

    /**
     * Returns 0 until a chapter list has been built.
     */
    @Override
    public int getChapListPvs() {
        int ret = 0;
        if (chapterList != null) {
            ret = chapterList.mChapListPvs;
        }
        return ret;
    }

    /**
     * A positive server version wins; otherwise the local version is used. Example: server 0 and
     * local 3 gives 3. Returns 0 before any list exists.
     */
    @Override
    public int getChapListVersion() {
        int chapListVersion = 0;
        if (chapterList != null) {
            int serverVersion = chapterList.mServerChapListVersion;
            chapListVersion = serverVersion > 0 ? serverVersion : chapterList.mLocalChapListVersion;
        }
        return chapListVersion;
    }

    /**
     * A fixed type code; TxtBook uses 23 and ZyEpubBook uses 5.
     */
    @Override
    public int getBookType() {
        return 24;
    }

    @Override
    public CatalogBook getCataHandler() {
        // The handler is created once and cached in catalog, so later calls return the same
        // instance.
        if (catalog == null) {
            catalog = new CatalogBook() {
                @Override
                public boolean isOpen() {
                    return core.isBookOpened();
                }

                @Override
                public boolean handleRequest(OutputStream os, String strUrl, int from, int end) throws IOException {
                    Uri uri = Uri.parse(strUrl);
                    String path = uri.getQueryParameter("path");
                    if (path == null || path.equals("")) {
                        ZytsStreamUtil.writeResponse(os, strUrl);
                        return false;
                    }

                    String strFileName = ZytsStreamUtil.getFileName(path);

                    // A copy buffer of 10240 bytes; each read moves at most this many bytes.
                    byte[] block = new byte[10240];
                    // The stream is kept in the resStream field, and the finally block closes it
                    // whichever branch returns.
                    resStream = core.createResStream(path);
                    try {
                    // available() is taken as the resource's total length and is used to clip end.
                    int all = resStream.available();
                    if (from < 0) { // document
                        int fileLen = resStream.available();
                        ZytsStreamUtil.writeHeader(os, fileLen, strFileName);

                        while (true) {
                            int len = resStream.read(block);
                            if (len <= 0)
                                break;
                            os.write(block, 0, len);
                        }
                        os.flush();
                        os.close();
                        return false;
                    } else // netfile
                    {
                        // Worked example: all=30000, from=10000, end=50000. end is clipped to
                        // 30000, len is 20000, and the loop reads 10240 bytes and then 9760.
                        resStream.skip(from);
                        if (end > all) end = all;
                        int len = end - from;
                        int left = len;

                        // The last argument is the count still available after the skip, not the
                        // full length.
                        ZytsStreamUtil.writePartialHeader(os, len, strFileName, from, end, resStream.available());
                        int readed;
                        while (left > 0) {
                            readed = resStream.read(block, 0, Math.min(block.length, left));
                            // Stops early if the stream ends before left reaches zero.
                            if (readed <= 0)
                                break;
                            os.write(block, 0, readed);
                            left -= readed;
                        }
                        os.flush();
                        os.close();
                        return false;
                    }
                    } finally {
                        resStream.close();
                    }
                }

                @Override
                public boolean isAvailable() {
                    return true;
                }
            };
        }
        return catalog;
    }

    /**
     * @param startChapId 要下载的开始章节chapIndex
     */
    @Override
    public void downloadChaptersByCache(int startChapId) {
        if (bookProperty == null){
            return;
        }
        long time = 0;
        startChapId += 1;
        int endChapId = ReadOrderManager.getInstance().getMaxBackgroundTasks() + startChapId;
        LOG.I("GZGZ_FEE", "downLoadChapByCache startChapId:" + startChapId + "___endChapId:" + endChapId);
        for (int chapterId = startChapId; chapterId <= endChapId; chapterId++) {
            String chapFilePath = PATH.getSerializedEpubChapPathName(bookProperty.getBookId(), chapterId);
            if (!FILE.isExist(chapFilePath)) {
                LOG.I("GZGZ_FEE", "chapFilePath:不存在，尝试请求：" + chapFilePath);
                // Unlock eligibility is decided now, on the calling thread; the order itself runs
                // later on the application handler.
                final boolean canDownloadChapter = downloadChapter(chapterId, bookItem, false);
                // A final copy of the loop variable lets the anonymous Runnable capture it.
                final int chapId = chapterId;
                IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChapterOrderManager.getInstance().orderChapter(bookProperty.getBookId(), chapId, new Observer2() {
                            @Override
                            public void update(Observable2 obs, boolean status, Object object) {
                                // Success sends message 90073 with the chapter id; failure sends
                                // 90072 with both the book id and the chapter id.
                                if (status) {
                                    APP.sendMessage(90073, Integer.valueOf(chapId));
                                } else {
                                    APP.sendMessage(90072, bookProperty.getBookId(), chapId);
                                }
                            }
                        }, true, canDownloadChapter,bookProperty.bookHasToken());

                    }
                }, time);
                LOG.I("GZGZ_FEE", "time="+time);
                // The delay grows only for chapters actually requested, so the orders run at 0,
                // one interval, two intervals and so on, and existing files add no delay.
                time += ChapterUnlockManager.getInstance().getIntervalTime();
            }
        }
    }


    @Override
    public void onLayoutChanged(float fontsize, float lineHeight) {
        // The new-chapter count is cleared before the base class relays the book.
        bookItem.mNewChapCount = 0;
        super.onLayoutChanged(fontsize, lineHeight);
        // Speech is stopped and restarted so it resumes against the new layout.
        if (TtsHelper.isSpeaking()) {
            TtsHelper.stop();
            TtsHelper.restart();
        }
        //后台听书时，将听书进度同步到阅读历史
        if (VoiceMediaManager.getInstance().getPlayState() == VoiceMediaManager.STATE_PLAYING) {
            ChapterBean chapterBean = VoiceMediaManager.getInstance().getCurrentChapter();
            if (chapterBean != null) {
                // Looks up the record by the listened book's id with type 26. If found, the record
                // is updated and the history is built from it; otherwise the history is built from
                // the chapter bean and the player's source type.
                BookItem entityBook = DBAdapter.getInstance().queryBookID(chapterBean.mBookId, 26);
                if (entityBook != null) {
                    entityBook.mCurChapName = chapterBean.mChapterName;
                    entityBook.mCurChapIndex = chapterBean.mChapterId;
                    // Chapter index 0 leaves mHasRead untouched.
                    if (entityBook.mCurChapIndex != 0) {
                        entityBook.mHasRead = 1;
                    }
                    entityBook.mReadPercent = chapterBean.percent;
                    ReadHistoryManager.getInstance().addHistory(ReadHistoryModel.create(entityBook, 26));
                } else {
                    ReadHistoryManager.getInstance().addHistory(new ReadHistoryModel(chapterBean, VoiceMediaManager.getInstance().bookFromType));
                }
            }
        }
    }

    @Override
    public ArrayList<ChapterItem> getChapterListLive(boolean refresh, MsgLiveData<ArrayList<ChapterItem>> msgLiveData) {
        if (chapterList == null) {
            loadBookProperty();
            chapterList = new SerializedEpubChapterListXML(bookItem);
            chapterList.mMsgLiveData = msgLiveData;
            return chapterList.init();
        } else {
            chapterList.mMsgLiveData = msgLiveData;
            return chapterList.getChapters(refresh, getPageCount(), isLayoutCore());
        }
    }


    @Override
    public boolean openWithProperty() {
        if (core == null)
            return false;
        loadBookProperty();
        loadPageOffsets();
        loadHighlights();
        return core.openPosition(readPosition, readOffset);
    }

    /**
     * Delegates to ChapterUnlockManager; downloadChaptersByCache passes the result on as the
     * canDownloadChapter flag.
     */
    public boolean downloadChapter(int chapterId, BookItem bookItem, boolean isClickDownload) {
        return ChapterUnlockManager.getInstance().canUnlockChapter(chapterId, bookItem, isClickDownload);
    }
}
