/*
 * Static accessors over `SPHelper` for persisted privilege data: order URLs, expiry date and
 * timestamp (both strings) and an int status. Each getter falls back to an empty string or 0 when
 * nothing is stored.
 */
package com.vellelor.cata.zyts.privilege;

import com.torbedor.iReader.DB.SPHelper;

public class VipPrefs {
    /**
     * The key literals here match the values of the `KEY_*` constants in `PrivilegeConstants`;
     * keep both in sync.
     */
    public static void setHalfScreenOrderUrl(String str) {
        SPHelper.getInstance().setString("key_privilege_half_screen_order_url", str);
    }

    public static void setFullScreenOrderUrl(String str) {
        SPHelper.getInstance().setString("key_privilege_full_screen_order_url", str);
    }

    public static String getHalfScreenOrderUrl() {
        // An empty string means no URL has been saved yet, so callers should check for emptiness
        // rather than null.
        return SPHelper.getInstance().getString("key_privilege_half_screen_order_url", "");
    }

    public static String getFullScreenOrderUrl() {
        return SPHelper.getInstance().getString("key_privilege_full_screen_order_url", "");
    }

    public static void setExpireTimeDate(String str) {
        SPHelper.getInstance().setString("key_privilege_expire_time_date", str);
    }

    public static String getExpireTimeDate() {
        return SPHelper.getInstance().getString("key_privilege_expire_time_date", "");
    }

    /**
     * Stored as a string, so callers must parse it before any numeric comparison.
     */
    public static String getExpireTimeStamp() {
        return SPHelper.getInstance().getString("key_privilege_expire_time_stamp", "");
    }

    public static void setExpireTimeStamp(String str) {
        SPHelper.getInstance().setString("key_privilege_expire_time_stamp", str);
    }

    public static void setStatus(int i) {
        SPHelper.getInstance().setInt("key_privilege_status", i);
    }

    public static int getStatus() {
        // Defaults to 0, the same value as `PrivilegeConstants.FLAG_OFF` and `MODE_NORMAL`, when
        // no status has been stored.
        return SPHelper.getInstance().getInt("key_privilege_status", 0);
    }
}
