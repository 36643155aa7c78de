/*
 * Decides whether the current user belongs to the select-guide split group and records that the
 * guide was shown. Membership needs the single listed channel id and an MD5 of the user name whose
 * last character appears in GUIDE_DIGITS. STATE_UNSET is never returned here.
 */
package com.vellelor.iReader.ui.activity;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.AppStatsReporter;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.MD5;

public class SelectGuideHelper {
    private static final String CHANNEL_ID_LIST = "124299";
    private static final String GUIDE_DIGITS = "d、e、f、1、3、5、7、9";
    public static final int DELAY_MS = 1500;
    // 分流组的状态码
    public static final int STATE_UNSET = -1;
    public static final int STATE_NOT_IN_GROUP = 0;
    public static final int STATE_IN_GROUP = 1;

    private static boolean isChannelInGuide() {

        return CHANNEL_ID_LIST.equals(PluginRely.getChannelId());
    }

    public static int getGuideGroup() {

        if (isChannelInGuide()) {
            String md5 = MD5.getMD5(Account.getInstance().getUserName());
            if (!TextUtils.isEmpty(md5)) {
                char lastChar = md5.charAt(md5.length() - 1);
                // Substring test on the whole list string: an MD5 ending in "7" is in the group
                // and one ending in "a" is not. An empty hash falls through to STATE_NOT_IN_GROUP.
                if (GUIDE_DIGITS.contains(String.valueOf(lastChar))) {
                    return STATE_IN_GROUP;
                }
            }
        }
        return STATE_NOT_IN_GROUP;
    }

    /**
     * Persists the shown flag and the current update version, then reports it with code 2 and that
     * version.
     */
    public static void markSelectGuideShown() {

        SPHelper.getInstance().setBoolean("has_show_select_guide", true);
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        AppStatsReporter.report(2, Device.APP_UPDATE_VERSION);
    }
}
