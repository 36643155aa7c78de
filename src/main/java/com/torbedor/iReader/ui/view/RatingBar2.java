package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars: setStar fills the first stars; when editable, a tap or a drag picks the
 * star under the finger and tells the listener.
 */
public class RatingBar2 extends View {

    public static final int STAR_COUNT = 5;

    /** Told the star count (1..5) the user picked. */
    public interface OnRatingListener {
        void onRating(int star);
    }

    /** The listener that the reading page's rating tip takes. */
    public interface RatingChangeListener extends OnRatingListener {
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int star;
    private int starBeforeTouch;
    private boolean editable = true;
    private OnRatingListener listener;

    public RatingBar2(Context context) {
        this(context, null);
    }

    public RatingBar2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setColor(0xFFFFB400);
        fillPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(0xFFDDDDDD);
        emptyPaint.setStyle(Paint.Style.FILL);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    /** Clamped to 0..5. */
    public void setStar(int star) {
        this.star = Math.max(0, Math.min(STAR_COUNT, star));
        invalidate();
    }

    public int getStar() {
        return star;
    }

    public void setOnRatingListener(OnRatingListener l) {
        listener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || h == 0) {
            h = (int) (32 * getResources().getDisplayMetrics().density);
        }
        int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : h * STAR_COUNT;
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editable) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (action == MotionEvent.ACTION_DOWN) {
                starBeforeTouch = star;
            }
            setStar(starAt(event.getX()));
            return true;
        }
        if (action == MotionEvent.ACTION_CANCEL) {
            setStar(starBeforeTouch);
            return true;
        }
        if (action == MotionEvent.ACTION_UP) {
            setStar(starAt(event.getX()));
            if (listener != null) {
                listener.onRating(star);
            }
            return true;
        }
        return true;
    }

    /** The star (1..5) under x; left of the first star counts as 1. */
    private int starAt(float x) {
        int width = getWidth();
        if (width <= 0) {
            return star;
        }
        int index = (int) (x / ((float) width / STAR_COUNT)) + 1;
        return Math.max(1, Math.min(STAR_COUNT, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getWidth() / STAR_COUNT;
        float radius = Math.min(cell, getHeight()) * 0.45f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float cx = cell * i + cell / 2f;
            float cy = getHeight() / 2f;
            buildStar(cx, cy, radius);
            canvas.drawPath(path, i < star ? fillPaint : emptyPaint);
        }
    }

    private void buildStar(float cx, float cy, float r) {
        path.reset();
        double inner = r * 0.4;
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 5 * k - Math.PI / 2;
            double len = (k % 2 == 0) ? r : inner;
            float x = (float) (cx + len * Math.cos(angle));
            float y = (float) (cy + len * Math.sin(angle));
            if (k == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }
}
