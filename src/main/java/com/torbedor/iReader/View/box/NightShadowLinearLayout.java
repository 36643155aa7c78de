package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that dims what it draws while night mode is on, so that dialogs and panels built on it
 * follow the night setting; it can round chosen corners (setCorners), clipping its content.
 */
public class NightShadowLinearLayout extends LinearLayout {
    /** Black at about 40% opacity, drawn over the content at night. */
    static final int NIGHT_SHADOW_COLOR = 0x66000000;
    /** Corner flags for setCorners; they can be OR-ed together. */
    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_LEFT = 4;
    public static final int CORNER_BOTTOM_RIGHT = 8;
    private final NightShadow shadow = new NightShadow();

    public NightShadowLinearLayout(Context context) {
        super(context);
    }

    public NightShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NightShadowLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Rounds the flagged corners (CORNER_*) with radius, in pixels. */
    public void setCorners(float radius, int corners) {
        shadow.setCorners(radius, corners);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = shadow.beginDraw(canvas, getWidth(), getHeight());
        super.dispatchDraw(canvas);
        shadow.endDraw(canvas, save);
    }
}
