package com.torbedor.iReader.View.box;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The corner clip and night dimming that the NightShadow layouts share: beginDraw clips to the
 * rounded corners, endDraw dims what was drawn while night mode is on.
 */
final class NightShadow {
    /** x and y radius of each corner: top left, top right, bottom right, bottom left. */
    private final float[] cornerRadii = new float[8];
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private boolean rounded;

    /** Rounds the flagged corners (NightShadowLinearLayout.CORNER_*) with radius, in pixels. */
    void setCorners(float radius, int corners) {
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
    }

    int beginDraw(Canvas canvas, int width, int height) {
        int save = canvas.save();
        if (rounded) {
            rect.set(0, 0, width, height);
            clipPath.reset();
            clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        return save;
    }

    void endDraw(Canvas canvas, int save) {
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            canvas.drawColor(NightShadowLinearLayout.NIGHT_SHADOW_COLOR);
        }
        canvas.restoreToCount(save);
    }
}
