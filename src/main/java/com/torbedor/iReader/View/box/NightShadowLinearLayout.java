package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.read.Config.ConfigMgr;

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
    /** x and y radius of each corner: top left, top right, bottom right, bottom left. */
    private final float[] cornerRadii = new float[8];
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private boolean rounded;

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
        for (int i = 0; i < 8; i++) {
            cornerRadii[i] = 0;
        }
        if ((corners & CORNER_TOP_LEFT) != 0) {
            cornerRadii[0] = cornerRadii[1] = radius;
        }
        if ((corners & CORNER_TOP_RIGHT) != 0) {
            cornerRadii[2] = cornerRadii[3] = radius;
        }
        if ((corners & CORNER_BOTTOM_RIGHT) != 0) {
            cornerRadii[4] = cornerRadii[5] = radius;
        }
        if ((corners & CORNER_BOTTOM_LEFT) != 0) {
            cornerRadii[6] = cornerRadii[7] = radius;
        }
        rounded = radius > 0 && corners != 0;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        if (rounded) {
            rect.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            canvas.drawColor(NIGHT_SHADOW_COLOR);
        }
        canvas.restoreToCount(save);
    }
}
