package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * A RelativeLayout that dims what it draws while night mode is on, so that dialogs and panels built on it
 * follow the night setting; it can round chosen corners (setCorners), clipping its content.
 */
public class NightShadowRelativeLayout extends RelativeLayout {
    /** x and y radius of each corner: top left, top right, bottom right, bottom left. */
    private final float[] cornerRadii = new float[8];
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private boolean rounded;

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
        for (int i = 0; i < 8; i++) {
            cornerRadii[i] = 0;
        }
        if ((corners & NightShadowLinearLayout.CORNER_TOP_LEFT) != 0) {
            cornerRadii[0] = cornerRadii[1] = radius;
        }
        if ((corners & NightShadowLinearLayout.CORNER_TOP_RIGHT) != 0) {
            cornerRadii[2] = cornerRadii[3] = radius;
        }
        if ((corners & NightShadowLinearLayout.CORNER_BOTTOM_RIGHT) != 0) {
            cornerRadii[4] = cornerRadii[5] = radius;
        }
        if ((corners & NightShadowLinearLayout.CORNER_BOTTOM_LEFT) != 0) {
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
            canvas.drawColor(NightShadowLinearLayout.NIGHT_SHADOW_COLOR);
        }
        canvas.restoreToCount(save);
    }
}
