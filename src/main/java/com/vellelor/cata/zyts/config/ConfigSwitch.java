package com.vellelor.cata.zyts.config;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Switches of the app's configuration that the server delivers, kept in the preferences under the
 * keys below; until the server has set one, its default holds.
 */
public class ConfigSwitch {

    /** Honor devices whose own channel fails fall back to Xiaomi push instead of Huawei's. */
    static final String KEY_USE_MI_PUSH = "config_switch_use_mipush";

    /** Whether ad SDKs may be started at all; the server can turn it off. */
    static final String KEY_AD_INIT_ALLOWED = "config_switch_ad_init";

    /** The playing notification's big layout is its expanded view (else it replaces the collapsed one). */
    static final String KEY_BIG_CONTENT_VIEW = "config_switch_big_content_view";

    public static boolean isBigContentViewEnabled() {
        return SPHelper.getInstance().getBoolean(KEY_BIG_CONTENT_VIEW, true);
    }

    public static boolean isAdInitAllowed() {
        return SPHelper.getInstance().getBoolean(KEY_AD_INIT_ALLOWED, true);
    }

    public static boolean useMiPush() {
        return SPHelper.getInstance().getBoolean(KEY_USE_MI_PUSH, false);
    }
}
