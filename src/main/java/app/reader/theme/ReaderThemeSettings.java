/*
 * Stores the reader's last theme choices in the "theme_user_last" preferences file: floats for
 * spacing and padding, ints for colors, and a flag and path for a background image. load builds an
 * instance from the stored values, and each setter updates its field and writes it back through
 * Util.setSetting. A value of -1 in a field means it was never set, which hasDayStyle and
 * hasDayPaddingTop test for.
 */
package app.reader.theme;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class ReaderThemeSettings {
    public static final float UNSET_FLOAT = -1.0F;
    public static final int UNSET_INT = -1;
    public float lineSpace = -1.0F;
    /**
     * Opened for each instance so the setters can write without reopening it; load opens the same
     * file again on its own.
     */
    public SharedPreferences themePrefs = APP.getAppContext().getSharedPreferences("theme_user_last", APP.getPreferenceMode());
    public float paddingLeft = -1.0F;
    public float dayPaddingTop = -1.0F;
    public float nightPaddingTop = -1.0F;
    public float sectSpace = -1.0F;

    public int fontColor = UNSET_INT;
    public boolean dayUseBgImg = false;
    public String dayBgImgPath;
    public int dayBgColor = UNSET_INT;

    /**
     * True as soon as any one of font color, day background color or the image flag is set; a
     * stored image path alone does not count.
     */
    public boolean hasDayStyle() {
        return (this.fontColor != UNSET_INT) || (this.dayBgColor != UNSET_INT) || dayUseBgImg;
    }


    public boolean hasDayPaddingTop() {
        return this.dayPaddingTop != UNSET_FLOAT;
    }

    /**
     * Keys missing from the file keep the field defaults, so with nothing stored every number is
     * -1, the flag is false and the path is null.
     */
    public static ReaderThemeSettings load() {
        ReaderThemeSettings settings = new ReaderThemeSettings();
        SharedPreferences themePrefs = APP.getAppContext().getSharedPreferences("theme_user_last", APP.getPreferenceMode());
        settings.dayPaddingTop = themePrefs.getFloat("PaddingTop", settings.dayPaddingTop);
        settings.nightPaddingTop = themePrefs.getFloat("PaddingTop", settings.nightPaddingTop);
        settings.paddingLeft = themePrefs.getFloat("PaddingLeft", settings.paddingLeft);
        settings.lineSpace = themePrefs.getFloat("LineSpace", settings.lineSpace);
        settings.sectSpace = themePrefs.getFloat("SectSpace", settings.sectSpace);

        settings.fontColor = themePrefs.getInt("FontColor", settings.fontColor);
        settings.dayBgColor = themePrefs.getInt("DayBgColor", settings.dayBgColor);
        settings.dayUseBgImg = themePrefs.getBoolean("DayUseBgImg", settings.dayUseBgImg);
        settings.dayBgImgPath = themePrefs.getString("DayBgImgPath", settings.dayBgImgPath);
        return settings;
    }

    /**
     * Each setter changes memory and storage together, so the new value is also seen by the next
     * load.
     */
    public void setDayBgColor(int dayBgColor) {
        this.dayBgColor = dayBgColor;
        Util.setSetting(this.themePrefs, "DayBgColor", dayBgColor);
    }

    public void setDayBgImgPath(String dayBgImgPath) {
        this.dayBgImgPath = dayBgImgPath;
        Util.setSetting(this.themePrefs, "DayBgImgPath", dayBgImgPath);
    }

    public void setDayPaddingTop(float dayPaddingTop) {
        this.dayPaddingTop = dayPaddingTop;
        Util.setSetting(this.themePrefs, "PaddingTop", dayPaddingTop);
    }

    public void setDayUseBgImg(boolean dayUseBgImg) {
        this.dayUseBgImg = dayUseBgImg;
        Util.setSetting(this.themePrefs, "DayUseBgImg", dayUseBgImg);
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
        Util.setSetting(this.themePrefs, "FontColor", fontColor);
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
        Util.setSetting(this.themePrefs, "LineSpace", lineSpace);
    }

    public void setNightPaddingTop(float nightPaddingTop) {
        this.nightPaddingTop = nightPaddingTop;
        Util.setSetting(this.themePrefs, "PaddingTop", nightPaddingTop);
    }

    public void setPaddingLeft(float paddingLeft) {
        this.paddingLeft = paddingLeft;
        Util.setSetting(this.themePrefs, "PaddingLeft", paddingLeft);
    }

    public void setSectSpace(float sectSpace) {
        this.sectSpace = sectSpace;
        Util.setSetting(this.themePrefs, "SectSpace", sectSpace);
    }
}
