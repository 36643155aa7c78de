/*
 * Builds rounded-rectangle GradientDrawable backgrounds and a two-state ColorStateList in code.
 * The per-corner helpers expand four radii into the eight-value array that GradientDrawable takes.
 * Every drawable path ends in createStrokeDrawable or createStrokeRadiusDrawable. The stroke-less
 * variants pass a width and color of 0, which gives a zero-width transparent border.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableUtil {

    public static ColorStateList createColorStateList(int disabledColor, int enabledColor) {
        // Colors pair with states by index, so enabledColor goes with state_enabled and
        // disabledColor goes with the empty state set.
        int[] colors = new int[]{enabledColor, disabledColor};
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_enabled};
        // An empty state set matches every view, so it has to come last. ColorStateList takes the
        // first match, so any view that is not enabled falls through to disabledColor.
        states[1] = new int[]{};
        return new ColorStateList(states, colors);
    }

    /**
     * @param leftTop     左上
     * @param rightTop    右上
     * @param rightBottom 右下
     * @param leftBottom  左下
     * @param color       填充颜色
     */
    public static Drawable createCornerDrawable(float leftTop, float rightTop, float rightBottom, float leftBottom,
                                                int color) {
        // Each corner fills two slots, its x and y radius, in the order top-left, top-right,
        // bottom-right, bottom-left. For example, leftTop = 8 gives pressRadii[0] = pressRadii[1]
        // = 8, which is a circular corner.
        float[] pressRadii = new float[8];
        pressRadii[0] = pressRadii[1] = leftTop;
        pressRadii[2] = pressRadii[3] = rightTop;
        pressRadii[4] = pressRadii[5] = rightBottom;
        pressRadii[6] = pressRadii[7] = leftBottom;
        return createRadiiDrawable(pressRadii, color);
    }

    public static Drawable createRadiiDrawable(float[] radii, int color) {
        return createStrokeDrawable(0, 0, radii, color);
    }

    public static Drawable createStrokeDrawable(int strokeWidth, int strokeColor, float[] radii, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // radii must hold eight values laid out as in createCornerDrawable.
        drawable.setCornerRadii(radii);
        drawable.setColor(color);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static Drawable createStrokeCornerDrawable(int strokeWidth, int strokeColor, float leftTop, float rightTop, float rightBottom, float leftBottom,
                                                      int color) {
        float[] radii = new float[8];
        radii[0] = radii[1] = leftTop;
        radii[2] = radii[3] = rightTop;
        radii[4] = radii[5] = rightBottom;
        radii[6] = radii[7] = leftBottom;
        return createStrokeDrawable(strokeWidth, strokeColor, radii, color);
    }

    public static Drawable createRadiusDrawable(float radius, int color) {
        return createStrokeRadiusDrawable(0, 0, radius, color);
    }

    public static Drawable createStrokeRadiusDrawable(int strokeWidth, int strokeColor, float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // One radius is applied to all four corners, unlike the per-corner array used in
        // createStrokeDrawable.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
}
