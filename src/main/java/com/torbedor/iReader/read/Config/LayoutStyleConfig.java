/*
 * Holds one page layout's padding, margin, info-bar and system-bar settings, read from a named
 * SharedPreferences file for one page mode. load first runs the private constructor, which
 * rewrites the class-wide static defaults (PADDING_ONE_*, MARGIN_ONE_*, the step sizes) by
 * screen-inch category. load then reads the stored values, using those statics as fallbacks for
 * MODE_ONE padding. The instance keeps the preferences it was loaded from so the setters can write
 * changes back. The statics are shared by every instance, and each construction overwrites them
 * again.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

public class LayoutStyleConfig {

    public static final float MARGIN_DEFAULT_A = 0.15f;
    public static final float MARGIN_DEFAULT_B = 0.2f;

    public static final float MARGIN_BASE_H = 0.2f;
    public static final float MARGIN_BASE_V = 0.2f;
    public static final float MARGIN_STEP_TINY = 0.04f;
    public static final float MARGIN_STEP_MICRO = 0.03f;
    public static final float PADDING_BASE_V = 0.15f;
    public static final float PADDING_BASE_H = 0.15f;
    public static final float PADDING_TWO_H = 0.28f;
    public static final float MARGIN_STEP_MICRO_B = 0.03f;
    public static final float PADDING_STEP_TINY = 0.04f;
    public static final float PADDING_SCROLL_H = 0.38f;
    public static final float INFO_BAR_RATIO = 0.2f;
    public static final float INFO_STEP_SMALL = 0.04f;
    public static final float INFO_STEP_TINY = 0.04f;
    /**
     * Page-mode ids passed to load: 0, 1 and 3 select the key suffixes One, Two and Scroll. Any
     * other value leaves every padding and margin field at 0 and realBookScroll false, because no
     * case in load's switch matches.
     */
    public static final int MODE_TWO = 1;
    public static final int MODE_SCROLL = 3;
    public static final float INFO_STEP_LARGE = 0.1f;
    public static final int MODE_ONE = 0;
    public static final float INFO_STEP_MEDIUM = 0.1f;

    /**
     * These are non-final because every constructor branch reassigns them, so their initial values
     * only hold until the first load.
     */
    private static float PADDING_ONE_H = 0.1f;
    private static float PADDING_ONE_V = 0.1f;
    public static float PADDING_STEP_SMALL = 0.04f;
    public static final float PADDING_STEP_MEDIUM = 0.2f;
    public static float MARGIN_STEP_SMALL = 0.04f;
    /**
     * Shared with every instance and reset by each constructor call; load's MODE_ONE branch does
     * not read them as fallbacks.
     */
    public static float MARGIN_ONE_V = MARGIN_DEFAULT_A;
    public static float MARGIN_ONE_H = MARGIN_DEFAULT_B;

    public String layoutName;
    public String layoutThumb;
    public boolean showSysBar;
    public float infoBarHeight;
    public boolean showInfoBar;
    public float infoBarHeightDefault;
    public int layoutMode;

    public boolean realBookScroll;
    public float paddingLeft;
    public float paddingTop;
    public float paddingRight;
    public float marginLeft;
    public float paddingBottom;
    public float marginTop;
    public float marginRight;
    public float marginBottom;
    /**
     * Set by load through bindPrefs before any value is read; both setters write to this file.
     */
    private SharedPreferences prefs;

    private LayoutStyleConfig() {
        // Three to six inch screens and any other category get identical values, while seven and
        // ten inch screens get larger one-page padding and margins. For example, on a TEN screen
        // PADDING_ONE_H becomes 0.2 and MARGIN_ONE_H becomes 0.38, against 0.1 and 0.2 on small
        // screens.
        switch (DeviceInfor.getScreenInch()) {
            case FIVE:
            case FOUR:
            case SIX:
            case THREE:
                PADDING_ONE_H = 0.1f;
                PADDING_ONE_V = 0.1f;
                PADDING_STEP_SMALL = 0.04f;
                MARGIN_ONE_H = MARGIN_BASE_H;
                MARGIN_STEP_SMALL = 0.04f;
                MARGIN_ONE_V = MARGIN_DEFAULT_A;
                break;
            case SEVEN:
                PADDING_ONE_H = PADDING_BASE_H;
                PADDING_ONE_V = PADDING_BASE_V;
                PADDING_STEP_SMALL = 0.04f;
                MARGIN_ONE_H = PADDING_TWO_H;
                MARGIN_STEP_SMALL = 0.03f;
                MARGIN_ONE_V = MARGIN_DEFAULT_B;
                break;
            case TEN:
                PADDING_ONE_H = MARGIN_DEFAULT_B;
                PADDING_ONE_V = MARGIN_DEFAULT_B;
                PADDING_STEP_SMALL = 0.04f;
                MARGIN_ONE_H = PADDING_SCROLL_H;
                MARGIN_STEP_SMALL = 0.03f;
                MARGIN_ONE_V = MARGIN_DEFAULT_B;
                break;
            default:
                PADDING_ONE_H = 0.1f;
                PADDING_ONE_V = 0.1f;
                PADDING_STEP_SMALL = 0.04f;
                MARGIN_ONE_H = MARGIN_BASE_H;
                MARGIN_STEP_SMALL = 0.04f;
                MARGIN_ONE_V = MARGIN_DEFAULT_A;
                break;
        }
    }

    public static LayoutStyleConfig load(String key, int mode) {
        LayoutStyleConfig ls = new LayoutStyleConfig();
        // The key names the preferences file, so each layout style keeps its own file, and this
        // same file is the one the setters later write to.
        SharedPreferences sp = APP.getAppContext().getSharedPreferences(key, APP.getPreferenceMode());
        ls.bindPrefs(sp);
        String storedName = sp.getString("LayoutName", "@string/custom");
        // The stored name, or "@string/custom" when absent, is passed to APP.getString with itself
        // as the second argument.
        ls.layoutName = APP.getString(storedName, storedName);
        ls.layoutThumb = sp.getString("LayoutThumb", null);
        ls.showSysBar = sp.getBoolean("ShowSysBar", false);
        ls.showInfoBar = sp.getBoolean("ShowInfoBar", true);
        // Both fields read the same "InfoBarHEIGHT" key, so they differ only when the key is
        // absent: infoBarHeight then gets 0.3140 and infoBarHeightDefault gets MARGIN_DEFAULT_A
        // (0.15).
        ls.infoBarHeight = sp.getFloat("InfoBarHEIGHT", 0.3140f);
        ls.infoBarHeightDefault = sp.getFloat("InfoBarHEIGHT", MARGIN_DEFAULT_A);

        // Each mode reads its own key suffix, so one file holds settings for all three modes side
        // by side. Only MODE_ONE's padding defaults depend on screen size; the other modes use a
        // fixed 0.1. Margin top and bottom default to 0 in every mode, and realBookScroll defaults
        // to true except in scroll mode.
        switch (mode) {
            case MODE_TWO:
                ls.realBookScroll = sp.getBoolean("RealBookTwo", true);
                ls.paddingLeft = sp.getFloat("PaddingLTwo", 0.1f);
                ls.paddingRight = sp.getFloat("PaddingRTwo", 0.1f);
                ls.paddingTop = sp.getFloat("PaddingTTwo", 0.1f);
                ls.paddingBottom = sp.getFloat("PaddingBTwo", 0.1f);
                ls.marginLeft = sp.getFloat("MarginLTwo", 0.1f);
                ls.marginRight = sp.getFloat("MarginRTwo", 0.1f);
                ls.marginTop = sp.getFloat("MarginTTwo", 0);
                ls.marginBottom = sp.getFloat("MarginBTwo", 0);
                break;
            case MODE_SCROLL:
                ls.realBookScroll = sp.getBoolean("RealBookScroll", false);
                ls.paddingLeft = sp.getFloat("PaddingLScroll", 0.1f);
                ls.paddingRight = sp.getFloat("PaddingRScroll", 0.1f);
                ls.paddingTop = sp.getFloat("PaddingTScroll", 0.1f);
                ls.paddingBottom = sp.getFloat("PaddingBScroll", 0.1f);
                ls.marginLeft = sp.getFloat("MarginLScroll", 0.1f);
                ls.marginRight = sp.getFloat("MarginRScroll", 0.1f);
                ls.marginTop = sp.getFloat("MarginTScroll", 0);
                ls.marginBottom = sp.getFloat("MarginBScroll", 0);
                break;
            case MODE_ONE:
                ls.realBookScroll = sp.getBoolean("RealBookOne", true);
                ls.paddingLeft = sp.getFloat("PaddingLOne", PADDING_ONE_H);
                ls.paddingRight = sp.getFloat("PaddingROne", PADDING_ONE_H);
                ls.paddingTop = sp.getFloat("PaddingTOne", PADDING_ONE_V);
                ls.paddingBottom = sp.getFloat("PaddingBOne", PADDING_ONE_V);
                ls.marginLeft = sp.getFloat("MarginLOne", 0.1f);
                ls.marginRight = sp.getFloat("MarginROne", 0.1f);
                ls.marginTop = sp.getFloat("MarginTOne", 0);
                ls.marginBottom = sp.getFloat("MarginBOne", 0);
                break;
        }

        return ls;
    }

    private void bindPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Sets both horizontal sides to one value and persists it under the left and right keys of all
     * three modes, so switching modes keeps the same side padding. Only this instance's fields
     * change in memory.
     */
    public void setPaddingLeftAll(float left) {
        paddingLeft = left;
        paddingRight = left;
        Util.setSetting(prefs, "PaddingLOne", left);
        Util.setSetting(prefs, "PaddingROne", left);
        Util.setSetting(prefs, "PaddingLTwo", left);
        Util.setSetting(prefs, "PaddingRTwo", left);
        Util.setSetting(prefs, "PaddingLScroll", left);
        Util.setSetting(prefs, "PaddingRScroll", left);
    }

    /**
     * Works like setPaddingLeftAll on the vertical axis: top and bottom take the one value in
     * memory and in all six stored keys.
     */
    public void setPaddingTopAll(float top) {
        paddingTop = top;
        paddingBottom = top;
        Util.setSetting(prefs, "PaddingTOne", top);
        Util.setSetting(prefs, "PaddingBOne", top);
        Util.setSetting(prefs, "PaddingTTwo", top);
        Util.setSetting(prefs, "PaddingBTwo", top);
        Util.setSetting(prefs, "PaddingTScroll", top);
        Util.setSetting(prefs, "PaddingBScroll", top);
    }
}
