package com.torbedor.widge.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;

import java.util.List;

/**
 * The app's home screen widget: whether the user has put one on the home screen, when its guide
 * may show again, and the splash ad for starts from it.
 */
public class WidgetUtil {
    /** Host of the links that the widget opens the app with. */
    static final String WIDGET_HOST = "widgetreadbook";
    static final String KEY_WIDGET_LOAD_TIME = "widget_screen_ad_load_time";
    static final String KEY_NEXT_SHOW_TIME = "widget_next_show_time_";
    /** A start from the widget shows the splash ad at most once in this time. */
    static final long SCREEN_AD_INTERVAL_MS = 30 * 60 * 1000L;

    /** Set when a book opened from the widget should start being read aloud once it is open. */
    public static boolean needOpenTTSOnOpenBookSuccess;

    /** The launcher can be asked to pin a widget (Android 8 and later). */
    public static boolean isSupportWidget() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** One of the app's widgets is on the home screen. */
    public static boolean curHasAddWidget() {
        Context context = APP.getAppContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return false;
        }
        List<AppWidgetProviderInfo> providers = manager.getInstalledProviders();
        if (providers == null) {
            return false;
        }
        for (AppWidgetProviderInfo info : providers) {
            if (info.provider != null && context.getPackageName().equals(info.provider.getPackageName())) {
                int[] ids = manager.getAppWidgetIds(info.provider);
                if (ids != null && ids.length > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** When the guide named key may show again (ms); 0 when at any time. */
    public static long getNextShowTime(String key) {
        return SPHelper.getInstance().getLong(KEY_NEXT_SHOW_TIME + key, 0L);
    }

    public static boolean isOverNextShowTime(String key) {
        return System.currentTimeMillis() >= getNextShowTime(key);
    }

    /**
     * The app was started from the widget (launchIntent opens a widget link), and the splash ad
     * for such starts was last loaded long enough ago.
     */
    public static boolean isCanShowScreenAd(Intent launchIntent) {
        if (launchIntent == null) {
            return false;
        }
        Uri data = launchIntent.getData();
        if (data == null || !WIDGET_HOST.equals(data.getHost())) {
            return false;
        }
        long last = SPHelper.getInstance().getLong(KEY_WIDGET_LOAD_TIME, 0L);
        return System.currentTimeMillis() - last >= SCREEN_AD_INTERVAL_MS;
    }

    /** Ad position whose tactic configures the widget guide. */
    static final String POS_COMPONENT_GUIDE = "COMPONENT_GUIDE";

    /** The widget guide's tactic, as the ad module's config for its position gives it; null without one. */
    public static com.torbedor.iReader.task.gold2.bean.ComponentGuideTactic getTactic() {
        try {
            String tactic = com.torbedor.iReader.module.idriver.ad.AdUtil.getAdTactic(
                    com.torbedor.iReader.module.proxy.ProxyFactory.createProxy(com.torbedor.iReader.module.proxy.AdProxy.class),
                    POS_COMPONENT_GUIDE);
            if (tactic == null || tactic.isEmpty()) {
                return null;
            }
            return com.torbedor.iReader.task.gold2.bean.ComponentGuideTactic.parse(new org.json.JSONObject(tactic));
        } catch (Exception e) {
            return null;
        }
    }

    /** Records that the splash ad was loaded for a start from the widget. */
    public static void updateWidgetLoadTime() {
        SPHelper.getInstance().setLong(KEY_WIDGET_LOAD_TIME, System.currentTimeMillis());
    }
}
