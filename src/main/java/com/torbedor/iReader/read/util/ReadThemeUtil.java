/*
 * Maps a theme key to the colours used for reading, one lookup table per role (text, hint,
 * divider, overlay and so on). Each getter returns a fallback when the key is null, empty or not
 * in its table. Colour strings go through Color.parseColor to become packed ARGB ints, except the
 * status-bar getter, which returns the hex string as stored. The tables are built once when the
 * class is initialised and are only read afterwards.
 */
package com.torbedor.iReader.read.util;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ReadThemeUtil {
    public static int getHintTextColor(String name) {
        // TextUtils.isEmpty covers null, so containsKey never sees a null key. This fallback is
        // the same value as the WHITE_KEY entry.
        return !TextUtils.isEmpty(name) && hintColors.containsKey(name) ? Color.parseColor(hintColors.get(name)) : Color.parseColor("#FFCCCCCC");
    }

    public static int getHighlightColor(String name) {
        // The fallback here differs from the WHITE_KEY entry, so an unknown key and WHITE_KEY give
        // different highlights.
        return !TextUtils.isEmpty(name) && highlightColors.containsKey(name) ? Color.parseColor(highlightColors.get(name)) : Color.parseColor("#33FFFFFF");
    }

    public static int getAccentColor(String name) {
        return !TextUtils.isEmpty(name) && accentColors.containsKey(name) ? Color.parseColor(accentColors.get(name)) : Color.parseColor("#FFFF0055");
    }

    /**
     * Uses no table, only an exact match on NIGHT_KEY. Any other key, DARK_KEY included, gets the
     * second constant.
     */
    public static int getNightModeColor(String name) {
        return !TextUtils.isEmpty(name) && NIGHT_KEY.equals(name) ? -7500403 : -13421773;
    }

    public static int getTextColor(String name) {
        return !TextUtils.isEmpty(name) && textColors.containsKey(name) ? Color.parseColor(textColors.get(name)) : Color.parseColor("#FF464646");
    }

    /**
     * Returns the stored string unparsed. DARK_KEY has no entry in this table, so it falls back to
     * "#FEFEFE".
     */
    public static String getStatusBarHexColor(String name) {
        return !TextUtils.isEmpty(name) && statusBarHexColors.containsKey(name) ? statusBarHexColors.get(name) : "#FEFEFE";
    }

    public static int getDividerColor(String name) {
        return !TextUtils.isEmpty(name) && dividerColors.containsKey(name) ? Color.parseColor(dividerColors.get(name)) : Color.parseColor("#FFDBD2BC");
    }

    // Returns an RGB value without alpha; defaults to white.
    public static Integer getBackgroundColorValue(String name) {
        // The fallback 0xFFFFFF differs from the WHITE_KEY entry, 0xFEFEFE.
        return !TextUtils.isEmpty(name) && backgroundColorValues.containsKey(name)
                ? backgroundColorValues.get(name) : 0xFFFFFF;
    }

    public static int getSubTextColor(String name) {
        return !TextUtils.isEmpty(name) && subTextColors.containsKey(name) ? Color.parseColor(subTextColors.get(name)) : Color.parseColor("#FF999999");
    }

    public static int getOverlayColor(String name) {
        return !TextUtils.isEmpty(name) && overlayColors.containsKey(name) ? Color.parseColor(overlayColors.get(name)) : Color.parseColor("#0D000000");
    }

    /**
     * The keys are matched as exact, case-sensitive strings, whether they are asset paths or
     * eight-hex-digit strings. Every table except statusBarHexColors has all eleven keys.
     */
    public static final String NIGHT_KEY = "night";

    public static final String DARK_KEY = "ff0f0715";
    public static final String FEMALE_BG_KEY = "/assets/vip_female_bg.png";
    public static final String LIGHT_KEY = "ffe2f7e3";
    public static final String WHITE_KEY = "fffefefe";
    public static final String PAPER_BG_KEY = "/assets/paper.jpg";
    public static final String FEMALE_BG_HIGH_KEY = "/assets/vip_female_bg_h.png";
    public static final String MALE_BG_HIGH_KEY = "/assets/vip_male_bg_h.jpg";
    public static final String BEIGE_KEY = "ffddd9c4";
    public static final String CREAM_KEY = "fff7dcc1";
    public static final String MALE_BG_KEY = "/assets/vip_male_bg.jpg";


    /**
     * Values use Color.parseColor's #AARRGGBB form. For example, "#0D000000" has alpha 0x0D =
     * 13/255, about 5% black. The entries for NIGHT_KEY and DARK_KEY use white at the same low
     * alpha instead.
     */
    private static final Map<String, String> overlayColors = new HashMap<String, String>() {{
        put(NIGHT_KEY, "#12FFFFFF");
        put(DARK_KEY, "#12FFFFFF");
        put(CREAM_KEY, "#0D000000");
        put(BEIGE_KEY, "#0D000000");
        put(MALE_BG_KEY, "#0D000000");
        put(MALE_BG_HIGH_KEY, "#0D000000");
        put(FEMALE_BG_KEY, "#0D000000");
        put(FEMALE_BG_HIGH_KEY, "#0D000000");
        put(LIGHT_KEY, "#0D000000");
        put(WHITE_KEY, "#0D000000");
        put(PAPER_BG_KEY, "#0D000000");
    }};


    /**
     * WHITE_KEY is the only entry here that is fully opaque (alpha FF). All the others are
     * translucent white.
     */
    private static final Map<String, String> highlightColors = new HashMap<String, String>() {{
        put(NIGHT_KEY, "#0DFFFFFF");
        put(DARK_KEY, "#0DFFFFFF");
        put(CREAM_KEY, "#33FFFFFF");
        put(BEIGE_KEY, "#33FFFFFF");
        put(MALE_BG_KEY, "#66FFFFFF");
        put(MALE_BG_HIGH_KEY, "#66FFFFFF");
        put(FEMALE_BG_KEY, "#4DFFFFFF");
        put(FEMALE_BG_HIGH_KEY, "#4DFFFFFF");
        put(LIGHT_KEY, "#4DFFFFFF");
        put(WHITE_KEY, "#FFEFEFEF");
        put(PAPER_BG_KEY, "#33FFFFFF");
    }};

    /**
     * In this table and the ones below it, NIGHT_KEY and DARK_KEY share a value, and so do each
     * background key and its _HIGH_KEY twin. Editing only one entry of a pair makes the pair
     * diverge.
     */
    private static final Map<String, String> textColors = new HashMap<String, String>() {{
        put(NIGHT_KEY, "#FF333333");
        put(DARK_KEY, "#FF333333");
        put(CREAM_KEY, "#FF4D423C");
        put(BEIGE_KEY, "#FF4D423C");
        put(MALE_BG_KEY, "#FF4C5357");
        put(MALE_BG_HIGH_KEY, "#FF4C5357");
        put(FEMALE_BG_KEY, "#FF574C4C");
        put(FEMALE_BG_HIGH_KEY, "#FF574C4C");
        put(LIGHT_KEY, "#FF4F574C");
        put(WHITE_KEY, "#FF464646");
        put(PAPER_BG_KEY, "#FF4D423C");
    }};

    /**
     * Every key except NIGHT_KEY and DARK_KEY maps to the same value as the getter's fallback.
     */
    private static final Map<String, String> accentColors = new HashMap<String, String>() {{
        put(NIGHT_KEY, "#FF660022");
        put(DARK_KEY, "#FF660022");
        put(CREAM_KEY, "#FFFF0055");
        put(BEIGE_KEY, "#FFFF0055");
        put(MALE_BG_KEY, "#FFFF0055");
        put(MALE_BG_HIGH_KEY, "#FFFF0055");
        put(FEMALE_BG_KEY, "#FFFF0055");
        put(FEMALE_BG_HIGH_KEY, "#FFFF0055");
        put(LIGHT_KEY, "#FFFF0055");
        put(WHITE_KEY, "#FFFF0055");
        put(PAPER_BG_KEY, "#FFFF0055");
    }};

    private static final Map<String, String> subTextColors = new HashMap<String, String>() {{
        put(NIGHT_KEY, "#FF222222");
        put(DARK_KEY, "#FF222222");
        put(CREAM_KEY, "#FF8C817B");
        put(BEIGE_KEY, "#FF8C817B");
        put(MALE_BG_KEY, "#FF869299");
        put(MALE_BG_HIGH_KEY, "#FF869299");
        put(FEMALE_BG_KEY, "#FF998686");
        put(FEMALE_BG_HIGH_KEY, "#FF998686");
        put(LIGHT_KEY, "#FF8B9986");
        put(WHITE_KEY, "#FF999999");
        put(PAPER_BG_KEY, "#FF8C817B");
    }};

    private static final Map<String, String> dividerColors = new HashMap<String, String>() {{
        put(NIGHT_KEY, "#FF222222");
        put(DARK_KEY, "#FF222222");
        put(CREAM_KEY, "#FFAD9A87");
        put(BEIGE_KEY, "#FFAD9A87");
        put(MALE_BG_KEY, "#FFABC2CC");
        put(MALE_BG_HIGH_KEY, "#FFABC2CC");
        put(FEMALE_BG_KEY, "#FFE6C1C6");
        put(FEMALE_BG_HIGH_KEY, "#FFE6C1C6");
        put(LIGHT_KEY, "#FFB6D9B8");
        put(WHITE_KEY, "#FFDBD2BC");
        put(PAPER_BG_KEY, "#FFAD9A87");
    }};

    /**
     * Unlike the other tables, CREAM_KEY and BEIGE_KEY differ here, and PAPER_BG_KEY does not
     * follow CREAM_KEY.
     */
    private static final Map<String, String> hintColors = new HashMap<String, String>() {{
        put(NIGHT_KEY, "#FF8D8D8D");
        put(DARK_KEY, "#FF8D8D8D");
        put(CREAM_KEY, "#FF7C6C63");
        put(BEIGE_KEY, "#FFBBB69B");
        put(MALE_BG_KEY, "#FF799AAE");
        put(MALE_BG_HIGH_KEY, "#FF799AAE");
        put(FEMALE_BG_KEY, "#FFA78585");
        put(FEMALE_BG_HIGH_KEY, "#FFA78585");
        put(LIGHT_KEY, "#FF879C7F");
        put(WHITE_KEY, "#FFCCCCCC");
        put(PAPER_BG_KEY, "#FF999999");
    }};

    /**
     * Values are plain 0xRRGGBB with no alpha byte. DARK_KEY stores Color.TRANSPARENT, which is 0,
     * so a caller cannot tell it apart from black by value alone.
     */
    private static final Map<String, Integer> backgroundColorValues = new HashMap<String, Integer>() {{
        put(NIGHT_KEY, 0x0E0E0E);
        put(DARK_KEY, Color.TRANSPARENT);
        put(CREAM_KEY, 0xF7DCC1);
        put(BEIGE_KEY, 0xDDD9C4);
        put(MALE_BG_KEY, 0xB8CFE1);
        put(MALE_BG_HIGH_KEY, 0xB8CFE1);
        put(FEMALE_BG_KEY, 0xFFDCE1);
        put(FEMALE_BG_HIGH_KEY, 0xFFDCE1);
        put(LIGHT_KEY, 0xE2F7E3);
        put(WHITE_KEY, 0xFEFEFE);
        put(PAPER_BG_KEY, 0xD5C6A7);
    }};

    /**
     * These path literals are the same strings as the MALE_BG_KEY, MALE_BG_HIGH_KEY,
     * FEMALE_BG_KEY, FEMALE_BG_HIGH_KEY and PAPER_BG_KEY constants, so lookups by those constants
     * match. Changing a constant without changing its literal here would break that match.
     */
    private static final Map<String, String> statusBarHexColors = new HashMap<String, String>() {{
        put(NIGHT_KEY, "#0E0E0E");
        put(WHITE_KEY, "#FEFEFE");
        put(LIGHT_KEY, "#E1F6E3");
        put("/assets/vip_male_bg.jpg", "#E0F2FF");
        put("/assets/vip_male_bg_h.jpg", "#E0F2FF");
        put("/assets/vip_female_bg.png", "#FFDBE3");
        put("/assets/vip_female_bg_h.png", "#FFDBE3");
        put("/assets/paper.jpg", "#DACAA9");
        put(CREAM_KEY, "#FDD9C1");
        put(BEIGE_KEY, "#DDD9C4");
    }};

}
