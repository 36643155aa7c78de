/*
 * Keeps one shared map of running chapter-archive downloads keyed by book and chapter, and mirrors
 * each entry in DownloadCache's downloading flag for the chapter's archive path. startTask adds an
 * entry and starts the tasker. onTaskStatusChange, onTaskFinish and removeTask take the entry out
 * again. Only a finish records the chapter as downloaded and sends MSG_PAINT_READY.
 */
package com.torbedor.iReader.cartoon.download;

import android.os.Message;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the downloads of cartoon chapter archives (CartoonPaintTasker), one per book and chapter,
 * and hears of their progress. A chapter whose archive is on the device is announced to the
 * screen in front as MSG_PAINT_READY (obj: the book id, arg1: the chapter id).
 */
public class CartoonDownloadManager {
    public static final int MSG_PAINT_READY = 910013;

    private static final CartoonDownloadManager INSTANCE = new CartoonDownloadManager();

    private final Map<String, CartoonPaintTasker> tasks = new ConcurrentHashMap<>();

    public static CartoonDownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Book 1024, chapter 3 gives "1024_3".
     */
    private static String key(String bookId, int paintId) {
        return bookId + "_" + paintId;
    }

    /** Starts tasker unless the same chapter is already being downloaded. */
    public void startTask(CartoonPaintTasker tasker) {
        String key = key(tasker.bookId, tasker.paintId);
        // putIfAbsent checks and adds in one step, so two callers starting the same chapter at
        // once start it only once.
        if (tasks.putIfAbsent(key, tasker) != null) {
            return;
        }
        DownloadCache.getInstance().setDownloading(PATH.getPaintPath(tasker.bookId, String.valueOf(tasker.paintId)), true);
        tasker.startTask();
    }

    public void onTaskStatusChange(CartoonPaintTasker tasker) {
        DOWNLOAD_INFO info = tasker.getDownloadInfo();
        // A cancelled (0) or failed (-1) download is no longer running.
        if (info != null && info.downloadStatus <= 0) {
            tasks.remove(key(tasker.bookId, tasker.paintId), tasker);
            DownloadCache.getInstance().setDownloading(PATH.getPaintPath(tasker.bookId, String.valueOf(tasker.paintId)), false);
        }
    }

    public void onTaskProgress(CartoonPaintTasker tasker) {
        DOWNLOAD_INFO info = tasker.getDownloadInfo();
        if (info != null) {
            LOG.I("CartoonDownload", tasker.bookId + "/" + tasker.paintId + ": " + info.fileCurrSize + "/" + info.fileTotalSize);
        }
    }

    public void onTaskFinish(CartoonPaintTasker tasker) {
        // Unlike a status change, a finish removes whatever tasker holds the key.
        tasks.remove(key(tasker.bookId, tasker.paintId));
        DownloadCache.getInstance().setDownloading(PATH.getPaintPath(tasker.bookId, String.valueOf(tasker.paintId)), false);
        // downloadedPaints takes the chapter id alone, without the book.
        DownloadCache.getInstance().downloadedPaints.add(tasker.paintId);
        notifyPaint(tasker.bookId, tasker.paintId);
    }

    public void removeTask(CartoonPaintTasker tasker) {
        tasks.remove(key(tasker.bookId, tasker.paintId));
        DownloadCache.getInstance().setDownloading(PATH.getPaintPath(tasker.bookId, String.valueOf(tasker.paintId)), false);
    }

    public void notifyPaint(String bookId, int paintId) {
        Message msg = Message.obtain();
        msg.what = MSG_PAINT_READY;
        msg.obj = bookId;
        msg.arg1 = paintId;
        APP.sendMessage(msg);
    }

    public void cancelBook(String bookId) {
        // This only asks each tasker to cancel. The entry stays in the map until
        // onTaskStatusChange sees a status of 0 or below.
        for (CartoonPaintTasker tasker : tasksOf(bookId)) {
            tasker.cancelTask();
        }
    }

    public void removeBook(String bookId) {
        // Drops the entries without cancelling the downloads.
        for (CartoonPaintTasker tasker : tasksOf(bookId)) {
            removeTask(tasker);
        }
    }

    private List<CartoonPaintTasker> tasksOf(String bookId) {
        // Copies the matches first, so callers can change the map while walking the list.
        List<CartoonPaintTasker> list = new ArrayList<>();
        for (CartoonPaintTasker tasker : tasks.values()) {
            if (tasker.bookId.equals(bookId)) {
                list.add(tasker);
            }
        }
        return list;
    }
}
