/*
 * Holds one text style's line spacing, section spacing and first-line indent, read from a named
 * SharedPreferences file. As in LayoutStyleConfig, the private constructor first rewrites
 * class-wide statics by screen-inch category. load then uses LINE_SPACE_DEFAULT and
 * SECT_SPACE_DEFAULT as fallbacks for keys that are not set. Each setter updates its field and
 * writes it back to the file the instance was loaded from.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

public class ThemeStyleConfig {

    private static final float PADDING_STEP_A = 0.1f;
    private static final float SCALE_ONE = 1.0f;
    private static final float SCALE_POINT_THREE = 0.3f;
    private static final float SCALE_POINT_FIVE = 0.5f;
    private static final float LINE_SPACE_SMALL = 0.22f;
    private static final float PADDING_STEP_B = 0.1f;
    private static final float LINE_SPACE_SMALL_ALT = 0.22f;
    private static final float TEXT_SCALE_ALT = 1.2f;
    private static final float MARGIN_SCALE_ALT = 0.3f;
    private static final float SCALE_ONE_ALT = 1.0f;
    private static final float TEXT_SCALE_TWO = 1.2f;
    private static final float SCALE_ONE_B = 1.0f;
    private static final float SCALE_POINT_FIVE_B = 0.5f;
    private static final float LINE_SPACE_TINY = 0.1f;
    private static final float INDENT_SCALE = 0.4f;
    private static final float PADDING_SCALE_SMALL = 0.3f;
    private static final float TEXT_SCALE_THREE = 1.2f;
    /**
     * These two are non-final because every construction overwrites them. The public
     * PADDING_SCALE, MARGIN_SCALE, TEXT_SCALE and LINE_SPACE_STEP are updated the same way, so
     * other code sees the values set by the most recent load.
     */
    private static float LINE_SPACE_DEFAULT = 0.22f;
    private static final float SCALE_EIGHT = 0.8f;

    private static float SECT_SPACE_DEFAULT = 0.5f;

    public static float PADDING_SCALE = 1;
    public static float MARGIN_SCALE = 0.3f;
    public static float TEXT_SCALE = 1.2f;
    public static float LINE_SPACE_STEP = 0.1f;

    public String styleName;
    public String styleThumb;
    public float lineSpace;
    public float indentChar;
    public float sectSpace;
    private SharedPreferences prefs;

    private ThemeStyleConfig() {
        // Three to six inch screens and any other category end with the same values (0.22 line
        // space, 0.5 section space). SEVEN differs from them only in PADDING_SCALE, which is 0.8.
        // TEN uses 0.4 line space and 1.0 section space.
        switch (DeviceInfor.getScreenInch()) {
            case FIVE:
            case FOUR:
            case SIX:
            case THREE:
                LINE_SPACE_DEFAULT = LINE_SPACE_SMALL;
                SECT_SPACE_DEFAULT = SCALE_POINT_FIVE;
                LINE_SPACE_STEP = PADDING_STEP_B;
                PADDING_SCALE = SCALE_ONE;
                MARGIN_SCALE = SCALE_POINT_THREE;
                TEXT_SCALE = TEXT_SCALE_THREE;
                break;
            case SEVEN:
                LINE_SPACE_DEFAULT = LINE_SPACE_SMALL_ALT;
                SECT_SPACE_DEFAULT = SCALE_POINT_FIVE_B;
                LINE_SPACE_STEP = LINE_SPACE_TINY;
                PADDING_SCALE = SCALE_EIGHT;
                MARGIN_SCALE = MARGIN_SCALE_ALT;
                TEXT_SCALE = TEXT_SCALE_TWO;
                break;
            case TEN:
                LINE_SPACE_DEFAULT = INDENT_SCALE;
                SECT_SPACE_DEFAULT = SCALE_ONE_B;
                LINE_SPACE_STEP = LINE_SPACE_TINY;
                PADDING_SCALE = SCALE_ONE_ALT;
                MARGIN_SCALE = SCALE_POINT_THREE;
                TEXT_SCALE = TEXT_SCALE_ALT;
                break;
            default:
                LINE_SPACE_DEFAULT = 0.22f;
                SECT_SPACE_DEFAULT = 0.5f;
                LINE_SPACE_STEP = 0.1f;
                PADDING_SCALE = 1;
                MARGIN_SCALE = 0.3f;
                TEXT_SCALE = 1.2f;
                break;
        }
    }

    public static ThemeStyleConfig load(String key) {
        ThemeStyleConfig ts = new ThemeStyleConfig();
        SharedPreferences sp = APP.getAppContext().getSharedPreferences(key, APP.getPreferenceMode());
        ts.bindPrefs(sp);
        // The stored style name, or "@string/custom" when absent, is passed to APP.getString with
        // itself as the second argument.
        String storedName = sp.getString("StyleName", "@string/custom");
        ts.styleName = APP.getString(storedName, storedName);
        ts.styleThumb = sp.getString("StyleThumb", null);
        // The fallbacks come from the statics the constructor just set, so on a TEN screen an
        // unset LineSpace loads as 0.4 and SectSpace as 1.0. IndentChar defaults to 2 on every
        // screen size.
        ts.lineSpace = sp.getFloat("LineSpace", LINE_SPACE_DEFAULT);
        ts.sectSpace = sp.getFloat("SectSpace", SECT_SPACE_DEFAULT);
        ts.indentChar = sp.getFloat("IndentChar", 2f);
        return ts;
    }

    private void bindPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Each setter changes only this instance and its file; the screen-based statics are left as
     * the constructor set them.
     */
    public void setIndentChar(float indentChar) {
        this.indentChar = indentChar;
        Util.setSetting(prefs, "IndentChar", indentChar);
    }

    public void setSectSpace(float sectSpace) {
        this.sectSpace = sectSpace;
        Util.setSetting(prefs, "SectSpace", sectSpace);
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
        Util.setSetting(prefs, "LineSpace", lineSpace);
    }
}
