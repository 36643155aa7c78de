/*
 * Keeps a comma-separated list of chapter ids per book in the database through CommonDBAdapter.
 * appendChapIds adds new ids, first trimming the stored list once it grows long.
 * putChapIdsToBundle copies the stored list, together with the chapter counts, into a request
 * bundle.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.CommonDBAdapter;
import com.torbedor.iReader.read.ui.bean.ChapterBean2;
import com.torbedor.iReader.tools.LOG;

public class UnlockChapIdsManager {

    private UnlockChapIdsManager() {
    }

    private static UnlockChapIdsManager sInstance;

    private String trimChapIds(ChapterBean2 data) {
        String chapids = data.chapIds;
        if (!TextUtils.isEmpty(chapids)) {
            // Once the list grows past 800 characters, its first 400 characters and the rest of
            // any id they cut into are dropped, so stored ids stay bounded.
            if (chapids.length() > 800) {
                // If no comma occurs at or after index 399, indexOf gives -1 and the whole string
                // is kept.
                chapids = chapids.substring(chapids.indexOf(',', 399) + 1);
            }
        }
        return chapids;
    }

    public static UnlockChapIdsManager getInstance() {
        if (sInstance == null) {
            synchronized (UnlockChapIdsManager.class) {
                sInstance = new UnlockChapIdsManager();
            }
        }
        return sInstance;
    }

    /**
     * Fills arg in place and returns it; a book with no stored row sends an empty id list.
     */
    public Bundle putChapIdsToBundle(Bundle arg, String bookId, int totalChapCount,
                              int curChapId) {
        ChapterBean2 data = CommonDBAdapter.getInstance().getChapter(bookId);
        LOG.I("GZGZ_UNLOCK","询问下一页是否显示，目前data="+data);
        String chapids="";
        if (data != null) {
            chapids = data.chapIds;
            LOG.I("GZGZ_UNLOCK","目前chapids="+chapids);
        }
        arg.putString("param_showed_chapids", chapids);
        arg.putInt("param_total_chap_count", totalChapCount);
        arg.putInt("param_current_chapid", curChapId);
        return arg;
    }

    /**
     * The first ids for a book insert a new row; later ids are joined with a comma after the
     * trimmed stored list, so stored 3,4 plus 5 gives 3,4,5.
     */
    public void appendChapIds(String bookId, String chapIds) {
        ChapterBean2 data = CommonDBAdapter.getInstance().getChapter(bookId);
        if (data == null) {
            LOG.I("GZGZ_UNLOCK","insert chapids="+chapIds);
            CommonDBAdapter.getInstance().insertChapter(bookId, chapIds);
        } else {
            data.chapIds = trimChapIds(data);
            String newChapIds = data.chapIds + "," + chapIds;
            LOG.I("GZGZ_UNLOCK","update chapids="+newChapIds);
            CommonDBAdapter.getInstance().updateChapter(bookId, newChapIds);
        }
    }

}
