/*
 * Maps a panel id to the background drawable and the four colours of the gold UI, and splits URL
 * query strings into ordered key/value maps. The five lookup maps hold the same eleven keys and
 * are filled once, when the class initialises. Each getter returns its own fixed default when the
 * id is null, empty or not a key.
 */
package com.torbedor.iReader.task.gold;

import android.graphics.Color;
import android.text.TextUtils;

import com.vellelor.cata.zyts.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GoldUtil {

    /**
     * Public so callers can pass the same key value to every getter below.
     */
    public static final String voiceCartoonKey = "voice_cartoon";
    /**
     * Every key except night, voice cartoon and "ff0f0715" maps to the one day drawable; ids
     * missing here get bg_gold_yellow from getBgResId.
     */
    private static final Map<String, Integer> bgResMap = new HashMap<String, Integer>() {
        {
            // 夜间模式
            put("night", R.drawable.icon_bg_gold_night);
            put(voiceCartoonKey, R.drawable.bg_gold_special);
            put("ff0f0715", R.drawable.icon_bg_gold_dark);
            int dayMode = R.drawable.icon_bg_gold_day;
            put("fff7dcc1", dayMode);
            put("ffe2f7e3", dayMode);
            put("/assets/vip_male_bg.jpg", dayMode);
            put("/assets/vip_male_bg_h.jpg", dayMode);
            put("/assets/vip_female_bg.png", dayMode);
            put("/assets/vip_female_bg_h.png", dayMode);
            // 白背景
            put("fffefefe", dayMode);
            put("/assets/paper.jpg", dayMode);
        }
    };
    /**
     * Colours are stored as strings and turned into ARGB ints by Color.parseColor on each lookup.
     * A new panel id has to be added to all five maps, or the getters for the maps that lack it
     * return their defaults.
     */
    private static final Map<String, String> primaryColorMap = new HashMap<String, String>() {
        {
            // 夜间模式
            put("night", "#141414");
            put(voiceCartoonKey, "#F6D99F");

            put("ff0f0715", "#DBBD03");

            String color = "#FFDC00";
            put("fff7dcc1", color);
            put("ffe2f7e3", color);
            put("/assets/vip_male_bg.jpg", color);
            put("/assets/vip_male_bg_h.jpg", color);
            put("/assets/vip_female_bg.png", color);
            put("/assets/vip_female_bg_h.png", color);
            // 白背景
            put("fffefefe", color);
            put("/assets/paper.jpg", color);
        }
    };
    private static final Map<String, String> secondaryColorMap = new HashMap<String, String>() {
        {
            // 夜间模式
            put("night", "#1E1E1E");
            put(voiceCartoonKey, "#EBB25B");

            put("ff0f0715", "#DB8103");

            String color = "#FF9600";
            put("fff7dcc1", color);
            put("ffe2f7e3", color);
            put("/assets/vip_male_bg.jpg", color);
            put("/assets/vip_male_bg_h.jpg", color);
            put("/assets/vip_female_bg.png", color);
            put("/assets/vip_female_bg_h.png", color);
            // 白背景
            put("fffefefe", color);
            put("/assets/paper.jpg", color);
        }
    };
    private static final Map<String, String> tertiaryColorMap = new HashMap<String, String>() {
        {
            // 夜间模式
            put("night", "#001926");
            put(voiceCartoonKey, "#F6D99F");

            put("ff0f0715", "#593B0E");

            // Here the dark key and the day keys share #593B0E, unlike in the primary and
            // secondary maps.
            String color = "#593B0E";
            put("fff7dcc1", color);
            put("ffe2f7e3", color);
            put("/assets/vip_male_bg.jpg", color);
            put("/assets/vip_male_bg_h.jpg", color);
            put("/assets/vip_female_bg.png", color);
            put("/assets/vip_female_bg_h.png", color);
            // 白背景
            put("fffefefe", color);
            put("/assets/paper.jpg", color);
        }
    };
    private static final Map<String, String> borderColorMap = new HashMap<String, String>() {
        {
            // 夜间模式
            put("night", "#40545C");
            put(voiceCartoonKey, "#F6D99F");

            put("ff0f0715", "#593B0E");

            String color = "#593B0E";
            put("fff7dcc1", color);
            put("ffe2f7e3", color);
            put("/assets/vip_male_bg.jpg", color);
            put("/assets/vip_male_bg_h.jpg", color);
            put("/assets/vip_female_bg.png", color);
            put("/assets/vip_female_bg_h.png", color);
            // 白背景
            put("fffefefe", color);
            put("/assets/paper.jpg", color);
        }
    };

    /**
     * The empty check sends null and "" straight to the bg_gold_yellow default, with no map
     * lookup.
     */
    public static int getBgResId(String panelId) {
        int id = R.drawable.bg_gold_yellow;
        if (!TextUtils.isEmpty(panelId) && bgResMap.containsKey(panelId)) {
            id = bgResMap.get(panelId);
        }
        return id;
    }
    /**
     * Example: "night" parses #40545C to 0xFF40545C. An unmapped id gets #4D3108, which is also
     * getTertiaryColor's default.
     */
    public static int getBorderColor(String panelId) {
        int color = Color.parseColor("#4D3108");
        if (!TextUtils.isEmpty(panelId) && borderColorMap.containsKey(panelId)) {
            color = Color.parseColor(borderColorMap.get(panelId));
        }
        return color;
    }

    /**
     * Returns an empty map for null or empty input, never null. Pairs keep the order in which they
     * first appear.
     */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> perms = new LinkedHashMap<>();
        // 空值直接返回空表
        if (TextUtils.isEmpty(query)) {
            return perms;
        }

        try {
            int qIndex = -1;
            if (query != null && query.length() > 0) {
                String[] params = query.split("&");
                for (String param : params) {
                    qIndex = param.indexOf("=");
                    // Needs '=' after at least one key character and before the last character, so
                    // "a=1&=2&b=&c" yields only {a=1}. Only the first '=' splits, so "k=x=y" gives
                    // k -> "x=y".
                    if (qIndex > 0 && qIndex < param.length() - 1) {
                        // Decoding turns '+' into a space and %XX escapes into UTF-8 characters. A
                        // malformed escape throws IllegalArgumentException, which the catch below
                        // does not handle.
                        String key = URLDecoder.decode(param.substring(0, qIndex), "UTF-8");
                        String value = URLDecoder.decode(param.substring(qIndex + 1), "UTF-8");
                        // A repeated key overwrites the earlier value but keeps its first position
                        // in the LinkedHashMap.
                        perms.put(key, value);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
        }
        // If decoding throws UnsupportedEncodingException, the pairs parsed before it are still
        // returned.
        return perms;
    }
    /**
     * Unmapped ids get #E6CD9A. Example: "voice_cartoon" gives #EBB25B and "fffefefe" gives
     * #FF9600.
     */
    public static int getSecondaryColor(String panelId) {
        int color = Color.parseColor("#E6CD9A");
        if (!TextUtils.isEmpty(panelId) && secondaryColorMap.containsKey(panelId)) {
            color = Color.parseColor(secondaryColorMap.get(panelId));
        }
        return color;
    }

    /**
     * Unmapped ids get #CF9753. All the day keys share #FFDC00, while "ff0f0715" gives #DBBD03.
     */
    public static int getPrimaryColor(String panelId) {
        int color = Color.parseColor("#CF9753");
        if (!TextUtils.isEmpty(panelId) && primaryColorMap.containsKey(panelId)) {
            color = Color.parseColor(primaryColorMap.get(panelId));
        }
        return color;
    }

    /**
     * Same fallback colour as getBorderColor, and for the day keys and "ff0f0715" the same mapped
     * value too; only night and voice cartoon differ between the two maps.
     */
    public static int getTertiaryColor(String panelId) {
        int color = Color.parseColor("#4D3108");
        if (!TextUtils.isEmpty(panelId) && tertiaryColorMap.containsKey(panelId)) {
            color = Color.parseColor(tertiaryColorMap.get(panelId));
        }
        return color;
    }
}
