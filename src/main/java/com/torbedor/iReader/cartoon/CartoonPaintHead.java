package com.torbedor.iReader.cartoon;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.danmu.model.Danmu;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The head of one cartoon chapter ("paint"): the book's name, the address of the chapter's page
 * archive (mEpubURL) and its pages, as the server gives it (URL_CARTOON_PAINT_HEAD) and as it is
 * stored in the chapter's .head file:
 * {"code":0,"body":{"bookId","bookName","paintId","paintName","feeType","epubUrl","pages":[{"url"}]}}.
 */
public class CartoonPaintHead {
    public String mBookId;
    public String mBookName;
    public int mPaintId;
    public int mFeeType;
    public String mEpubURL;
    private final List<ChapterTag> pages = new ArrayList<>();

    public int getPageSize() {
        return pages.size();
    }

    /** Page i (0-based) of the chapter; null when there is none. */
    public ChapterTag getPage(int i) {
        return i >= 0 && i < pages.size() ? pages.get(i) : null;
    }

    public List<ChapterTag> getPages() {
        return Collections.unmodifiableList(pages);
    }

    /** The head in json; null when json holds none (a code other than 0, or broken). */
    public static CartoonPaintHead parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.optInt("code", -1) != 0) {
                return null;
            }
            JSONObject body = obj.getJSONObject("body");
            CartoonPaintHead head = new CartoonPaintHead();
            head.mBookId = body.optString("bookId");
            head.mBookName = body.optString("bookName", null);
            head.mPaintId = body.getInt("paintId");
            head.mFeeType = body.optInt("feeType");
            head.mEpubURL = body.optString("epubUrl", null);
            JSONArray list = body.getJSONArray("pages");
            for (int i = 0; i < list.length(); i++) {
                ChapterTag tag = new ChapterTag();
                tag.bookId = head.mBookId;
                tag.paintId = head.mPaintId;
                tag.feeType = head.mFeeType;
                tag.index = i;
                tag.url = list.getJSONObject(i).optString("url", null);
                tag.text = (i + 1) + "/" + list.length();
                head.pages.add(tag);
            }
            return head;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * One page of a chapter: where its image is (url), its place (index, 0-based, and the text the
     * page shows, "3/12"), the bitmap once PaintLoader has loaded it, and its bullet comments once
     * they are switched on.
     */
    public static class ChapterTag {
        public String bookId;
        public int paintId;
        public int feeType;
        public int index;
        public String url;
        public String text;
        public volatile Bitmap bitmap;
        private volatile boolean cancelled;
        private volatile boolean danmuOpened;
        private volatile List<Danmu> danmus;
        private LoadListener listener;

        /** Told (on the thread that loaded it) when the page's bitmap is loaded, or null when it failed. */
        public interface LoadListener {
            void onLoaded(ChapterTag tag, Bitmap bitmap);
        }

        public void setLoadListener(LoadListener listener) {
            this.listener = listener;
        }

        /** A load of this page that has not run yet is dropped. */
        public void cancelLoad() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /** PaintLoader's result: keeps the bitmap and tells the listener. */
        public void onLoaded(Bitmap bitmap) {
            cancelled = false;
            this.bitmap = bitmap;
            LoadListener l = listener;
            if (l != null) {
                l.onLoaded(this, bitmap);
            }
        }

        public void updateText(String text) {
            this.text = text;
        }

        /** Drops the page's bitmap and comments; a later load gets them again. */
        public void release() {
            bitmap = null;
            danmus = null;
        }

        /**
         * Bullet comments on (the reader's setting): the page's comments are fetched once
         * (URL_CARTOON_DANMU); off: they are dropped.
         */
        public void setDanmuOpened(boolean opened) {
            danmuOpened = opened;
            if (!opened) {
                danmus = null;
                return;
            }
            if (danmus != null) {
                return;
            }
            String url = URL.URL_CARTOON_DANMU + "bookId=" + bookId + "&chapterId=" + paintId + "&page=" + (index + 1);
            PluginRely.getUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
                @Override
                public <T> void onHttpEvent(int eventId, Object param, Object... objs) {
                    if (eventId == 5 && danmuOpened) {
                        danmus = parseDanmus(String.valueOf(param));
                    }
                }
            }, null);
        }

        /** The page's comments; null until fetched (or while switched off). */
        public List<Danmu> getDanmus() {
            return danmus;
        }

        /** The comments of an answer {"code":0,"body":[{...DanmuData's fields}]}; empty for any other. */
        static List<Danmu> parseDanmus(String json) {
            try {
                JSONObject obj = new JSONObject(json);
                JSONArray body = obj.optInt("code", -1) == 0 ? obj.optJSONArray("body") : null;
                if (body != null) {
                    return JSON.parseArray(body.toString(), Danmu.class);
                }
            } catch (JSONException e) {
                // no comments
            }
            return new ArrayList<>();
        }
    }
}
