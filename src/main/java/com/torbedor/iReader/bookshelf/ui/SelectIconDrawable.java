package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * The selection mark in the corner of a shelf cell in edit mode: draws the given icon resource
 * (selected or unselected) into its bounds, tinted by its colour filter.
 */
public class SelectIconDrawable extends Drawable {

    public static final int WIDTH = Util.dipToPixel2(APP.getAppContext(), 20);
    public static final int HEIGHT = WIDTH;

    private ColorFilter colorFilter;

    public SelectIconDrawable() {
        setBounds(0, 0, WIDTH, HEIGHT);
    }

    public void drawIcon(Canvas canvas, int iconResId) {
        Drawable icon = APP.getResources().getDrawable(iconResId);
        if (icon == null) {
            return;
        }
        icon = icon.mutate();
        icon.setColorFilter(colorFilter);
        icon.setBounds(getBounds());
        icon.draw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
