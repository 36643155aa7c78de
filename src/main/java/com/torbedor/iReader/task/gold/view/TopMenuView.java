/*
 * Shows a small rounded-rectangle menu button holding either a text label or an icon, both centred
 * in the same frame. Only one of them is visible at a time, and the label falls back to "菜单" when
 * no title is given. Text color, icon tint and background each come from a day/night pair, chosen
 * by the night-mode setting read each time the theme is applied.
 */
package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

public class TopMenuView extends FrameLayout {
    private TextView label;
    private ImageView icon;
    private boolean nightMode;
    /**
     * Both text colors come from app resources at construction and can be replaced through
     * setThemeColors.
     */
    private int dayTextColor = APP.getResources().getColor(R.color.color_BF333333);
    private int nightTextColor = APP.getResources().getColor(R.color.color_BF8D8D8D);
    private GradientDrawable dayBackground;
    private GradientDrawable nightBackground;

    public TopMenuView(@NonNull Context context) {
        this(context, null);
    }

    public TopMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        nightMode = PluginRely.getEnableNight();
        label = new TextView(context);
        label.setText("菜单");
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        label.setGravity(Gravity.CENTER);
        // The label has a fixed 36×20dp size while the icon wraps its content. Both are centred
        // and overlap, so visibility alone decides which one shows.
        label.setLayoutParams(new FrameLayout.LayoutParams(Util.dipToPixel2(36), Util.dipToPixel2(20)));
        ((LayoutParams) label.getLayoutParams()).gravity = Gravity.CENTER;
        addView(label);
        icon = new ImageView(context);
        icon.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        icon.setImageResource(R.drawable.book_browser_top_menu);
        ((FrameLayout.LayoutParams) icon.getLayoutParams()).gravity = Gravity.CENTER;
        addView(icon);
        // The backgrounds must exist before refreshTheme runs, since applyTheme installs one of
        // them.
        createBackgrounds(0x0D333333, APP.getResources().getColor(R.color.color_1B1B1B));
        setShowIcon(false);
        refreshTheme("");
    }

    /**
     * Night mode is read again on every call instead of kept from initView, so each call follows
     * the current setting. The icon is tinted with the same color as the text.
     */
    private void applyTheme(){
        nightMode = PluginRely.getEnableNight();
        setBackground(nightMode ? nightBackground : dayBackground);
        label.setTextColor(nightMode ? nightTextColor : dayTextColor);
        icon.setColorFilter(nightMode ? nightTextColor : dayTextColor);
        invalidate();
    }

    /**
     * Both drawables are replaced rather than recoloured, with the same 10dp corner radius.
     */
    private void createBackgrounds(int dayColor, int nightColor) {
        dayBackground = new GradientDrawable();
        dayBackground.setCornerRadius(Util.dipToPixel2(10));
        dayBackground.setColor(dayColor);
        nightBackground = new GradientDrawable();
        nightBackground.setCornerRadius(Util.dipToPixel2(10));
        nightBackground.setColor(nightColor);
    }

    public String getText(){
        // Returns "" while the icon is shown, because setTitle and setShowIcon clear the label in
        // that case.
        return label != null ? label.getText().toString().trim() : "";
    }

    public void setThemeColors(int dayTextColor, int nightTextColor, int dayBackgroundColor, int nightBackgroundColor) {
        this.dayTextColor = dayTextColor;
        this.nightTextColor = nightTextColor;
        createBackgrounds(dayBackgroundColor, nightBackgroundColor);
        // The theme is applied directly here, without the main-thread check that refreshTheme
        // makes.
        applyTheme();
    }

    public void refreshTheme(String imageUrl){
        // The theme is applied only on the main thread; a call from any other thread changes
        // nothing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyTheme();
        }
    }

    public void setTitle(boolean showIcon, String title) {
        if (showIcon) {
            label.setText("");
            icon.setVisibility(VISIBLE);
        } else {
            // A null or empty title falls back to the default label.
            if (TextUtils.isEmpty(title)) {
                label.setText("菜单");
            } else {
                label.setText(title);
            }
            icon.setVisibility(GONE);
        }
        refreshTheme("");
    }

    /**
     * Unlike setTitle, this does not reapply the theme.
     */
    public void setShowIcon(boolean showIcon) {
        if (showIcon) {
            label.setText("");
            icon.setVisibility(VISIBLE);
        } else {
            label.setText("菜单");
            icon.setVisibility(GONE);
        }
    }
}
