/*
 * Static helpers for the popup windows. They build a statistics query fragment, delete or filter
 * entries held by BackupStore, and pick the lowest-id item from a JSON array. They also check
 * through SPHelperTemp whether a popup was already shown on the current date, and report popup
 * events through BEvent. The methods keep no state of their own, and every stored value is read or
 * written through BackupStore or SPHelperTemp.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.msg.channel.BackupStore;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupHelper {
    /**
     * The KIND_* values alias PopupCallback states, so PopupWindowManager.notifyTyped can switch
     * on them and pass the matching state on.
     */
    public static final int KIND_ONE = PopupCallback.STATE_ONE;
    public static final int KIND_THREE = PopupCallback.STATE_THREE;
    public static final int KIND_TWO = PopupCallback.STATE_TWO;
    /**
     * Preference key whose stored value is the date that shouldShowToday compares against.
     */
    public static final String SHOWED_TIME_KEY = "window_showed_time";

    public static String buildStatParams() {
        // 上报参数
        String v = "&p3=" + Device.APP_UPDATE_VERSION;
        String p5 = "&p5=" + DeviceInfor.getLCDType();
        String p21 = "&p21=" + DeviceInfor.getNetType(APP.getAppContext());
        String usr = "&usr=" + Account.getInstance().getUserName();
        // The result is a query-string fragment that starts with '&' and lists p3, p4, p5, p21 and
        // usr in that fixed order, so it can be appended to a URL that already has parameters; p4
        // is a constant.
        return v + "&p4=501656" + p5 + p21 + usr;
    }

    public static boolean deleteFile(String filePath) {
        // The argument is mapped through BackupStore to the backup location before the file is
        // checked and deleted.
        String path = BackupStore.getInstance().getBackupPath(filePath);
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        // An absent file counts as success, so callers get false only when an existing file could
        // not be deleted.
        return true;
    }

    public static void removeById(int id) {
        String data = BackupStore.getInstance().readBackup("10");
        // Both an empty value and the literal text "null" mean nothing is stored, so there is
        // nothing to remove.
        if ("null".equalsIgnoreCase(data) || TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONArray newArray = new JSONArray();
            JSONObject jsonObject = new JSONObject(data);
            // The stored object's "data" field is parsed as a JSON array string. Items whose id
            // differs from the argument are copied into newArray, and newArray alone is written
            // back under the same key.
            JSONArray jsonArray = new JSONArray(jsonObject.optString("data"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = (JSONObject) jsonArray.get(i);
                if (id != item.optInt("id")) {
                    newArray.put(item);
                }
            }
            BackupStore.getInstance().update("10", newArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONObject findEarliestItem(String data) {
        boolean isNull = "null".equalsIgnoreCase(data);
        if (isNull || TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            // 获取JSONArray数组
            JSONArray jsonArray = new JSONArray(data);
            if (jsonArray.length() == 0) {
                return null;
            }
            // -1 marks that no id has been seen yet. Ids are collected in array order so indexOf
            // can map the minimum back to its position. For example, ids 5, 2, 7 give minId 2 at
            // index 1, so the second item is returned; with equal minima the first one wins, and
            // items without an id read as 0.
            int minId = -1;
            List<Integer> startIds = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = (JSONObject) jsonArray.get(i);
                int id = item.optInt("id");
                startIds.add(id);
                if (minId == -1 || id < minId) {
                    minId = id;
                }
            }
            return (JSONObject) jsonArray.get(startIds.indexOf(minId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean shouldShowToday() {
        // 判断今天是否已展示
        String showedTime = SPHelperTemp.getInstance().getString(SHOWED_TIME_KEY, "");
        // No stored date means the popup was never recorded as shown, so it may show now.
        if (TextUtils.isEmpty(showedTime)) {
            return true;
        }
        int lastTime = Integer.valueOf(showedTime);
        // The stored string is parsed as an int and compared with Util.getCurrDate(); any
        // different value, earlier or later, allows showing again.
        return Util.getCurrDate() != lastTime;
    }

    /**
     * 统计弹窗行为
     */
    public static void logPopupEvent(String name, int popId) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // Both values become strings by concatenation with an empty string, because the ArrayMap
        // holds String values.
        params.put("network", Device.getNetworkType() + "");
        params.put("popID", popId + "");
        BEvent.event(name, params);
    }
}
