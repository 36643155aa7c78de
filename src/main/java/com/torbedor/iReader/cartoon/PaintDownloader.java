/*
 * Turns a request to open a chapter into one of three messages sent through APP.sendMessage,
 * without blocking the caller: download starts a thread that picks the token path or the head
 * path, and the head and sale-info answers arrive later on listener callbacks. The volatile
 * cancelled flag and headTask are shared by the caller and those callbacks. cancel sets the flag
 * so late answers send nothing, and download clears it again, so one instance can be reused for
 * the next chapter.
 */
package com.torbedor.iReader.cartoon;

import android.os.Message;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.CartoonPaintTasker;
import com.torbedor.iReader.cartoon.download.DownloadCache;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;

import org.json.JSONObject;

import o6.CartoonDownloadInfo;
import t6.CartoonHeadManager;
import t6.HeadDownloadListener;
import t6.HeadDownloadTask;

/**
 * Opens one chapter ("paint") of a cartoon for the reader, on a thread of its own. A paid chapter
 * first needs its DRM token (CartoonDrmDownloader); when the server refuses it, the chapter's sale
 * info is fetched and sent as MSG_PAINT_SALE (obj: SaleInfo). Otherwise the chapter's head (its
 * pages) is fetched or read from the device, cached (DownloadCache) and sent as MSG_PAINT_HEAD
 * (obj: the CartoonPaintHead, arg1: the page to show), and the chapter's page archive is downloaded
 * in the background (CartoonDownloadManager). A chapter that can't be opened is MSG_PAINT_FAIL
 * (arg1: the chapter).
 */
public class PaintDownloader {
    public static final int MSG_PAINT_HEAD = 910010;
    public static final int MSG_PAINT_SALE = 910011;
    public static final int MSG_PAINT_FAIL = 910012;
    private static final String TASK_TAG = "read";

    private volatile boolean cancelled;
    private volatile HeadDownloadTask headTask;

    /**
     * position is the chapter, used as chapterId in server queries; pageIndex is the page the
     * reader should show; feeType decides whether a token must be fetched first.
     */
    public void download(final String paintPath, final String headPath, final String bookId,
                         final int position, final int pageIndex, final int feeType) {
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A free chapter skips the token. A paid one whose token is refused goes to the
                // pay prompt instead of the head, so none of its pages are fetched.
                if (CartoonHelper2.isPayType(feeType) && !fetchToken(bookId, position)) {
                    fetchSaleInfo(bookId, position);
                    return;
                }
                fetchHead(paintPath, headPath, bookId, position, pageIndex);
            }
        }, "cartoon-paint").start();
    }

    /** Whether the server gave the chapter's token (it is then stored by CartoonDrmDownloader). */
    private boolean fetchToken(String bookId, int position) {
        CartoonDrmDownloader.DrmDownloadState state = new CartoonDrmDownloader.DrmDownloadState();
        new CartoonDrmDownloader(bookId, position, false, state).requestToken();
        // The state is read as soon as requestToken returns, so the request has ended by then;
        // STATE_RETRY is the only state taken as having the token.
        return state.state == CartoonDrmDownloader.DrmDownloadState.STATE_RETRY;
    }

    private void fetchHead(final String paintPath, final String headPath, final String bookId,
                           final int position, final int pageIndex) {
        CartoonDownloadInfo.TaskInfo info = new CartoonDownloadInfo.TaskInfo(bookId, position, 0, paintPath, 11, headPath);
        HeadDownloadTask task = new HeadDownloadTask(TASK_TAG, info);
        task.setListener(new HeadDownloadListener() {
            @Override
            public void onEvent(int flag, CartoonDownloadInfo.TaskInfo info) {
                if (cancelled) {
                    return;
                }
                // The head is taken only from the stored .head file, so a finished event whose
                // file can't be read or parsed still ends as MSG_PAINT_FAIL.
                CartoonPaintHead head = flag == HeadDownloadTask.EVENT_FAILED ? null
                        : CartoonHeadManager.getInstance().loadHead(info.headPath);
                if (head == null) {
                    send(MSG_PAINT_FAIL, position, null);
                    return;
                }
                CartoonHeadManager.getInstance().cacheHead(info.headCacheKey, info, head);
                send(MSG_PAINT_HEAD, pageIndex, head);
                // The archive download starts only when the archive is missing, the head names one
                // and none is already running for this chapter; CartoonDownloadManager.startTask
                // also drops a second start for the same chapter.
                if (!FILE.isExist(info.paintPath) && !StringUtil.isEmpty(head.mEpubURL)
                        && !DownloadCache.getInstance().isDownloading(bookId, position)) {
                    CartoonDownloadManager.getInstance().startTask(new CartoonPaintTasker(bookId, position, head.mEpubURL));
                }
            }
        });
        // Kept before the task is queued, so cancel can reach it while it is still starting.
        headTask = task;
        CartoonHeadManager.getInstance().addTask(task);
        CartoonHeadManager.getInstance().startTask(task.getTaskKey());
    }

    private void fetchSaleInfo(final String bookId, final int position) {
        String url = URL.URL_CARTOON_SALE_INFO + "bookId=" + bookId + "&chapterId=" + position;
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventId, Object param, Object... objs) {
                // Event 5 carries the answer text in param and event 0 is a failed request. Every
                // other event is ignored, as is any answer after cancel.
                if (cancelled || (eventId != 0 && eventId != 5)) {
                    return;
                }
                JSONObject body = null;
                if (eventId == 5) {
                    try {
                        JSONObject obj = new JSONObject(String.valueOf(param));
                        body = obj.optInt("code", -1) == 0 ? obj.optJSONObject("body") : null;
                    } catch (Exception e) {
                        body = null;
                    }
                }
                if (body == null) {
                    send(MSG_PAINT_FAIL, position, null);
                    return;
                }
                SaleInfo sale = new SaleInfo();
                // bookId must be numeric here, since parseInt throws otherwise.
                sale.bookId = Integer.parseInt(bookId);
                sale.chapterId = position;
                sale.title = body.optString("title");
                // A missing price shows as 0.
                sale.price = body.optDouble("price", 0);
                sale.type = body.optInt("type");
                send(MSG_PAINT_SALE, position, sale);
            }
        }, null);
    }

    private void send(int what, int arg1, Object obj) {
        // arg1 is the page to show for MSG_PAINT_HEAD, but the chapter for MSG_PAINT_SALE and
        // MSG_PAINT_FAIL.
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        APP.sendMessage(msg);
    }

    public void cancel() {
        // The flag stops both the head and the sale-info listeners from sending; a token request
        // already running on the worker thread is not interrupted.
        cancelled = true;
        HeadDownloadTask task = headTask;
        if (task != null) {
            task.cancel();
        }
    }
}
