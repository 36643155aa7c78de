/*
 * Static helpers for the reader: a string test that treats empty or "0" as absent, two queries on
 * the read config held by the ConfigMgr singleton, and a mapping from a numeric type code to a
 * short format name.
 */
package com.torbedor.iReader.read.util;

import android.text.TextUtils;

import com.torbedor.iReader.read.Config.ConfigMgr;

public class ReadUtil {

    public static boolean isEmptyOrZero(String str) {
        // True for null, "" or exactly "0"; "00" or " 0" give false, and the isEmpty check runs
        // first so equals is never called on null.
        return TextUtils.isEmpty(str) || str.equals("0");
    }

    //是否是垂直布局
    public static boolean isVerticalLayout() {
        return ConfigMgr.getInstance().getReadConfig().mIsVLayout;
    }

    //是否是垂直方向
    public static boolean isVerticalScreen() {
        // Only direction value 1 counts as vertical; every other value returns false.
        return ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1;
    }

    /**
     * Some codes share a name, for example 9 and 10 both give "ebk3" and 14 to 16 give "word";
     * unlisted codes such as 3 give "other", so the result is never null.
     */
    public static String getFormatName(int type) {
        String format;
        switch (type) {
            case 1:
                format = "txt";
                break;
            case 2:
                format = "umd";
                break;
            case 8:
                format = "ebk2";
                break;
            case 9:
            case 10:
                format = "ebk3";
                break;
            case 5:
                format = "epub";
                break;
            case 24:
                format = "zyepub";
                break;
            case 14:
            case 15:
            case 16:
                format = "word";
                break;
            case 17:
            case 18:
                format = "excel";
                break;
            case 20:
            case 21:
                format = "ppt";
                break;
            case 25:
                format = "mobi";
                break;
            default:
                format = "other";
                break;
        }
        return format;
    }
}
