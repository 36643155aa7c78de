/*
 * Static lookups that return the day or night form of each menu colour or drawable by calling
 * isNight on every request. Nothing is cached, so results follow the current read config, but a
 * caller must ask again after the mode changes to get the new form. The three slider drawables are
 * built as new GradientDrawables on each call.
 */
package com.torbedor.iReader.ui.window;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

/**
 * Colours, icons and backgrounds of the reading menus (menu bar, chapter jump tip, listening
 * windows, setting sliders). Each has a day and a night form; the night form is used while night
 * reading is on or a night theme (theme_bg_yejian*) is in use, as for the page itself.
 */
public class ReadMenuAdapter {

    /**
     * Each DAY/NIGHT pair is split by pick. TEXT_DAY and TEXT_333_DAY hold the same value, so
     * getReadMenuTextColor and getReadMenuText333Color differ only at night.
     */
    private static final int TEXT_DAY = 0xFF333333;
    private static final int TEXT_NIGHT = 0xFFAAAAAA;
    private static final int TEXT_333_DAY = 0xFF333333;
    private static final int TEXT_333_NIGHT = 0xFF8A8A8A;
    private static final int TEXT_RED_DAY = 0xFFE8554D;
    private static final int TEXT_RED_NIGHT = 0xFF8C3A35;
    /**
     * One pair serves both the top tool bar and the navigation bar getters, so the two bars always
     * share a colour.
     */
    private static final int BAR_BG_DAY = 0xFFFFFFFF;
    private static final int BAR_BG_NIGHT = 0xFF1C1C1E;
    private static final int DIVIDER_DAY = 0x1A000000;
    private static final int DIVIDER_NIGHT = 0x1AFFFFFF;
    private static final int ADDED_DAY = 0xFFBBBBBB;
    private static final int ADDED_NIGHT = 0xFF555555;
    private static final int SEEK_BG_DAY = 0xFFE5E5E5;
    private static final int SEEK_BG_NIGHT = 0xFF3A3A3A;
    private static final int SEEK_THUMB_DAY = 0xFFFFFFFF;
    private static final int SEEK_THUMB_NIGHT = 0xFF8A8A8A;
    /**
     * These equal TEXT_RED_DAY and TEXT_RED_NIGHT, so a slider's filled part matches the red menu
     * text in both modes.
     */
    private static final int SEEK_PROGRESS_DAY = 0xFFE8554D;
    private static final int SEEK_PROGRESS_NIGHT = 0xFF8C3A35;

    /**
     * Only static members are used, so no instance is ever needed.
     */
    private ReadMenuAdapter() {
    }

    /** Night reading on, or a night theme in use. */
    public static boolean isNight() {
        // mUseTheme may be null, and the null check keeps startsWith from throwing. For example,
        // with night mode off and theme "theme_bg_yejian2", the method returns true; with a null
        // theme it returns true only when night mode is on.
        String theme = ConfigMgr.getInstance().getReadConfig().mUseTheme;
        return ConfigMgr.getInstance().getReadConfig().isNightMode()
                || (theme != null && theme.startsWith("theme_bg_yejian"));
    }

    private static int pick(int day, int night) {
        // Calls isNight each time, so every getter reads the read config afresh.
        return isNight() ? night : day;
    }

    public static int getReadMenuTextColor() {
        return pick(TEXT_DAY, TEXT_NIGHT);
    }

    public static int getMenuTextColor() {
        return pick(TEXT_DAY, TEXT_NIGHT);
    }

    public static int getReadMenuText333Color() {
        return pick(TEXT_333_DAY, TEXT_333_NIGHT);
    }

    public static int getReadMenuTextRedColor() {
        return pick(TEXT_RED_DAY, TEXT_RED_NIGHT);
    }

    public static int getTopToolBarBgColor() {
        return pick(BAR_BG_DAY, BAR_BG_NIGHT);
    }

    public static int getNavigationBarColor() {
        return pick(BAR_BG_DAY, BAR_BG_NIGHT);
    }

    public static int getReadJumpDividerBgColor() {
        return pick(DIVIDER_DAY, DIVIDER_NIGHT);
    }

    /** The colour of a menu entry whose action is done (added to the shelf, downloaded). */
    public static int getHadAddShelfColor() {
        return pick(ADDED_DAY, ADDED_NIGHT);
    }

    public static int getReadSettingSeekbarBgColor() {
        return pick(SEEK_BG_DAY, SEEK_BG_NIGHT);
    }

    public static int getReadSettingSeekbarThumbColor() {
        return pick(SEEK_THUMB_DAY, SEEK_THUMB_NIGHT);
    }

    public static int getMenuBackIconRes() {
        return pick(R.drawable.read_menu_back_day, R.drawable.read_menu_back_night);
    }

    public static int getMenuMoreIconRes() {
        return pick(R.drawable.read_menu_more_day, R.drawable.read_menu_more_night);
    }

    public static int getJumpRemindLayoutBgRes() {
        return pick(R.drawable.read_jump_remind_bg_day, R.drawable.read_jump_remind_bg_night);
    }

    public static int getResetBtnClickImgRes() {
        return pick(R.drawable.read_jump_reset_day, R.drawable.read_jump_reset_night);
    }

    public static int getResetBtnNotClickImgRes() {
        return pick(R.drawable.read_jump_reset_disabled_day, R.drawable.read_jump_reset_disabled_night);
    }

    public static int getReadMenuIconVipRes() {
        return pick(R.drawable.read_menu_cache_vip_day, R.drawable.read_menu_cache_vip_night);
    }

    public static int getReadMenuIconUnVipRes() {
        return pick(R.drawable.read_menu_cache_day, R.drawable.read_menu_cache_night);
    }

    public static int getTTSWindowBgRes() {
        return pick(R.drawable.read_tts_window_bg_day, R.drawable.read_tts_window_bg_night);
    }

    public static int getReadMenuTTSClockRes() {
        return pick(R.drawable.read_tts_clock_day, R.drawable.read_tts_clock_night);
    }

    public static Drawable getReadMenuSeekBarThumbDrawable() {
        GradientDrawable thumb = new GradientDrawable();
        thumb.setShape(GradientDrawable.OVAL);
        // The thumb is a 20 dp circle with a 1 dp ring in the track colour, so its edge blends
        // with the track beside it.
        int size = Util.dipToPixel2(20);
        thumb.setSize(size, size);
        thumb.setColor(getReadSettingSeekbarThumbColor());
        thumb.setStroke(Util.dipToPixel2(1), getReadSettingSeekbarBgColor());
        return thumb;
    }

    /** The track of a menu slider. */
    public static Drawable getReadMenuBgDrawable() {
        GradientDrawable track = new GradientDrawable();
        // Rounds the track's corners by 2 dp, the same radius as the filled part below, so the two
        // line up.
        track.setCornerRadius(Util.dipToPixel2(2));
        track.setColor(getReadSettingSeekbarBgColor());
        return track;
    }

    /** The filled part of a menu slider. */
    public static Drawable getReadMenuSeekBarProgressDrawable() {
        GradientDrawable progress = new GradientDrawable();
        progress.setCornerRadius(Util.dipToPixel2(2));
        // The progress colour has no getter of its own and is picked here directly.
        progress.setColor(pick(SEEK_PROGRESS_DAY, SEEK_PROGRESS_NIGHT));
        return progress;
    }
}
