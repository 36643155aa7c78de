/*
 * Builds a horizontal pill-shaped tag that shows a coin icon followed by a bold white "+N" label.
 * The constructor chain creates both child views once, and later calls only restyle them.
 * setSizeAndBackground fixes the tag's size and stores the corner radius. applyNightMode reuses
 * that radius when it swaps the text color, icon and background between day and night.
 */
package com.torbedor.iReader.read.task;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.tools.Util;

/**
 * 金币样式的标签布局类
 */
public class CoinTagLayout extends LinearLayout {
    private ImageView coinIcon;
    private TextView  coinText;
    /**
     * Last value written to the label. It starts at 0, so calling setValue(0) before any other
     * value leaves the text empty.
     */
    private int       value;
    /**
     * Corner radius saved by setSizeAndBackground so that applyNightMode can rebuild the
     * background with the same shape. It stays 0 until that call.
     */
    private int       radius;

    public CoinTagLayout(Context context) {
        this(context, null);
    }

    public CoinTagLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoinTagLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        coinIcon = new ImageView(context);
        coinIcon.setImageResource(R.drawable.ic_coin);
        coinIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(coinIcon);
        coinText = new TextView(context);
        coinText.setTextColor(Color.WHITE);
        coinText.getPaint().setFakeBoldText(true);
        coinText.setMaxLines(1);
        // The single-argument setTextSize uses sp, so this default is in the same unit that
        // setSizes uses.
        coinText.setTextSize(11);
        coinText.setIncludeFontPadding(false);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One-dip gap between the icon and the text, converted to pixels.
        params.leftMargin = Util.dipToPixel2(1);
        addView(coinText, params);
    }

    public void setValue(int value) {
        // Skips redundant setText calls: calling setValue(5) twice in a row writes "+5" only once.
        if (this.value != value && coinText != null) {
            coinText.setText("+" + value);
            this.value = value;
        }
    }

    public void setSizeAndBackground(int width, int height, int radius) {
        setLayoutParams(new LayoutParams(width, height));
        this.radius = radius;
        setBackground(Util.getShapeRoundBg(radius, 0, radius, 0, 0xFFFF9600));
    }

    /**
     * The day branch repeats the color and background of setSizeAndBackground, so switching back
     * restores the original look. If called before setSizeAndBackground, both branches use radius
     * 0.
     */
    public void applyNightMode(boolean isNight) {
        if (isNight) {
            coinText.setTextColor(0xFF333333);
            coinIcon.setImageResource(R.drawable.ic_coin_night);
            setBackground(Util.getShapeRoundBg(radius, 0, radius, 0, 0xFF1F1200));
        } else {
            coinText.setTextColor(Color.WHITE);
            coinIcon.setImageResource(R.drawable.ic_coin);
            setBackground(Util.getShapeRoundBg(radius, 0, radius, 0, 0xFFFF9600));
        }
    }

    /**
     * coinSize is used as both the width and height of the icon in pixels, which makes it square.
     * coinTxeSize is read as sp.
     */
    public void setSizes(int coinSize, int coinTxeSize) {
        if (coinIcon != null) {
            coinIcon.setLayoutParams(new LayoutParams(coinSize, coinSize));
        }
        if (coinText != null) {
            coinText.setTextSize(TypedValue.COMPLEX_UNIT_SP, coinTxeSize);
        }
    }
}
