/*
 * Image view that draws a booklist header: a solid-colour fill with a centered bitmap, an optional
 * drawable covering the whole view, and up to four overlapping, bottom-aligned cover drawables.
 * All sizes are computed once from the screen width in initSizes, and onMeasure reports screen
 * width by viewHeight. setBadge stores a drawable and restarts one shared 500 ms
 * ProgressAnimation. Its progress, added to each slot's banked value in animAlphas, fades newly
 * set drawables in. updateOffset centers the covers for a given count, and reset clears all
 * drawables, labels and fade state.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.appcompat.widget.AppCompatImageView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ViewHeadDetail extends AppCompatImageView {

    private float screenWidth;

    /**
     * base unit all other sizes are derived from
     */
    private float baseWidth;

    /**
     * width of the left picture and x offset of the next ones
     */
    private float contentX;

    private float cellHeightWide;

    private float cellHeight;
    private float cellWidth;
    private float tallCellHeight;

    /**
     * spacing between the pictures
     */
    private float itemSpacing;
    private float spacingUnit;
    private float gapSpacing;

    private float cellWidthNormal;
    private float cellHeightNormal;

    /**
     * height of the entire view
     */
    public float viewHeight;

    private float imageX;
    private float row1Y,row2Y;
    private float rowYNear,rowYFar;

    private Paint paint;

    private BitmapDrawable itemBadge3;
    private BitmapDrawable itemBadge2;
    private BitmapDrawable itemBadge1;
    private BitmapDrawable itemBadge0;
    // drawn over the whole view
    private BitmapDrawable headerDrawable;

    /**
     * Labels keyed by cover position, read and written only through setLabel and getLabel; they
     * are not drawn here.
     */
    private Map<Integer, String> labels = new HashMap<>();

    private Bitmap headBackground;

    private Rect bounds;

    /**
     * Extra horizontal shift added to edgeMargin before the covers are drawn; set by updateOffset
     * and zeroed by reset.
     */
    private int offsetX;

    /**
     * Static, so it is computed once from the application context's density when the class loads.
     */
    private final static int edgeMargin = Util.dipToPixel2(APP.getAppContext(), 20);

    public ViewHeadDetail(Context context) {
        super(context);
        initSizes(context);
    }

    public ViewHeadDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes(context);
    }

    public ViewHeadDetail(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSizes(context);
    }

    private void initSizes(Context context) {
        paint = new Paint();
        screenWidth = DeviceInfor.DisplayWidth();

        // all sizes are derived from the screen width left after both edge margins
        baseWidth = (screenWidth - 2 * edgeMargin) / 4.125f;
        // Example with screenWidth 1080 and edgeMargin 60 px: baseWidth = 960 / 4.125 ≈ 232.7, so
        // cellWidth ≈ 261.8, cellWidthNormal ≈ 348.2, spacingUnit = 64, gapSpacing ≈ 29.1,
        // cellHeight ≈ 303.7 and tallCellHeight ≈ 403.9.
        cellWidth = 1.125f * baseWidth;
        contentX = cellWidth;
        cellWidthNormal = 1.33f * cellWidth;
        cellHeightWide = cellWidthNormal;
        spacingUnit = baseWidth * 44f / 160f;
        gapSpacing = spacingUnit * 5f / 11f;
        itemSpacing = cellHeight = cellWidth * 1.16f;
        tallCellHeight = 1.16f * cellWidthNormal;
        cellHeightNormal = tallCellHeight;

        // Continuing the example, viewHeight ≈ 8.5 × 403.9 / 6 ≈ 572.2.
        viewHeight = 8.5f * tallCellHeight / 6f;

        // Each row offset is viewHeight minus the height of the covers drawn from it
        // (cellWidthNormal for covers 0 and 2, tallCellHeight for 1 and 3), so every cover's
        // bottom edge lands on viewHeight; in the example row1Y ≈ 224.0 and rowYNear ≈ 168.3.
        row2Y = row1Y = viewHeight - cellWidthNormal;
        rowYFar = rowYNear = viewHeight - tallCellHeight;

        headBackground = VolleyLoader.getInstance().get(
                context, R.drawable.booklist_detail_head_bg);
        // Centers the bitmap horizontally; only needed when the bitmap loaded, since onDraw skips
        // the background otherwise.
        if (headBackground != null) {
            imageX = (screenWidth - headBackground.getWidth()) / 2f;
        }
    }

    /**
     * Moves all four rows and viewHeight by the same amount, so the covers stay bottom-aligned; it
     * requests no layout, so the new height takes effect at the next measure pass.
     */
    public void shiftRows(int amount) {
        this.row1Y += amount;
        this.rowYNear += amount;
        this.row2Y += amount;
        this.rowYFar += amount;
        this.viewHeight += amount;
    }

    /**
     * Setting every slot to -1 marks it as never set; with animProgress 1 those slots sum to 0, so
     * the background draws again because slot 4 is below 1.
     */
    public void reset() {
        headerDrawable = null;
        itemBadge0 = null;
        itemBadge1 = null;
        itemBadge2 = null;
        itemBadge3 = null;
        Arrays.fill(animAlphas, -1f);
        animProgress = 1;
        offsetX = 0;
        labels.clear();
        invalidate();
    }

    public void setLabel(int position, String label) {
        labels.put(position, label);
    }

    public String getLabel(int position) {
        // Returns an empty string for a position that was never set.
        return labels.containsKey(position) ? labels.get(position) : "";
    }

    /**
     * Centers the covers: each case subtracts the group's drawn width from the screen width,
     * halves it, and removes edgeMargin because onDraw adds it back. With 2 covers the group spans
     * from 0 to the right edge of cover 1, contentX - spacingUnit + itemSpacing. Any other count
     * leaves offsetX unchanged.
     */
    public void updateOffset(int totalCover) {
        switch (totalCover) {
            case 3:
                offsetX = (int) ((screenWidth - contentX - itemSpacing - cellWidth + gapSpacing + spacingUnit) / 2f - edgeMargin);
                break;
            case 2:
                offsetX = (int) ((screenWidth - contentX - itemSpacing + spacingUnit) / 2f - edgeMargin);
                break;
            case 1:
                offsetX = (int) ((screenWidth - contentX) / 2f - edgeMargin);
                break;
        }
    }

    public float getViewHeight() {
        return viewHeight;
    }

    private float animProgress;
    /**
     * Fade value banked from earlier animation runs, per slot (0–3 covers, 4 the header drawable);
     * -1 means never set. The drawn alpha is animProgress plus this value, capped at full.
     */
    private float[] animAlphas = new float[]{-1, -1, -1, -1, -1};

    /**
     * Before restarting the shared animation, banks the current progress into every slot still
     * fading so it keeps its opacity; the new slot starts at 0 unless already fully shown.
     * Example: slot 0 at progress 0.4 when slot 1 arrives banks 0.4; at the new progress 0.6 slot
     * 0 reaches 1.0 and slot 1 gets alpha 0.6 × 255 = 153. index must be 0–4, since it indexes
     * animAlphas.
     */
    public void startItemAnimation(Animation anim, int index) {
        for (int i = 0; i < animAlphas.length; i++) {
            if (animAlphas[i] != -1 && animAlphas[i] < 1) {
                animAlphas[i] += animProgress;
            }
        }
        if (animAlphas[index] < 1)
            animAlphas[index] = 0;
        super.startAnimation(anim);
    }
    private ProgressAnimation animation = new ProgressAnimation();

    /**
     *
     * @param index 0-3 for the four covers, 4 for the drawable covering the whole view
     */
    public void setBadge(int index, BitmapDrawable badge) {
        switch (index) {
            case 0:
                itemBadge0 = badge;
                break;
            case 1:
                itemBadge1 = badge;
                break;
            case 2:
                itemBadge2 = badge;
                break;
            case 3:
                itemBadge3 = badge;
                break;
            case 4:
                headerDrawable = badge;
                break;
        }
        startItemAnimation(animation, index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (headBackground != null) {
            // The background shows until the header drawable in slot 4 has fully faded in; while
            // slot 4 is unset its sum never exceeds 0, so the background always draws.
            if ((animProgress + animAlphas[4]) < 1) {
                paint.setARGB(255, 238, 110, 89);
                canvas.drawRect(bounds, paint);
                canvas.drawBitmap(headBackground, imageX, viewHeight - headBackground
                        .getHeight() * 3 / 2, paint);
            }
        }

        if (headerDrawable != null) {
            if ((animProgress + animAlphas[4]) > 1) {
                headerDrawable.setAlpha(255);
            } else {
                headerDrawable.setAlpha((int) ((animProgress + animAlphas[4]) * 255));
            }
            headerDrawable.setBounds(0, 0, getWidth(), getHeight());
            headerDrawable.draw(canvas);
        }
        // Shifts only the covers by edgeMargin plus the centering offset; the background and
        // header drawable above are drawn first and span the full width.
        canvas.translate(edgeMargin + offsetX, 0);

        canvas.save();

        // Covers are drawn from 3 down to 0, so lower indexes overlap higher ones: cover 1 starts
        // spacingUnit before cover 0 ends, cover 2 starts gapSpacing before cover 1 ends, and
        // cover 3 starts spacingUnit before cover 2 ends.
        if (itemBadge3 != null) {
            canvas.save();
            canvas.translate(contentX + itemSpacing + cellWidth - gapSpacing - spacingUnit * 2, rowYFar);
            itemBadge3.setBounds(0, 0, (int) cellHeight, (int) tallCellHeight);
            if ((animProgress + animAlphas[3]) > 1) {
                itemBadge3.setAlpha(255);
            } else {
                itemBadge3.setAlpha((int) ((animProgress + animAlphas[3]) * 255));
            }
            itemBadge3.draw(canvas);
            canvas.restore();
        }

        if (itemBadge2 != null) {
            canvas.save();
            canvas.translate(contentX + itemSpacing - gapSpacing - spacingUnit, row2Y);
            itemBadge2.setBounds(0, 0, (int) cellWidth, (int) cellWidthNormal);
            if ((animProgress + animAlphas[2]) > 1) {
                itemBadge2.setAlpha(255);
            } else {
                itemBadge2.setAlpha((int) ((animProgress + animAlphas[2]) * 255));
            }
            itemBadge2.draw(canvas);
            canvas.restore();
        }

        if (itemBadge1 != null) {
            canvas.save();
            canvas.translate(contentX - spacingUnit, rowYNear);
            itemBadge1.setBounds(0, 0, (int) itemSpacing, (int) cellHeightNormal);
            if ((animProgress + animAlphas[1]) > 1) {
                itemBadge1.setAlpha(255);
            } else {
                itemBadge1.setAlpha((int) ((animProgress + animAlphas[1]) * 255));
            }
            itemBadge1.draw(canvas);
            canvas.restore();
        }

        if (itemBadge0 != null) {
            canvas.save();
            canvas.translate(0, row1Y);
            itemBadge0.setBounds(0, 0, (int) contentX, (int) cellHeightWide);
            if ((animProgress + animAlphas[0]) > 1) {
                itemBadge0.setAlpha(255);
            } else {
                itemBadge0.setAlpha((int) ((animProgress + animAlphas[0]) * 255));
            }
            itemBadge0.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and reports screen width by viewHeight, so a
        // shiftRows call changes the measured height.
        setMeasuredDimension((int) screenWidth, (int) viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // bounds is created only here; onDraw fills it behind the background bitmap.
        bounds = new Rect(0, 0, getWidth(), getHeight());
    }

    /**
     * Drives fading only: it writes interpolatedTime into animProgress and redraws, leaving the
     * transformation untouched so the view itself is not moved or scaled.
     */
    private class ProgressAnimation extends Animation {

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setDuration(500);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            animProgress = interpolatedTime;
            postInvalidate();
        }

    }

}
