/*
 * Tracks the mine page's activity entry in persistent key-value storage. requestActivity fetches
 * the menu list, and on a data response parseActivityMenu finds the item titled 活动. It compares
 * that item's focus version with the stored one and writes the version, description and URL back.
 * getActivityBundle and hasActivityRedPoint read stored state for the page. Changes are announced
 * with APP.sendMessage(910031, null), which both notifyMineChanged and clearActivityAndNotify
 * send.
 */
package app.mine;

import android.os.Bundle;
import android.text.TextUtils;

import menu.MenuUrls;
import menu.MenuData;

import com.torbedor.net.HttpEvent;
import httpchannel.HttpEventListener;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

public class MineActivity {
    public static final String ACTIVITY_VERSION_KEY = "mineActVersion";
    public static final String ACTIVITY_DESC_KEY = "mineActDesc";
    public static final String ACTIVITY_URL_KEY = "mineActUrl";

    public static final String ACTIVITY_RED_POINT_KEY = "sp_key_act_menu_red_point_config";

    /**
     * Only requestActivity reads this flag, and it skips the request while the flag is true; both
     * handled response types reset it to false.
     */
    public static boolean fetching;

    /**
     * An item is new when its version is 0, when no version is stored yet (-1), or when its
     * version is higher than the stored one. With 3 stored, versions 4 and 0 are new, while 3 and
     * 2 are not.
     */
    public static boolean isNewActivity(LineItemData tmpData) {
        int lastVersion = SPHelperTemp.getInstance().getInt(ACTIVITY_VERSION_KEY, -1);
        int curVersion = tmpData.focus.version;
        return curVersion == 0 || lastVersion == -1 || curVersion > lastVersion;
    }

    public static boolean setFetching(boolean b) {
        return fetching = b;
    }

    public static boolean parseActivityJson(String json, boolean hasCache) {
        return parseActivityMenu(json, hasCache);
    }

    /**
     * Emptying only the description turns hasNew off in getActivityBundle but keeps the version
     * and URL. Because of that, a later parse of the same version does not refill it.
     */
    public static void clearActivityDesc() {
        SPHelperTemp.getInstance().setString(ACTIVITY_DESC_KEY, "");
    }

    public static void clearActivityAndNotify() {
        clearActivityDesc();
        APP.sendMessage(910031, null);
    }

    public static Bundle getActivityBundle() {
        int version = SPHelperTemp.getInstance().getInt(ACTIVITY_VERSION_KEY, -1);
        String desc = SPHelperTemp.getInstance().getString(ACTIVITY_DESC_KEY, "");
        String url = SPHelperTemp.getInstance().getString(ACTIVITY_URL_KEY, "");

        // -1 is both the default when nothing was stored and the value parseActivityMenu writes
        // for an empty menu, so callers get null in either case.
        if (version == -1) {
            return null;
        }

        Bundle b = new Bundle();
        b.putString("url", url);
        b.putString("desc", desc);
        b.putBoolean("hasNew", !TextUtils.isEmpty(desc));
        return b;
    }

    /**
     * While fetching is true, the call returns at once and the callback is never invoked.
     * Otherwise the callback receives every event type, after local state has been updated for
     * types 0 and 5.
     */
    public static void requestActivity(final PluginRely.IPluginHttpListener callback, final Object... args) {
        if (fetching) {
            return;
        }

        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object data) {
                // 0：网络错误；5：数据返回
                switch (eventType) {
                    case 0: {
                        setFetching(false);
                        break;
                    }
                    case 5: {
                        setFetching(false);
                        String json = (String) data;
                        // hasCache is false here, so a server error code is also shown as a toast;
                        // the boolean result is ignored.
                        parseActivityJson(json, false);
                        break;
                    }
                }

                if (callback != null) {
                    callback.onHttpEvent(eventType, data, args);
                }
            }
        });

        ch.getUrlString(getActivityUrl(), 2, 1);
    }

    public static String getActivityUrl() {
        return URL.appendURLParamNoSign(MenuUrls.MENU_URL + "&type=2");
    }

    public static boolean hasActivityRedPoint() {
        return SPHelperTemp.getInstance().getBoolean(ACTIVITY_RED_POINT_KEY, false);
    }

    public static void notifyMineChanged() {
        APP.sendMessage(910031, null);
    }

    /**
     * Returns true whenever the JSON parses, even if no item matches. Every item titled 活动 that
     * has a focus is handled in list order, so with several such items the last one's version is
     * what remains stored.
     */
    public static boolean parseActivityMenu(String json, boolean hasCache) {
        try {
            final MenuData menuData = new MenuData(json);
            LineItemData tmpData;
            if (menuData.items.size() != 0) {
                for (int i = 0; i < menuData.items.size(); i++) {
                    tmpData = menuData.items.get(i);
                    if (tmpData != null && !TextUtils.isEmpty(tmpData.title) && tmpData.title.equals("活动")) {
                        if (tmpData.focus == null) {
                            continue;
                        }
                        boolean isNewActivity = isNewActivity(tmpData);
                        if (isNewActivity) {
                            if (!TextUtils.isEmpty(tmpData.focus.desc)) {
                                SPHelperTemp.getInstance().setString(ACTIVITY_DESC_KEY, tmpData.focus.desc);
                            } else {
                                SPHelperTemp.getInstance().setString(ACTIVITY_DESC_KEY, "");
                            }
                            notifyMineChanged();
                        } else {
                            // An old or equal version only refreshes a description that is still
                            // present. Once the description is cleared, it stays empty until a new
                            // version arrives.
                            String lastDesc = SPHelperTemp.getInstance().getString(ACTIVITY_DESC_KEY, "");
                            if (!TextUtils.isEmpty(lastDesc) && !TextUtils.isEmpty(tmpData.focus.desc)) {
                                SPHelperTemp.getInstance().setString(ACTIVITY_DESC_KEY, tmpData.focus.desc);
                            }
                        }
                        // This is written in both branches, so a lower incoming version also
                        // replaces a higher stored one: with 5 stored, an incoming 3 leaves 3.
                        SPHelperTemp.getInstance().setInt(ACTIVITY_VERSION_KEY, tmpData.focus.version);
                        // An empty URL leaves the previously stored URL in place.
                        if (!TextUtils.isEmpty(tmpData.url)) {
                            SPHelperTemp.getInstance().setString(ACTIVITY_URL_KEY, tmpData.url);
                        }
                    }
                }
            } else {
                // An empty item list resets all three keys. After that, getActivityBundle returns
                // null and isNewActivity treats the next item as new.
                SPHelperTemp.getInstance().setInt(ACTIVITY_VERSION_KEY, -1);
                SPHelperTemp.getInstance().setString(ACTIVITY_URL_KEY, "");
                SPHelperTemp.getInstance().setString(ACTIVITY_DESC_KEY, "");
                notifyMineChanged();
            }
            return true;
        } catch (JSONCodeException e) {
            LOG.E("log", e.getMessage());
            // When cached data exists, the server error is only logged, not shown.
            if (!hasCache) {
                APP.showToast(e.getMessage());
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
        return false;
    }

}
