/*
 * Keeps the user's last theme overrides in the fixed preferences file "theme_user_last". Numeric
 * fields start at -1 and booleans at false, and load keeps those starting values when a key is
 * absent. hasPadding and hasCustomBg treat -1 as not set. Each setter updates one field and
 * immediately persists it through the file handle opened in the constructor.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class UserThemeConfig {

    public float paddingTop = -1;
    public String bgImgPathHori;
    public float paddingLeft = -1;
    public float lineSpace = -1;
    /**
     * Holds the value stored under "SectSpace": load reads it from that key and setSectSpace
     * writes it.
     */
    public float dayBgImgPath2 = -1;
    public int fontColor = -1;
    public boolean dayUseBgImg = false;
    public boolean privilegeStatus = false;
    public int dayBgColor = -1;
    public String dayBgImgPath;
    private SharedPreferences prefs;

    private UserThemeConfig() {
        prefs = APP.getAppContext().getSharedPreferences("theme_user_last", APP.getPreferenceMode());
    }

    public static UserThemeConfig load() {
        UserThemeConfig tc = new UserThemeConfig();
        // load opens the "theme_user_last" file again for reading, while the setters write through
        // the handle the constructor stored in prefs; both refer to the same file name.
        SharedPreferences sp = APP.getAppContext().getSharedPreferences("theme_user_last", APP.getPreferenceMode());
        // Each read passes the field's current starting value as the default, so missing keys keep
        // -1, false or null.
        tc.paddingTop = sp.getFloat("PaddingTop", tc.paddingTop);
        tc.paddingLeft = sp.getFloat("PaddingLeft", tc.paddingLeft);
        tc.lineSpace = sp.getFloat("LineSpace", tc.lineSpace);
        tc.dayBgImgPath2 = sp.getFloat("SectSpace", tc.dayBgImgPath2);
        tc.fontColor = sp.getInt("FontColor", tc.fontColor);
        tc.dayBgColor = sp.getInt("DayBgColor", tc.dayBgColor);
        tc.dayUseBgImg = sp.getBoolean("DayUseBgImg", tc.dayUseBgImg);
        tc.privilegeStatus = sp.getBoolean("privilegeStatus", tc.privilegeStatus);
        tc.dayBgImgPath = sp.getString("DayBgImgPath", tc.dayBgImgPath);
        tc.bgImgPathHori = sp.getString("BGImgPathHori", tc.bgImgPathHori);
        return tc;
    }

    public boolean hasPadding() {
        // Only paddingTop is checked: a stored paddingLeft with paddingTop still at -1 reports no
        // padding.
        return paddingTop != -1;
    }

    public boolean hasCustomBg() {
        // Returns true if either color differs from -1 or the image flag is set; stored image
        // paths alone do not count. For example, fontColor -1, dayBgColor -1 and dayUseBgImg false
        // give false.
        return fontColor != -1 || dayBgColor != -1 || dayUseBgImg;
    }

    public void setBgImgPathHori(String bgImgPathHori) {
        this.bgImgPathHori = bgImgPathHori;
        Util.setSetting(prefs, "BGImgPathHori", bgImgPathHori);
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
        Util.setSetting(prefs, "LineSpace", lineSpace);
    }

    public void setPaddingLeft(float paddingLeft) {
        this.paddingLeft = paddingLeft;
        Util.setSetting(prefs, "PaddingLeft", paddingLeft);
    }

    public void setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop;
        Util.setSetting(prefs, "PaddingTop", paddingTop);
    }

    public void setPrivilegeStatus(boolean privilegeStatus) {
        this.privilegeStatus = privilegeStatus;
        Util.setSetting(prefs, "privilegeStatus", privilegeStatus);
    }

    public void setDayUseBgImg(boolean dayUseBgImg) {
        this.dayUseBgImg = dayUseBgImg;
        Util.setSetting(prefs, "DayUseBgImg", dayUseBgImg);
    }

    public void setSectSpace(float sectSpace) {
        dayBgImgPath2 = sectSpace;
        Util.setSetting(prefs, "SectSpace", sectSpace);
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
        Util.setSetting(prefs, "FontColor", fontColor);
    }

    public void setDayBgColor(int dayBgColor) {
        this.dayBgColor = dayBgColor;
        Util.setSetting(prefs, "DayBgColor", dayBgColor);
    }

    public void setDayBgImgPath(String dayBgImgPath) {
        this.dayBgImgPath = dayBgImgPath;
        Util.setSetting(prefs, "DayBgImgPath", dayBgImgPath);
    }
}
