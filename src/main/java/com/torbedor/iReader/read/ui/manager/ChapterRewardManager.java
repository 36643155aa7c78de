package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * The reader's chapter-reading reward: a tap on its entry opens the reward page for the book.
 */
public class ChapterRewardManager {

    public void openReward(Activity activity, String bookId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PluginRely.startActivityOrFragment(activity,
                URL.appendURLParam(URL.URL_ONLINE_WELFARE) + "&customNav=1&bookId=" + bookId, null);
    }
}
