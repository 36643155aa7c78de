/*
 * Small pill-shaped label that shows a time string over a faint rounded background. The
 * constructor chain ends in initView, which sets padding, centring and the background, adds the
 * single text child and then applies the theme. refreshTheme can be called again later to reapply
 * the text and background colours after the night setting in ConfigMgr changes.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

public class ExemptAdTimeEnterView extends LinearLayout {
    private TextView timeText;

    public ExemptAdTimeEnterView(Context context) {
        this(context, null);
    }

    public ExemptAdTimeEnterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExemptAdTimeEnterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        int horizontalPadding = Util.dipToPixel2(10);
        int verticalPadding = Util.dipToPixel2(3);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        setGravity(Gravity.CENTER);
        setRoundBackground(this, 0x1A474747);

        timeText = new TextView(context);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        timeText.setTextColor(0xFF464646);
        LinearLayout.LayoutParams ivLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeText.setLayoutParams(ivLp);
        addView(timeText);
        // Runs after timeText exists, so its null check passes and the text colour is applied.
        refreshTheme();
    }

    private boolean isNightMode() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    public void setRoundBackground(View view, int backgroundColor) {
        // A null view is skipped rather than causing a throw.
        if (view == null) return;
        // Each call replaces the view's background with a new drawable built from 12dp and the
        // given colour.
        view.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), backgroundColor));
    }

    public void refreshTheme() {
        if (timeText != null) {
            timeText.setTextColor(isNightMode() ? 0xFF464646 : 0xFF464646);
        }
        setRoundBackground(this, isNightMode() ? 0x1A474747 : 0x1A474747);
    }

    /**
     * The text is set as given, with no formatting applied here.
     */
    public void setTimeText(String time) {
        if (timeText != null) {
            timeText.setText(time);
        }
    }
}
