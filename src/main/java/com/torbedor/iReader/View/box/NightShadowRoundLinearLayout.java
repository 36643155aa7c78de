/*
 * Clips the whole layout, background and children alike, to a rectangle whose flagged corners are
 * rounded, and draws plainly when radius or flags are zero. The clip path is rebuilt from the
 * current size on every draw, so a size change needs nothing extra, and setCorners only stores the
 * values and asks for a redraw.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A NightShadowLinearLayout whose chosen corners are rounded. The corners are bit flags: 1 top
 * left, 2 top right, 4 bottom left, 8 bottom right (3 rounds the two top corners, as a bottom
 * sheet does).
 */
public class NightShadowRoundLinearLayout extends NightShadowLinearLayout {
    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_LEFT = 4;
    public static final int CORNER_BOTTOM_RIGHT = 8;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radius;
    private int corners;

    public NightShadowRoundLinearLayout(Context context) {
        super(context);
    }

    public NightShadowRoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCorners(int radius, int corners) {
        this.radius = radius;
        this.corners = corners;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (radius <= 0 || corners == 0) {
            super.draw(canvas);
            return;
        }
        // Each flag picks its corner on its own; for example, corners 3 with radius 24 gives tl =
        // tr = 24 and bl = br = 0.
        float tl = (corners & CORNER_TOP_LEFT) != 0 ? radius : 0;
        float tr = (corners & CORNER_TOP_RIGHT) != 0 ? radius : 0;
        float bl = (corners & CORNER_BOTTOM_LEFT) != 0 ? radius : 0;
        float br = (corners & CORNER_BOTTOM_RIGHT) != 0 ? radius : 0;
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // addRoundRect takes x/y radius pairs clockwise from top left, so bottom right comes
        // before bottom left, unlike the flag order.
        clipPath.addRoundRect(bounds, new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        // The clip is undone after drawing so that it does not carry over to whatever the parent
        // draws next.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
