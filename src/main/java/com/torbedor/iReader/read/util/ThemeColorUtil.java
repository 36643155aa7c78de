/*
 * Colours reader views and builds drawables for them. Two static fields, currentTextColor and
 * currentBgColor, hold the active colours. Most apply and tint methods act only when the field
 * they check is not colorNone, so after resetColors they leave views untouched. Colour changes go
 * through withAlpha, which scales only the alpha channel. Theme lookups read mUseTheme from
 * ConfigMgr's read config. Drawables are built new on each call, and the tint methods call
 * mutate() before setting a colour filter.
 */
package com.torbedor.iReader.read.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;

public class ThemeColorUtil {
    //ARGB  currentTextColor
    public static int currentTextColor = 0;
    public static int currentBgColor = 0;

    /**
     * Fully transparent zero, used both as the "unset" marker for the current colours and as the
     * empty fill of outline drawables.
     */
    public final static int colorNone = 0x00000000;
    public final static int colorGrayA = 0xff8b572a;
    public final static int colorGrayB = 0xffbababd;
    public final static int colorGrayC = 0xffc9a482;
    public final static int colorGrayD = 0xff8b572a;
    public final static int colorBgYejian7 = 0xF5181922;
    public final static int colorTextDark = 0xff653c61;
    public final static int colorBg1 = 0xff3a3130;
    public final static int colorPager = 0xffefd6c0;
    public final static int colorBgHuyan = 0xffcce8cf;
    public final static int colorBg2 = 0xfff5f4f0;
    public final static int colorBlackLight = 0xff788593;
    public final static int colorBg3 = 0xff022535;

