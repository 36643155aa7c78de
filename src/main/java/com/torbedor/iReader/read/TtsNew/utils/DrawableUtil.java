/*
 * Builds Android Drawables, Paints and color state lists for UI backgrounds, and turns views or
 * drawables into Bitmaps. Most shape helpers create a rectangular GradientDrawable and then set
 * its corners, fill or gradient colors and stroke. The card and rounded helpers all go through
 * createCornerRadiiDrawable. View capture flows from captureView or viewToDrawable into
 * captureViewScaled, which allocates through createBitmapSafely and draws on one shared static
 * Canvas under a lock; captureViewCropped then copies a sub-rectangle of that capture. A static
 * base Paint is the template for every Paint handed out, and constant tables at the end hold
 * palette colors and gradient stops.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

/**
 * 图形工具类，创建Drawable、渐变、圆角等资源
 */
public class DrawableUtil {
    /**
     * Template copied by createPaint; nothing here changes it after creation, so each copy starts
     * from default Paint settings.
     */
    private static final Paint basePaint;
    /**
     * Shared by every captureViewScaled call, which is why drawing on it is synchronized on this
     * object and its bitmap is detached afterwards.
     */
    private static final Canvas drawCanvas;
    static {
        basePaint = new Paint();
        drawCanvas = new Canvas();
    }
    
    public static Bitmap captureView(View view) {
        return captureViewScaled(view, 1.0f);
    }
    
    /**
     * If the view is an ImageView holding a BitmapDrawable, that drawable's bitmap is returned as
     * is and scale is ignored. Otherwise the view is drawn into a new RGB_565 bitmap of its
     * measured size times scale, e.g. 300x200 measured at 0.5 gives 150x100. Returns null when
     * allocation still fails after one retry, so the view must already be measured.
     */
    public static Bitmap captureViewScaled(View view, float scale) {
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        view.clearFocus();
        Bitmap bmp = createBitmapSafely(
                (int) (view.getMeasuredWidth() * scale),
                (int) (view.getMeasuredHeight() * scale),
                Bitmap.Config.RGB_565, 1);
        if (bmp != null) {
            // Lock the shared canvas so two threads cannot point it at different bitmaps at the
            // same time.
            synchronized (drawCanvas) {
                Canvas canvas = drawCanvas;
                canvas.setBitmap(bmp);
                canvas.save();
                // RGB_565 has no alpha channel, so the background is filled with white before the
                // view draws over it.
                canvas.drawColor(Color.WHITE);
                // Scaling the canvas instead of the view lets the view draw at its normal size
                // into the resized bitmap; save and restore undo the scale for the next caller.
                canvas.scale(scale, scale);
                view.draw(drawCanvas);
                canvas.restore();
                // Detach the bitmap so the static canvas does not keep a reference to it after
                // returning.
                canvas.setBitmap(null);
            }
        }
        return bmp;
    }
    
    /**
     * cornerRadii holds x,y pairs for top-left, top-right, bottom-right and bottom-left, so
     * zeroing the first four values keeps the top corners square; stroke width 0 means no border.
     */
    public static Drawable createBottomRoundedDrawable(float roundedRadius, int fillColor) {
        return createCornerRadiiDrawable(0, 0, new float[] {0, 0, 0,0,
                roundedRadius, roundedRadius, roundedRadius,roundedRadius}, fillColor);
    }

