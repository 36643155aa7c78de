package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that dims what it draws while night mode is on, so that dialogs and panels built on it
 * follow the night setting; it can round chosen corners (setCorners), clipping its content.
 */
public class NightShadowRelativeLayout extends RelativeLayout {
    private final NightShadow shadow = new NightShadow();

    public NightShadowRelativeLayout(Context context) {
        super(context);
    }

    public NightShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NightShadowRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Rounds the flagged corners (NightShadowLinearLayout.CORNER_*) with radius, in pixels. */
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