    /**
     * Multiplies the existing alpha and keeps RGB: 0xff8b572a at 0.5 gives alpha (int)(255 * 0.5)
     * = 127, so 0x7f8b572a; 0xF5181922 at 0.5 gives (int)122.5 = 122.
     */
    public static int withAlpha(int color, float percentAlpha) {
        return Color.argb((int) (Color.alpha(color) * percentAlpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void applyTextThemeColor(TextView view) {
        if (currentTextColor != colorNone && view != null) {
            view.setTextColor(currentTextColor);
        }
    }

    /**
     * Unlike applyTextThemeColor this always sets a colour: the caller's colour when no theme
     * colour is set, otherwise currentTextColor, both at the given alpha; view must not be null.
     */
    public static void applyTextColorWithAlpha(TextView view, int color, float percentAlpha) {
        if (currentTextColor == colorNone) {
            view.setTextColor(withAlpha(color, percentAlpha));
        } else {
            view.setTextColor(withAlpha(currentTextColor, percentAlpha));
        }
    }

    public static void applyTextBackground(TextView view, boolean selected) {
        if (view == null) return;
        // A selected view gets a 1dp theme-gray outline with a 14dp radius over a transparent
        // fill; an unselected view keeps its current background.
        if (selected) {
            Drawable drawable = createStrokedRoundDrawable(colorNone, getThemeGray(), Util.dipToPixel2(1), Util.dipToPixel2(14));
            view.setBackground(drawable);
        }
        applyTextThemeColor(view);
    }

    /**
     * Does not check currentTextColor; the colour always comes from getThemeColorWithAlpha.
     */
    public static void applyTextAlpha(TextView view, float percentAlpha) {
        if (view == null) return;
        view.setTextColor(getThemeColorWithAlpha(percentAlpha));
    }

    public static Drawable createStrokedRoundDrawable(int bgColor, int borderColor, int strokeWidth, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bgColor);
        drawable.setStroke(strokeWidth, borderColor);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    public static int getThemeTextColor() {
        // getDefaultTextColorFor returns the same fixed colour for any theme id, so the result
        // does not change with mUseTheme; getThemeAccentColor works the same way.
        final String theme = ConfigMgr.getInstance().getReadConfig().mUseTheme;
        return getDefaultTextColorFor(theme);
    }

    public static int getDefaultTextColorFor(String themeId) {
        return 0xfff7f7f7;
    }

    public static int getThemeAccentColor() {
        final String theme = ConfigMgr.getInstance().getReadConfig().mUseTheme;
        return getDefaultAccentColor(theme);
    }

    public static int getDefaultAccentColor(String themeId) {
        return 0xffe9dcc5;
    }

    /**
     * Theme ids are matched exactly; null or an unknown id falls back to the read_menu_bg colour
     * resource.
     */
    public static int getThemeColor(String theme) {
        if ("theme_pager".equals(theme)) {
            return colorPager;
        }
        if ("theme_bg2".equals(theme)) {
            return colorBg2;
        }
        if ("theme_bg1".equals(theme)) {
            return colorBg1;
        }
        if ("theme_bg_huyan".equals(theme)) {
            return colorBgHuyan;
        }
        if ("theme_bg_yejian7".equals(theme)) {
            return colorBgYejian7;
        }
        if ("theme_bg3".equals(theme)) {
            return colorBg3;
        }
        return APP.getResources().getColor(R.color.read_menu_bg);
    }

    public static int getThemeColorWithAlpha(float percentAlpha) {
        final String theme = ConfigMgr.getInstance().getReadConfig().mUseTheme;
        return getGrayWithAlpha(theme, percentAlpha);
    }

    /**
     * The result depends only on percentAlpha: the fixed 0xff6b6b6b is scaled, so getThemeGray
     * (alpha 1) returns 0xff6b6b6b.
     */
    public static int getGrayWithAlpha(String themeId, float percentAlpha) {
        int color = 0xff6b6b6b;
        return withAlpha(color, percentAlpha);
    }

    public static int getThemeGray() {
        return getThemeColorWithAlpha(1f);
    }

    /**
     * Builds a two-state background: checked uses a fixed semi-transparent fill, and every other
     * state uses the theme accent colour, both with an 8dp transparent stroke and a 36dp radius.
     */
    public static Drawable createCheckedStateDrawable(Context context) {
        StateListDrawable selector = new StateListDrawable();
        GradientDrawable checkedDrawable = new GradientDrawable();
        int checkedBorderWidth = Util.dipToPixel2(8);
        int cornerRadius = Util.dipToPixel2(36);
        int checkedWidth = Util.dipToPixel2(34);
        int checkedHeight = Util.dipToPixel2(14);
        checkedDrawable.setColor(0xa6ff6f2d);
        checkedDrawable.setStroke(checkedBorderWidth, context.getResources().getColor(com.alimm.tanx.ui.R.color.transparent));
        checkedDrawable.setSize(checkedWidth, checkedHeight);
        checkedDrawable.setShape(GradientDrawable.RECTANGLE);
        checkedDrawable.setCornerRadius(cornerRadius);

        GradientDrawable uncheckedDrawable = new GradientDrawable();
        uncheckedDrawable.setColor(getThemeAccentColor());
        uncheckedDrawable.setStroke(checkedBorderWidth, context.getResources().getColor(com.alimm.tanx.ui.R.color.transparent));
        uncheckedDrawable.setShape(GradientDrawable.RECTANGLE);
        uncheckedDrawable.setCornerRadius(cornerRadius);
        uncheckedDrawable.setSize(checkedWidth, checkedHeight);
        uncheckedDrawable.setBounds(0, 0, cornerRadius, checkedHeight);

        selector.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        // StateListDrawable uses the first entry whose states match, so the empty catch-all set
        // must come after the checked entry or it would always win.
        selector.addState(new int[]{}, uncheckedDrawable);
        return selector;
    }

    public static Drawable createThumbDrawable(Context context) {
        return createSeekbarDrawable(context, Util.dipToPixel2(20));
    }

    /**
     * Both states share bgColor and cornerRadius; only the border colour and width differ between
     * selected and normal.
     */
    public static Drawable createSelectableRoundDrawable(int bgColor, int stateColor, int normalColor,
                                                         int strokeWidthState, int strokeWidthNormal, float cornerRadius) {
        GradientDrawable selectedState = new GradientDrawable();
        selectedState.setColor(bgColor);
        selectedState.setStroke(strokeWidthState, stateColor);
        selectedState.setCornerRadius(cornerRadius);

        GradientDrawable normalState = new GradientDrawable();
        normalState.setColor(bgColor);
        normalState.setStroke(strokeWidthNormal, normalColor);
        normalState.setCornerRadius(cornerRadius);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, selectedState);
        drawable.addState(new int[]{}, normalState);
        return drawable;
    }

    public static void applyBackgroundAlpha(View view, float percentAlpha) {
        if (currentBgColor != colorNone && view != null) {
            view.setBackgroundColor(withAlpha(currentBgColor, percentAlpha));
        }
    }

    /**
     * Tints regardless of currentTextColor, unlike tintImageWithTheme; mutate keeps the change
     * from reaching other users of the same drawable state.
     */
    public static void tintImageView(ImageView imageView, int color) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        tintDrawable(drawable, color);
    }

    public static void applyBackgroundRoundDrawable(View view, int color) {
        if (currentTextColor != colorNone && view != null) {
            // Acts only when currentTextColor is set, although the outline uses the color
            // argument; the stroke width 2 is in pixels, while the radius comes from the dp_16
            // dimension.
            Drawable drawable = createStrokedRoundDrawable(colorNone, color, 2, APP.getResources().getDimensionPixelSize(R.dimen.dp_16));
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void tintImageWithTheme(ImageView imageView) {
        if (currentTextColor != colorNone && imageView != null) {
            Drawable drawable = imageView.getDrawable();
            tintDrawableWithTheme(drawable);
        }
    }

    /**
     * Returns the input unchanged when no theme colour is set or drawable is null; SRC_IN replaces
     * the colour but keeps the drawable's alpha shape.
     */
    public static Drawable tintDrawableWithTheme(Drawable drawable) {
        if (currentTextColor != colorNone && drawable != null) {
            Drawable mutated = drawable.mutate();
            mutated.setColorFilter(currentTextColor, PorterDuff.Mode.SRC_IN);
            drawable = mutated;
        }
        return drawable;
    }

    public static void applyDrawableAlpha(Drawable drawable, float percentAlpha) {
        if (currentTextColor != colorNone && drawable != null) {
            // SRC_ATOP draws the colour over the drawable's opaque pixels, unlike the SRC_IN used
            // by the tint methods.
            drawable.mutate().setColorFilter(withAlpha(currentTextColor, percentAlpha), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void resetColors() {
        currentTextColor = colorNone;
        currentBgColor = colorNone;
    }

    public static void applyImageAlpha(ImageView imageView, float percentAlpha) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        applyDrawableAlpha(drawable, percentAlpha);
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // Null input gives null; otherwise the mutated drawable is returned, which callers should
        // use.
        if (drawable == null) return null;
        Drawable mutated = drawable.mutate();
        mutated.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return mutated;
    }

    public static void applySelectedBackground(View view) {
        if (currentTextColor != colorNone && view != null) {
            // The selected border uses the accent colour resource and the
            // shape_selected_stroke_width dimension; the normal border is currentTextColor at 25%
            // alpha and 2px wide.
            Drawable drawable = createSelectableRoundDrawable(colorNone,
                    APP.getResources().getColor(R.color.color_common_text_accent),
                    withAlpha(currentTextColor, 0.25f),
                    APP.getResources().getDimensionPixelSize(R.dimen.shape_selected_stroke_width),
                    2,
                    APP.getResources().getDimensionPixelSize(R.dimen.dp_16));
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * size is in pixels and is used for both the background oval and the thumb oval; both colours
     * come from ReadMenuAdapter.
     */
    public static Drawable createSeekbarDrawable(Context context, int size) {
        StateListDrawable drawable = new StateListDrawable();
        int bgColor = ReadMenuAdapter.getReadSettingSeekbarBgColor();
        int thumbColor = ReadMenuAdapter.getReadSettingSeekbarThumbColor();
        int borderWidth = Util.dipToPixel2(1);

        GradientDrawable bg = new GradientDrawable();
        bg.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        bg.setBounds(0, 0, size, size);
        bg.setColor(bgColor);
        bg.setSize(size, size);
        bg.setShape(GradientDrawable.OVAL);

        GradientDrawable thumb = new GradientDrawable();
        thumb.setColor(thumbColor);
        thumb.setShape(GradientDrawable.OVAL);
        // The thumb is shifted by the 1dp border on both axes; for example, a 3px border and a
        // 60px size give bounds (3, 3, 63, 63).
        thumb.setBounds(borderWidth, borderWidth, size + borderWidth, size + borderWidth);
        thumb.setSize(size, size);

        LayerDrawable checked = new LayerDrawable(new Drawable[]{bg, thumb});
        LayerDrawable unchecked = new LayerDrawable(new Drawable[]{bg, thumb});

        drawable.addState(new int[]{android.R.attr.state_checked}, checked);
        drawable.addState(new int[]{}, unchecked);
        return drawable;
    }

    /**
     * Sets the background only when currentBgColor is set, at full stored alpha.
     */
    public static void applyBackgroundCurrentColor(View view) {
        if (currentBgColor != colorNone && view != null) {
            view.setBackgroundColor(currentBgColor);
        }
    }
}