    public static Drawable loadDrawableWithBounds(int drawableResId) {
        Drawable drawable = PluginRely.getAppContext().getResources().getDrawable(drawableResId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * The ColorDrawable layer fills the whole bounds and the white top-rounded card is drawn over
     * it, so the lower color shows only at the two rounded top corners. The radius is
     * Util.dipToPixel(context, 20).
     */
    public static Drawable createLightCardDrawable(Context context) {
        int cardRadius = Util.dipToPixel(context, 20.0f);
        Drawable shadowBg = new ColorDrawable(-1052689);
        Drawable cardBg = createCornerRadiiDrawable(0, 0, new float[] {cardRadius, cardRadius, cardRadius,cardRadius,
                0, 0, 0,0}, Color.WHITE);
        return new LayerDrawable(new Drawable[] {shadowBg, cardBg});
    }

    /**
     * Same layering as createLightCardDrawable; only the color of the lower layer differs.
     */
    public static Drawable createYellowCardDrawable(Context context) {
        int cardRadius = Util.dipToPixel(context, 20.0f);
        Drawable ribbonBg = new ColorDrawable(-9216);
        Drawable cardBg = createCornerRadiiDrawable(0, 0, new float[] {cardRadius, cardRadius, cardRadius,cardRadius,
                0, 0, 0,0}, Color.WHITE);
        return new LayerDrawable(new Drawable[] {ribbonBg, cardBg});
    }

    public static Drawable createTopRoundedDrawable(float roundedRadius, int fillColor) {
        return createCornerRadiiDrawable(0, 0, new float[] {roundedRadius, roundedRadius, roundedRadius,roundedRadius,
                0, 0, 0,0}, fillColor);
    }

    /**
     * setFlags replaces every flag copied from basePaint, so the result has exactly the given
     * flags plus DITHER_FLAG; pass Paint.ANTI_ALIAS_FLAG for smoothing, or 0 for dithering only.
     */
    public static Paint createPaint(int antiAliasFlag) {
        Paint newPaint = new Paint(basePaint);
        newPaint.setFlags(antiAliasFlag | Paint.DITHER_FLAG);
        return newPaint;
    }

    /**
     * ColorStateList uses the first state set that matches, so activeColor applies only when the
     * view is both pressed and enabled; the empty set matches every other state and gives
     * inactiveColor.
     */
    public static ColorStateList createColorStateList(int activeColor, int inactiveColor) {
        int[] colors = new int[] {activeColor, inactiveColor};
        int[][] stateStructure = new int[][] {{android.R.attr.state_pressed, android.R.attr.state_enabled}, new int[0]};
        return new ColorStateList(stateStructure, colors);
    }

    public static Paint createDefaultPaint() {
        return createPaint(0);
    }

    /**
     * Sized to the drawable's intrinsic width and height, which must both be positive or
     * Bitmap.createBitmap throws. A plain ColorDrawable reports -1 and does not fit. Opaque
     * drawables get RGB_565; others get ARGB_8888 to keep transparency.
     */
    public static final Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // This changes the caller's drawable bounds as a side effect.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * On OutOfMemoryError it requests garbage collection and retries up to retryCount more times,
     * then returns null; with retryCount 1 there are at most two attempts. Other exceptions, such
     * as the one for a zero size, are not caught.
     */
    public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config, int retryCount) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (retryCount > 0) {
                System.gc();
                return createBitmapSafely(width, height, config, retryCount - 1);
            }
            return null;
        }
    }

    /**
     * Crops using the view's current width and height, not its measured size. For example, a
     * 400x300 view with paddings 10,20,30,40 gives a 360x240 ARGB_8888 bitmap copied from the
     * source rectangle (10,20)-(370,260). The padding sums must stay below the view size or
     * createBitmap rejects the size.
     */
    public static Bitmap captureViewCropped(View view, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        Bitmap fullBitmap = captureView(view);
        if (fullBitmap == null) return null;
        
        int croppedWidth = view.getWidth() - paddingRight - paddingLeft;
        int croppedHeight = view.getHeight() - paddingTop - paddingBottom;
        
        Bitmap resultBitmap = createBitmapSafely(croppedWidth, croppedHeight, Bitmap.Config.ARGB_8888, 1);
        if (resultBitmap == null) return null;
        
        Canvas canvas = new Canvas(resultBitmap);
        Rect sourceRect = new Rect(paddingLeft, paddingTop, view.getWidth() - paddingRight, view.getHeight() - paddingBottom);
        Rect destinationRect = new Rect(0, 0, view.getWidth() - paddingRight - paddingLeft, view.getHeight() - paddingTop - paddingBottom);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(fullBitmap, sourceRect, destinationRect, null);
        // The full capture is recycled only when it was freshly drawn; if captureView returned the
        // ImageView's own bitmap, recycling it would break that ImageView's display.
        if (!(view instanceof ImageView) || !(((ImageView) view).getDrawable() instanceof BitmapDrawable)
                || ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() != fullBitmap) {
            fullBitmap.recycle();
        }
        return resultBitmap;
    }
    
    /**
     * One radius for all four corners, with a solid fill and a border.
     */
    public static Drawable createStrokedRoundRect(int strokeWidth, int strokeColor,  float cornerRadius, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        
        drawable.setCornerRadius(cornerRadius);
        
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static Drawable createVerticalGradientDrawable(int strokeWidth, int strokeColor,  float cornerRadius,int[] gradientColors) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
    
    public static Drawable createCornerRadiiDrawable(int strokeWidth, int strokeColor, float[] cornerRadii, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(cornerRadii);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
    
    /**
     * Unlike the vertical variant, corners come from a per-corner radii array in the same x,y pair
     * order as createCornerRadiiDrawable.
     */
    public static Drawable createHorizontalGradientDrawable(int strokeWidth, int strokeColor, int[] gradientColors, float[] cornerRadii) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(cornerRadii);
        
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
    

    /**
     * The TOP_BOTTOM passed to the constructor is replaced by setOrientation, so the orientation
     * argument decides the direction; setOrientation needs API 16, hence the TargetApi annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static Drawable createOrientedGradientDrawable(int strokeWidth, int strokeColor, float cornerRadius, int[] gradientColors, GradientDrawable.Orientation orientation) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setOrientation(orientation);
        return drawable;
    }
    
    /**
     * Returns an ImageView's existing BitmapDrawable itself. Otherwise it wraps a full-size
     * capture in a BitmapDrawable bounded to the bitmap size, or returns null when the bitmap
     * cannot be allocated.
     */
    public static Drawable viewToDrawable(View view) {
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                return drawable;
            }
        }
        Bitmap bmp = captureViewScaled(view, 1.0f);
        if (bmp != null) {
            Drawable d = new BitmapDrawable(bmp);
            d.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
            return d;
        }
        return null;
    }
    
    /**
     * Pressed must be added first because StateListDrawable uses the first match and the empty
     * state set matches every state.
     */
    public static Drawable createPressedStateDrawable(Drawable normalDrawable, Drawable pressedDrawable) {
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        stateDrawable.addState(new int[] {}, normalDrawable);
        return stateDrawable;
    }
    
    /**
     * Five colors, index-aligned with PALETTE_DARK_COLORS and the rows of STATE_COLOR_LISTS.
     */
    public static final int[] PALETTE_COLORS = new int[] {-7303474, -27757, -7096602, -611207, -10563425};
    public static final int[] PALETTE_DARK_COLORS = new int[] {-10198129, -170908, -8739617, -553143, -12861024};
    /**
     * Each row repeats the matching PALETTE_DARK_COLORS entry twice, followed by a third value.
     */
    public static final int[][] STATE_COLOR_LISTS = new int[][] {{-10198129, -10198129, -1503370353}, {-170908, -170908, -1493343132},
        {-8739617, -8739617, -1501911841}, {-553143, -553143, -1493725367}, {-12861024, -12861024, -1506033248}};

    /**
     * Stops at the start, middle and end, for a three-color gradient.
     */
    public static final float[] GRADIENT_POSITIONS = {0, (float)0.5, 1};
}
