/*
 * Holds only compile-time constants: page-mode and page-count numbers, font and line-space step
 * values, and the string keys that name theme, layout and background settings. Several constants
 * share a value with another, such as the *_ALT keys matching the keys above and
 * PAGE_COUNT_TEN_ALT matching PAGE_COUNT_TEN. Code comparing by value therefore cannot tell which
 * of such a pair was used.
 */
package com.torbedor.iReader.read.Config;

/**
 * 阅读主题相关的 key 与参数常量。
 */
public class ThemeConstants {

    /**
     * These page-mode numbers are 1 and 3, while LayoutStyleConfig.load uses its own MODE_ONE = 0
     * and MODE_SCROLL = 3, so the two sets are not interchangeable.
     */
    public static final int PAGE_MODE_ONE = 1;
    public static final int PAGE_MODE_THREE = 3;


    public static final int MAX_PERCENT = 100;

    public static final int PAGE_COUNT_TEN = 10;
    public static final int PAGE_COUNT_TEN_ALT = 10;

    /**
     * The font step limits span 4 to 12; the line-space step of 15 is a separate value on its own
     * scale.
     */
    public static final int DEFAULT_FONT_STEP_MIN = 4;
    public static final int DEFAULT_FONT_STEP_MAX = 12;
    public static final int DEFAULT_LINE_SPACE_STEP = 15;

    // 系统默认主题
    public static final String DEFAULT_THEME_KEY = "theme_default";

    // 护眼模式
    public static final String BG_EYE_CARE_KEY = "theme_bg_huyan";

    // VIP 主题
    public static final String VIP_MALE_THEME_KEY = "theme_vip_male";
    public static final String VIP_FEMALE_THEME_KEY = "theme_vip_female";

    // 翻页与排版相关键
    public static final String PAGER_THEME_KEY = "theme_pager";
    public static final String LAYOUT_PAD70_KEY = "theme_layout_pad70_chuban";
    public static final String LAYOUT_PHONE35_KEY = "theme_layout_phone35_chuban";
    public static final String LAYOUT_PAD100_KEY = "theme_layout_pad100_chuban";
    // 背景相关键
    public static final String BG_KEY_1 = "theme_bg1";
    public static final String BG_KEY_2 = "theme_bg2";
    public static final String BG_KEY_3 = "theme_bg3";
    public static final String BG_DARK_KEY = "theme_bg_dark";
    public static final String BG_GREEN_KEY = "theme_bg_green";
    public static final String BG_YELLOW_KEY = "theme_bg_yellow";
    public static final String BG_NIGHT_SOFT_KEY = "theme_bg_yejian7";
    public static final String BG_BROWN_KEY = "theme_bg_brown";

    // 与上方取值相同的另一组键
    public static final String VIP_MALE_THEME_KEY_ALT = "theme_vip_male";
    public static final String VIP_FEMALE_THEME_KEY_ALT = "theme_vip_female";
    public static final String LAYOUT_PHONE35_KEY_ALT = "theme_layout_phone35_chuban";
    public static final String LAYOUT_PAD70_KEY_ALT = "theme_layout_pad70_chuban";
    public static final String LAYOUT_PAD100_KEY_ALT = "theme_layout_pad100_chuban";
}
