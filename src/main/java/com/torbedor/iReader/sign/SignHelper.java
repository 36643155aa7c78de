/*
 * Static helpers for the shelf sign-in entry. They send a click analytics event whose labels
 * switch between a reward claim and a sign-in, and format times as yyyyMMdd day strings. They also
 * build the path of a sign file unique to each user and device: backup directory, then an MD5 hash
 * of the device identifier, the user name, "&", the device id and ".sign".
 */
package com.torbedor.iReader.sign;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.AppInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SignHelper {
    private static long lastShowTime;
    private static long lastSignTime;

    public static void reportShelfClick(boolean todayEarned) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", "bookshelf");
        map.put("page_name", "书架");
        map.put("block_type", "sec");
        // Empty id and position fields are still put so each event carries the same keys.
        map.put("cli_res_id", "");
        map.put("block_id", "");
        map.put("block_pos", "");
        // true marks a click on the reward-claim entry, false a click on the sign-in entry, each
        // with its own block name and station id.
        if (todayEarned) {
            map.put("cli_res_name", "领取福利");
            map.put("cli_res_type", "draw");
            map.put("block_name", "书架推荐书单");
            map.put("station_uid", "S155973601966557");
        } else {
            map.put("cli_res_name", "签到");
            map.put("cli_res_type", "sign_in");
            map.put("block_name", "书架推荐位");
            map.put("station_uid", "S155973590219935");
        }
        BEvent.clickEvent(map, true, null);
    }

    public static String formatDate(long currentTimeMillis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // A new formatter per call, using the default time zone; e.g. a time on the 5th of March
        // gives a string ending in "0305".
        return dateFormat.format(new Date(currentTimeMillis));
    }

    private final static String getUserDeviceKey() {
        String userName = Account.getInstance().getUserName();
        // A missing or empty user name leaves just "&" plus the device id, so logged-out use
        // shares one key per device.
        return (StringUtil.isEmpty(userName) ? "" : userName) + "&" + Device.DEVICE_ID;
    }


    public static String getUserName3() {
        return Account.getInstance().getUserName();
    }


    public static String getSignFilePath() {
        // The parts are joined with no separator, e.g. backupDir + hash + "user&deviceId" +
        // ".sign".
        return PATH.getBackupDir() + getDeviceHash() + getUserDeviceKey() + ".sign";
    }

    public static String getTodayDate() {
        return formatDate(System.currentTimeMillis());
    }

    private final static String getDeviceHash() {
        return MD5.getMD5(AppInfoUtil.getDeviceIdentifier(APP.getAppContext()));
    }

}
