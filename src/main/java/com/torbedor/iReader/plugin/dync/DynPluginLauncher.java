package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.tools.LOG;
import com.vellelor.cata.zyts.pluginroute.BookDetailPluginHandler;
import com.vellelor.cata.zyts.pluginroute.BookshelfCardPluginHandler;
import com.vellelor.cata.zyts.pluginroute.CircleGroupPluginHandler;
import com.vellelor.cata.zyts.pluginroute.MainWebPluginHandler;
import com.vellelor.cata.zyts.pluginroute.PluginRouteHandler;
import com.vellelor.cata.zyts.pluginroute.SearchPluginHandler;

/**
 * Opens the app's pages by address: web pages ("http(s)://"), the app's own pages
 * ("page://main/NAME") and plug-in pages ("plugin://PLUGIN_ID/PAGE"). Each opens in the app's
 * page container (ActivityContainer), which makes the page from the address it is given. A
 * web address that a plug-in route (ROUTES) matches opens the plug-in's page instead, when that
 * plug-in is loaded. A plug-in page opens only when its plug-in is loaded; plug-in code can't be
 * loaded here (see PluginManager), so such a page is not opened and the log says why.
 */
public class DynPluginLauncher {

    private static final String TAG = "DynPluginLauncher";
    public static final String SCHEME_PLUGIN = "plugin";
    public static final String SCHEME_PAGE = "page";
    /**
     * The activity that hosts a page given by its address (extra "url").
     */
    static final String CONTAINER = "com.torbedor.iReader.ui.activity.ActivityContainer";
    public static final String KEY_URL = "url";

    /**
     * The plug-in routes: web addresses that a plug-in has a native page for.
     */
    static final PluginRouteHandler[] ROUTES = {
            new BookDetailPluginHandler(), new BookshelfCardPluginHandler(), new CircleGroupPluginHandler(),
            new MainWebPluginHandler(), new SearchPluginHandler()
    };

    /**
     * The plug-in page that web address url leads to, or null when no route matches it.
     */
    public static PluginHolder findPluginPage(String url, Bundle bundle) {
        Uri data = Uri.parse(url);
        if (!data.isHierarchical()) {
            return null;
        }
        for (PluginRouteHandler route : ROUTES) {
            int type = route.match(url, data);
            if (type != 0) {
                PluginHolder holder = route.createPluginHolder(url, data, bundle, type);
                if (holder != null) {
                    return holder;
                }
            }
        }
        return null;
    }

    /**
     * Opens the plug-in page that web address url leads to, if its plug-in is loaded.
     */
    private static boolean openPluginRoute(Context context, String url, Bundle bundle, int requestCode, boolean withAnim) {
        PluginHolder holder = findPluginPage(url, bundle);
        if (holder == null || !canOpenPluginPage(holder.getPagePath())) {
            return false;
        }
        Bundle args = holder.bundle != null ? holder.bundle : new Bundle();
        if (!TextUtils.isEmpty(holder.mExtra)) {
            args.putString("extra", holder.mExtra);
        }
        open(context, holder.getPagePath(), args, requestCode, withAnim);
        return true;
    }

    /**
     * The address of plug-in pluginId, "plugin://pluginId"; a page's is that plus "/PAGE".
     */
    public static String getPluginPath(String pluginId) {
        return SCHEME_PLUGIN + "://" + pluginId;
    }

    public static void openUrl(Activity activity, String url, Bundle bundle) {
        launch(activity, url, bundle);
    }

    public static void openUrl(Activity activity, String url, Bundle bundle, int requestCode, boolean withAnim) {
        launch(activity, url, bundle, requestCode, withAnim);
    }

    public static void startPage(Activity activity, String url, Bundle bundle) {
        launch(activity, url, bundle);
    }

    public static void startFragment(Activity activity, String url, Bundle bundle) {
        launch(activity, url, bundle);
    }

    public static void openPlugin(Activity activity, String url, Bundle bundle) {
        launch(activity, url, bundle);
    }

    public static void launchPlugin(Activity activity, String url, Bundle bundle) {
        launch(activity, url, bundle);
    }

    public static void startActivityOrFragment(Activity activity, String url, Bundle bundle) {
        launch(activity, url, bundle);
    }

    public static void startPluginFragment(Activity activity, String url, Bundle bundle, int requestCode, boolean withAnim) {
        launch(activity, url, bundle, requestCode, withAnim);
    }

    /**
     * @param newActivity the page opens in a container of its own (always so here)
     */
    public static void openPluginPage(boolean newActivity, Activity activity, String url, Bundle bundle, int requestCode, boolean withAnim) {
        launch(activity, url, bundle, requestCode, withAnim);
    }

    public static void launch(Context context, String url, Bundle bundle) {
        launch(context, url, bundle, -1, true);
    }

    /**
     * Opens url; a requestCode of 0 or more asks the page for a result (from an activity only).
     */
    public static void launch(Context context, String url, Bundle bundle, int requestCode, boolean withAnim) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String scheme = Uri.parse(url).getScheme();
        if (SCHEME_PLUGIN.equals(scheme) && !canOpenPluginPage(url)) {
            return;
        }
        if (("http".equals(scheme) || "https".equals(scheme)) && openPluginRoute(context, url, bundle, requestCode, withAnim)) {
            return;
        }
        open(context, url, bundle, requestCode, withAnim);
    }

    /**
     * A web page asks to go to url: a "plugin://" or "page://" address, or a web address that a
     * plug-in route leads to a loaded plug-in's page, opens natively and true is returned, so the
     * web page doesn't load it; for any other address false.
     *
     * @param callNativeApp false while the web page has not loaded yet: it then loads url itself
     */
    public static boolean launch(boolean callNativeApp, Activity activity, String url, Bundle bundle, boolean withAnim) {
        if (!callNativeApp || TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (SCHEME_PAGE.equals(scheme)) {
            open(activity, url, bundle, -1, withAnim);
            return true;
        }
        if (SCHEME_PLUGIN.equals(scheme)) {
            if (canOpenPluginPage(url)) {
                open(activity, url, bundle, -1, withAnim);
            }
            return true;
        }
        return openPluginRoute(activity, url, bundle, -1, withAnim);
    }

    /**
     * Whether the plug-in of a "plugin://" address is loaded (loading it if need be).
     */
    static boolean canOpenPluginPage(String url) {
        String pluginId = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(pluginId)) {
            LOG.E(TAG, "no plug-in in " + url);
            return false;
        }
        if (PluginManager.isLoaded(pluginId) || PluginManager.loadDiffPlugin(pluginId)) {
            return true;
        }
        LOG.I(TAG, "plug-in " + pluginId + " is not loaded: " + url + " not opened");
        return false;
    }

    private static void open(Context context, String url, Bundle bundle, int requestCode, boolean withAnim) {
        if (context == null) {
            context = APP.getCurrActivity() != null ? APP.getCurrActivity() : APP.getAppContext();
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), CONTAINER));
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(KEY_URL, url);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
            if (!withAnim) {
                activity.overridePendingTransition(0, 0);
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
