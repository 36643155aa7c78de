/*
 * Sorts the current resource locale into simplified Chinese, traditional Chinese or other, and
 * reports whether traditional text should be used.
 */
package com.torbedor.iReader.setting.ui;

import android.content.res.Configuration;

import com.torbedor.iReader.app.APP;

import java.util.Locale;

/**
 * 根据系统语言区分简体、繁体和其他语言
 */
public class LanguageHelper {

    public static final int LANG_SIMPLIFIED = 1;
    public static final int LANG_TRADITIONAL = 2;
    public static final int LANG_OTHER = 3;

    public static int getLanguageType() {
        Configuration config = APP.getResources().getConfiguration();
        // Locale.equals needs an exact match, so zh_CN counts as simplified, while zh_HK or a
        // locale with a script or variant falls to LANG_OTHER.
        if (config.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            return LANG_SIMPLIFIED;
        } else if (config.locale.equals(Locale.TRADITIONAL_CHINESE) || config.locale.equals(Locale.TAIWAN)) {
            return LANG_TRADITIONAL;
        } else {
            return LANG_OTHER;
        }
    }

    public static boolean isTraditionalChinese() {
        int type = getLanguageType();
        // 其他语言按简体处理
        if (type == LANG_OTHER) {
            type = LANG_SIMPLIFIED;
        }

        return type == LANG_TRADITIONAL;
    }
}
