package com.torbedor.iReader.bookshelf.manager;

import android.content.ContentValues;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Fills in the authors of shelf books that have none: it asks the server for the authors of the
 * given book ids (URL_SHELF_BOOK_AUTHORS) and writes each one it gets into the book table; the
 * callback hears when the answer has been written (not on failure).
 */
public class AuthorSyncManager {

    public interface Callback {
        void onComplete();
    }

    private static final String TAG = "AuthorSyncManager";
    private static final AuthorSyncManager INSTANCE = new AuthorSyncManager();

    public static AuthorSyncManager getInstance() {
        return INSTANCE;
    }

    /** bookIds: the ids, joined by commas. */
    public void syncAuthors(String bookIds, final Callback callback) {
        if (TextUtils.isEmpty(bookIds)) {
            return;
        }
        String url = URL.appendURLParam(URL.URL_SHELF_BOOK_AUTHORS + "?bids=" + bookIds);
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... params) {
                if (event != 5 || !(data instanceof String)) {
                    return;
                }
                if (saveAuthors((String) data) && callback != null) {
                    callback.onComplete();
                }
            }
        }, null);
    }

    /** Writes the answer's authors; false when the answer is no success. */
    static boolean saveAuthors(String answer) {
        try {
            JSONObject json = new JSONObject(answer);
            JSONObject body = json.optJSONObject("body");
            if (json.optInt("code", -1) != 0 || body == null) {
                return false;
            }
            Iterator<String> ids = body.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                String author = body.optString(id);
                if (TextUtils.isEmpty(author)) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("author", author);
                DBAdapter.getInstance().update("booklist", values, "bookid = ?", new String[]{id});
            }
            return true;
        } catch (Exception e) {
            LOG.e(TAG, e);
            return false;
        }
    }
}
