/*
 * Sends one idea to the cloud as either a delete request or a backup request. delete and backup
 * each build a JSON payload from the idea and the book, then postJson compresses it and posts it
 * over an HttpChannel. HTTP events are mapped to the caller's UploadCallback, which is always run
 * through a main-looper Handler regardless of the thread the event arrives on.
 */
package com.torbedor.iReader.idea;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.BookSyncPayload;
import com.torbedor.iReader.cloud3.vo.DeleteIdeasPayload;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ZipUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

public class IdeaUploader {

    private final String tag = "IdeaUploader";
    private BookItem book;
    /**
     * Bound to the main looper, so callbacks posted through it run on the main thread.
     */
    private Handler handler;

    public IdeaUploader(BookItem bookItem) {
        this.book = bookItem;
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void notifySuccess(final UploadCallback uploadCallback) {
        // A null callback is allowed; the result is then dropped.
        if (uploadCallback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() { uploadCallback.onSuccess(); }
        });
    }

    private void notifyFailure(final UploadCallback uploadCallback) {
        if (uploadCallback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() { uploadCallback.onFailure(); }
        });
    }

    /** Compresses the JSON body and posts it; results are delivered on the main thread. */
    private void postJson(String json, String urlStr, final UploadCallback uploadCallback) {
        // Returns silently on an empty URL or body, or a book id of 0; the callback is not invoked
        // in that case.
        if (StringUtil.isEmpty(urlStr) || StringUtil.isEmpty(json) || book.mBookID == 0) {
            return;
        }
        LOG.I(tag, json);
        LOG.I("gzgz_video", "上传想法:" + urlStr + "_________" + json);
        try {
            // The JSON string is encoded as UTF-8 before compression, and the compressed bytes
            // become the POST body.
            byte[] compressed = ZipUtil.compress(json.getBytes("UTF-8"));
            HttpChannel httpChannel = new HttpChannel();
            httpChannel.setOnHttpEventListener(new HttpTaskListener() {
                @Override
                public void onHttpEvent(HttpEvent httpEvent, int eventType, Object data) {
                    // Event type 0 reports failure and 6 reports success; every other event type
                    // is ignored, so the callback hears nothing for it.
                    if (eventType == 0) {
                        notifyFailure(uploadCallback);
                    } else if (eventType == 6) {
                        notifySuccess(uploadCallback);
                    }
                }
            });
            httpChannel.postData(urlStr, compressed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(LocalIdeaBean localIdeaBean, UploadCallback uploadCallback) {
        // Ideas without a remark are not sent for deletion, and the callback stays silent.
        if (TextUtils.isEmpty(localIdeaBean.getRemark())) {
            return;
        }
        String jsonStr = new DeleteIdeasPayload(localIdeaBean, book).getJSONObject().toString();
        postJson(jsonStr, URL.appendURLParam(URL.URL_CLOUD_DEL), uploadCallback);
    }

    public void backup(LocalIdeaBean localIdeaBean, UploadCallback uploadCallback) {
        // Highlight-type ideas and ideas without a remark are skipped, again without calling the
        // callback.
        if (localIdeaBean.getIdeaType() == IdeaKeys.TYPE_HIGHLIGHT || TextUtils.isEmpty(localIdeaBean.remark)) {
            return;
        }
        BookSyncPayload.BookSyncItem bookSyncItem = new BookSyncPayload.BookSyncItem(book);
        // A non-percent idea is cast to BookHighLight, so anything passed here must be either a
        // PercentIdeaBean or a BookHighLight.
        if (localIdeaBean.isPercent()) {
            bookSyncItem.addScaleNote((PercentIdeaBean) localIdeaBean);
        } else {
            bookSyncItem.addBookNote((BookHighLight) localIdeaBean);
        }
        // The payload holds exactly one book entry carrying this single note.
        BookSyncPayload bookSyncPayload = new BookSyncPayload();
        bookSyncPayload.addBook(bookSyncItem);
        postJson(bookSyncPayload.getJSONObject().toString(), URL.appendURLParam(URL.URL_BACKUP), uploadCallback);
    }

    // ── Nested callback interface ─────────────────────────────────────────────

    public interface UploadCallback {
        void onFailure();

        void onSuccess();
    }
}
