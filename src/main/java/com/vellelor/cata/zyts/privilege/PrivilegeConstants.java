/*
 * Shared constants for the privilege/VIP feature: on/off flags and normal/privilege modes, an
 * event-source key, two VIP page URLs differing in their query parameters, and the preference keys
 * under which `VipPrefs` stores order URLs, expiry values and status.
 */
package com.vellelor.cata.zyts.privilege;

import com.torbedor.iReader.plugin.PluginRely;

public class PrivilegeConstants {
    /**
     * Flag and mode pairs share the values 0 and 1, so a stored int does not by itself say which
     * pair it belongs to.
     */
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_PRIVILEGE = 1;
    public static final String EVENT_SOURCE_DETAIL = "event_source_detail";
    /**
     * Both URLs are built once from `PluginRely.URL_VIP_PAGE`, at class initialization, with a
     * fixed query string appended.
     */
    public static final String FULL_PAGE_VIP_URL = (PluginRely.URL_VIP_PAGE + "?page_source=full_page&source=mine");
    public static final String HALF_PAGE_VIP_URL = (PluginRely.URL_VIP_PAGE + "?page_source=half_page&source=book");
    public static final String KEY_DUMMY = "dddddddd";
    /**
     * These key strings are the same literals `VipPrefs` writes with, so renaming one here without
     * changing `VipPrefs` breaks the match.
     */
    public static final String KEY_EXPIRE_TIME_DATE = "key_privilege_expire_time_date";
    public static final String KEY_EXPIRE_TIME_DATE_UNLOCK = "key_privilege_expire_time_date_unlock";
    public static final String KEY_EXPIRE_TIME_STAMP = "key_privilege_expire_time_stamp";
    public static final String KEY_EXPIRE_TIME_STAMP_UNLOCK = "key_privilege_expire_time_stamp_unlock";
    public static final String KEY_FULL_SCREEN_ORDER_URL = "key_privilege_full_screen_order_url";
    public static final String KEY_HALF_SCREEN_ORDER_URL = "key_privilege_half_screen_order_url";
    public static final String KEY_STATUS = "key_privilege_status";
    public static final String NEED_AUTO_TTS = "need_auto_tts";
    public static final String NO_AD_TIME = "no_ad_time";
}
