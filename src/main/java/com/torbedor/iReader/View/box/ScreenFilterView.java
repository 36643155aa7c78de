/*
 * Paints a full-screen overlay window with one translucent colour. computeColor turns the colour,
 * intensity and dim settings into a single ARGB value, used both by the constructor and by update.
 * attach adds the window once and detach removes it. showFilter and hideFilter only change
 * visibility, so the window stays added while the filter is hidden.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * The eye-protection filter: a window over the whole screen, above other apps, that takes no
 * touches and is painted with the filter colour. intensity (0-100) is how strongly the colour
 * covers the screen; dim (0-100) darkens it toward black.
 */
public class ScreenFilterView extends View {
    private final WindowManager windowManager;
    private int filterColor;
    private boolean attached;

    public ScreenFilterView(Context context, int color, int intensity, int dim) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        filterColor = computeColor(color, intensity, dim);
    }

    static int computeColor(int color, int intensity, int dim) {
        // Each channel is scaled toward black with integer division; for example, red 200 with dim
        // 20 gives 200 * 80 / 100 = 160.
        int r = Color.red(color) * (100 - dim) / 100;
        int g = Color.green(color) * (100 - dim) / 100;
        int b = Color.blue(color) * (100 - dim) / 100;
        // Intensity is clamped to 0-100 and then mapped to alpha; for example, 50 gives 50 * 255 /
        // 100 = 127.
        int alpha = Math.max(0, Math.min(100, intensity)) * 255 / 100;
        return Color.argb(alpha, r, g, b);
    }

    public void attach() {
        // The flag keeps the same view from being added to the window manager a second time.
        if (attached) {
            return;
        }
        // Android O and later need TYPE_APPLICATION_OVERLAY for such windows. The not-focusable
        // and not-touchable flags let input reach the windows below, and TRANSLUCENT lets the
        // alpha show through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(this, params);
        attached = true;
    }

    public void detach() {
        if (attached) {
            windowManager.removeView(this);
            attached = false;
        }
    }

    public void showFilter() {
        setVisibility(VISIBLE);
    }

    public void hideFilter() {
        setVisibility(GONE);
    }

    /**
     * True only while the window is added and visible; after hideFilter the window stays attached
     * but this reports false.
     */
    public boolean isFilterShowing() {
        return attached && getVisibility() == VISIBLE;
    }

    public void update(int color, int intensity, int dim) {
        filterColor = computeColor(color, intensity, dim);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(filterColor);
    }
}
