/*
 * Fetches the activity configuration for the mine tab and keeps its version, description and URL
 * in SPHelperTemp. fetchConfig sends the request and, on event 5, passes the JSON to
 * parseActivityConfig; after its own handling, the listener forwards every event to the caller's
 * callback. parseActivityConfig looks for items titled "活动" and uses their version to decide
 * whether the stored description is replaced, broadcasting a change through APP.sendMessage.
 * getActivityBundle reads the stored values back, and clearDesc and resetActivity empty the
 * description.
 */
package app.mine;

import com.torbedor.net.HttpEvent;
import http.HttpListener;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import activityconfig.ActivityUrls;
import activityconfig.LineItemList;

/**
 * 活动配置
 */
public class MineActivityConfig {

    public static final String VERSION_KEY = "mineActVersion";
    public static final String DESC_KEY = "mineActDesc";
    public static final String URL_KEY = "mineActUrl";
    public static final String RED_POINT_KEY = "sp_key_act_menu_red_point_config";

    /**
     * Static guard shared by all callers: fetchConfig returns at once while it is true;
     * setRequesting sets it, and events 0 and 5 clear it.
     */
    public static boolean requesting;

    public static void fetchConfig(final PluginRely.IPluginHttpListener callback, final Object... args) {
        if (requesting) {
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setHttpListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object msgobj) {
                switch (what) {
                    case 0:
                        requesting = false;
                        break;
                    case 5:
                        requesting = false;
                        String json = (String) msgobj;
                        MineActivityConfig.parseConfig(json,false);
                        break;
                    default:
                        break;
                }
                if (callback != null) {
                    callback.onHttpEvent(what, msgobj, args);
                }
            }
        });
        channel.requestUrlWithMode(getActivityUrl(), 2, 1);
    }

    public static boolean parseConfig(String json,boolean isError) {
        return parseActivityConfig(json,isError);
    }

    public static Bundle getActivityBundle() {
        int version = SPHelperTemp.getInstance().getInt(VERSION_KEY, -1);
        String desc = SPHelperTemp.getInstance().getString(DESC_KEY, "");
        String url = SPHelperTemp.getInstance().getString(URL_KEY, "");
        // A stored version of -1 means nothing is stored, either never parsed or reset by an empty
        // item list, so no bundle is built.
        if (version == -1) {
            return null;
        }
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putString("desc", desc);
        // hasNew depends on the description alone: clearDesc empties it, which turns hasNew off
        // while url stays.
        b.putBoolean("hasNew", !TextUtils.isEmpty(desc));
        return b;
    }

    public static String getActivityUrl() {
        // &type=2
        return URL.appendURLParamNoSign(ActivityUrls.ACTIVITY_URL + "&type=2");
    }

    public static boolean isRedPointEnabled() {
        return SPHelperTemp.getInstance().getBoolean(RED_POINT_KEY, false);
    }

    public static boolean setRequesting(boolean requesting) {
        MineActivityConfig.requesting = requesting;
        return requesting;
    }

    public static void clearDesc() {
        SPHelperTemp.getInstance().setString(DESC_KEY, "");
    }

    public static void resetActivity() {
        clearDesc();
        notifyActivityChanged();
    }

    public static boolean isNewVersion(LineItemData ld) {
        int localVersion = SPHelperTemp.getInstance().getInt(VERSION_KEY, -1);
        int configVersion = ld.focus.version;
        // True when the config version is 0, nothing is stored, or the config version is higher.
        // With local 3, config 5 gives true, config 3 or 2 gives false, and config 0 always gives
        // true.
        return configVersion == 0 || localVersion == -1 || configVersion > localVersion;
    }

    public static void notifyActivityChanged() {
        APP.sendMessage(910031, null);
    }

    public static boolean parseActivityConfig(String activityJson,boolean isError) {
        try {
            LineItemList lineItemList = new LineItemList(activityJson);
            if (lineItemList.items.size() != 0) {
                for (int i = 0; i < lineItemList.items.size(); i++) {
                    LineItemData ld = lineItemList.items.get(i);
                    // Only items titled "活动" that have a focus block are applied; if several
                    // match, each writes in turn, and the last one's version and url remain.
                    if (ld != null && !TextUtils.isEmpty(ld.title) && ld.title.equals("活动") && ld.focus != null) {
                        if (isNewVersion(ld)) {
                            if (!TextUtils.isEmpty(ld.focus.desc)) {
                                SPHelperTemp.getInstance().setString(DESC_KEY, ld.focus.desc);
                            } else {
                                SPHelperTemp.getInstance().setString(DESC_KEY, "");
                            }
                            notifyActivityChanged();
                        } else {
                            // For a version already seen, the description is refreshed only while
                            // a stored one is still non-empty, so a description emptied by
                            // clearDesc stays empty until a newer version arrives.
                            if (!TextUtils.isEmpty(SPHelperTemp.getInstance().getString(DESC_KEY, "")) && !TextUtils.isEmpty(ld.focus.desc)) {
                                SPHelperTemp.getInstance().setString(DESC_KEY, ld.focus.desc);
                            }
                        }
                        // The version is stored whichever branch ran, so the next parse of the
                        // same version takes the else branch; an empty url keeps the previous one.
                        SPHelperTemp.getInstance().setInt(VERSION_KEY, ld.focus.version);
                        if (!TextUtils.isEmpty(ld.url)) {
                            SPHelperTemp.getInstance().setString(URL_KEY, ld.url);
                        }
                    }
                }
            } else {
                // An empty item list wipes all three keys, after which getActivityBundle returns
                // null.
                SPHelperTemp.getInstance().setInt(VERSION_KEY, -1);
                SPHelperTemp.getInstance().setString(URL_KEY, "");
                SPHelperTemp.getInstance().setString(DESC_KEY, "");
                MineActivityConfig.notifyActivityChanged();
            }
            return true;
        } catch (JSONCodeException e) {
            LOG.E("log", e.getMessage());
            // isError suppresses the toast for a JSONCodeException; other exceptions are only
            // logged, and both cases return false.
            if(!isError){
                APP.showToast(e.getMessage());
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
        return false;
    }
}
