package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

/**
 * Opens an app page or web page by its URL in ActivityContainer, the screen that shows the
 * fragment a URL names (a web page for http URLs).
 */
public class EntranceNavigator {
    /** The screen that hosts the page of a URL, by name (as the router names it). */
    static final String CONTAINER_ACTIVITY = "com.torbedor.iReader.ui.activity.ActivityContainer";
    static final String EXTRA_URL = "url";
    static final String EXTRA_TITLE = "BUNDLE_KEY_NOT_FULLSCREEN_TITLE";
    static final String EXTRA_FROM = "from";

    /** Opens url from the current screen. */
    public static void openUrl(String url) {
        openUrl(APP.getCurrActivity(), url, false, false);
    }

    public static void openWebPage(String url) {
        openUrl(url);
    }

    /**
     * closeBack: close the current screen once the page is open; backFrom: on going back, return
     * to where the link came from (the current screen stays); from: who asked, passed on to the
     * page.
     */
    public static void openUrl(String url, boolean closeBack, boolean backFrom, String from, boolean animate) {
        Activity activity = APP.getCurrActivity();
        Intent intent = buildIntent(activity, url);
        if (intent == null) {
            return;
        }
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra(EXTRA_FROM, from);
        }
        start(activity, intent);
        if (closeBack && activity != null && !backFrom) {
            activity.finish();
        }
    }

    /** Opens url on top of activity. */
    public static void openUrlInActivity(Activity activity, String url) {
        openUrl(activity, url, false, false);
    }

    /** closeCurrent: close activity once the page is open. */
    public static void openUrl(Activity activity, String url, boolean closeCurrent, boolean animate) {
        Intent intent = buildIntent(activity, url);
        if (intent == null) {
            return;
        }
        start(activity, intent);
        if (closeCurrent && activity != null) {
            activity.finish();
        }
    }

    public static void navigate(Activity activity, String url, boolean closeCurrent) {
        openUrl(activity, url, closeCurrent, true);
    }

    /** Opens url with title shown over it (the page's own title when empty). */
    public static void navigateWithTitle(Activity activity, String url, String title) {
        Intent intent = buildIntent(activity, url);
        if (intent == null) {
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(EXTRA_TITLE, title);
        }
        start(activity, intent);
    }

    private static Intent buildIntent(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Context ctx = context != null ? context : APP.getAppContext();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(ctx.getPackageName(), CONTAINER_ACTIVITY));
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    private static void start(Activity activity, Intent intent) {
        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            APP.getAppContext().startActivity(intent);
        }
    }
}
