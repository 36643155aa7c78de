package com.vellelor.cata.zyts.readorder;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;
import com.vellelor.cata.zyts.task.Observer2;

/**
 * Whether chapter ordering (buying the next chapters ahead while reading) may run: it is off
 * while the shelf is in front, where no book is being read.
 */
public class ChapterOrderManager {

    private static final ChapterOrderManager INSTANCE = new ChapterOrderManager();
    private volatile boolean enabled = true;
    /** The chapter download in progress; null when none. */
    private volatile HttpChannel currentChannel;

    /** A progress dialog's cancel that stops the chapter order (download) in progress. */
    public static class CancelableCallback implements APP.ProgressCancelListener {
        @Override
        public void onCancel(Object tag) {
            getInstance().cancelOrder();
        }
    }

    public static ChapterOrderManager getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Stops the chapter download in progress, if any. */
    public void cancelOrder() {
        HttpChannel channel = currentChannel;
        currentChannel = null;
        if (channel != null) {
            channel.abort();
        }
    }

    /**
     * Orders (downloads) chapter chapId of the serialized epub book bookId into the book's folder;
     * the observer hears success or failure (with no observable). Nothing is ordered, and failure
     * told, while ordering is off, when the chapter may not be unlocked (canDownloadChapter) or
     * the book has no token to order with; a chapter already on disk is success at once.
     * background: ordered ahead while reading, not at the reader's request.
     */
    public void orderChapter(int bookId, int chapId, final Observer2 observer, boolean background,
                             boolean canDownloadChapter, boolean bookHasToken) {
        String chapPath = PATH.getSerializedEpubChapPathName(bookId, chapId);
        if (FILE.isExist(chapPath)) {
            notify(observer, true, chapPath);
            return;
        }
        if (!enabled || !canDownloadChapter || !bookHasToken) {
            notify(observer, false, null);
            return;
        }
        download(URL.appendURLParam(Util.getBookChapTmpDownloadURL(bookId, chapId)), chapPath, observer);
    }

    /**
     * Requests the chapter pack of a serialized epub book (info: its file name, id, first chapter
     * and address) into the book's folder; the observer hears success or failure. type names the
     * pack kind (4: the cloud shelf's pack); catalog, when given, is the book's cloud catalog.
     */
    public void requestChapterPack(BookCatalog catalog, int type, ChapPackFeeInfo info, final Observer2 observer,
                                   Object extra) {
        if (!enabled || info == null || info.downloadURL == null) {
            notify(observer, false, null);
            return;
        }
        String path = PATH.getSerializedEpubBookDir(info.bookId) + info.bookName;
        download(URL.appendURLParam(info.downloadURL), path, observer);
    }

    private void download(String url, final String path, final Observer2 observer) {
        final String tmp = path + ".tmp";
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int code, Object data) {
                if (code == 7) {
                    ChapterOrderManager.this.notify(observer, FILE.rename(tmp, path), path);
                } else if (code == 0) {
                    ChapterOrderManager.this.notify(observer, false, null);
                }
            }
        });
        currentChannel = channel;
        channel.download(url, tmp);
    }

    private void notify(Observer2 observer, boolean success, Object result) {
        if (observer != null) {
            observer.update(null, success, result);
        }
    }
}
