/*
 * Builds a list row in code: a title on the left, a value that fills the middle aligned right, and
 * a 16-dp-square icon at the far right. build sets the two texts and setRightIcon sets the icon. A
 * click anywhere on the row goes to the listener given through setListenerSlideText.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.View.box.listener.ListenerSlideText;
import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.R;

/**
 * A row of a settings-like list: a title on the left, a value and an icon on the right. A click
 * on the row goes to its ListenerSlideText.
 */
public class Line_SlideText extends LinearLayout {
    private TextView titleView;
    private TextView valueView;
    private ImageView rightIconView;
    private ListenerSlideText listener;

    public Line_SlideText(Context context) {
        super(context);
        init(context);
    }

    public Line_SlideText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Only the sides are padded. The row's height comes from its minimum height, so short text
        // still gives a row of that height.
        int padding = Util.dipToPixel(context, 20);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(Util.dipToPixel(context, 52));
        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setTextColor(getResources().getColor(R.color.color_common_text_primary));
        valueView = new TextView(context);
        valueView.setTextSize(14);
        // The value view is stretched by weight, so right gravity puts its text next to the icon
        // rather than next to the title.
        valueView.setGravity(Gravity.RIGHT);
        valueView.setTextColor(getResources().getColor(R.color.theme_mefragment_item_text_desc_color));
        rightIconView = new ImageView(context);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 gives the value the width left between the title and the icon,
        // plus an 8-unit gap before the icon.
        LayoutParams valueParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        valueParams.rightMargin = Util.dipToPixel(context, 8);
        addView(valueView, valueParams);
        int icon = Util.dipToPixel(context, 16);
        addView(rightIconView, new LayoutParams(icon, icon));
        setClickable(true);
        // The row holds this one click listener. Calling setOnClickListener on the row would
        // replace it and cut off ListenerSlideText.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set are dropped.
                if (listener != null) {
                    listener.onSlideClick(Line_SlideText.this);
                }
            }
        });
    }

    public void setListenerSlideText(ListenerSlideText listener) {
        this.listener = listener;
    }

    /** title: the row's name; value: what it shows on the right (may be empty). */
    public void build(String title, String value) {
        titleView.setText(title);
        // An empty value leaves the right side blank, but the value view still takes its share of
        // the width.
        valueView.setText(value);
    }

    public void setRightIcon(int resId) {
        rightIconView.setImageResource(resId);
    }
}
