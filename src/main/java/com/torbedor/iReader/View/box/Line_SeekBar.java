/*
 * Puts two tappable end labels around a SeekBar whose progress is kept offset by mMin, so the
 * bar's 0..max-min stands for min..max. A drag reports each user move to adjust and the final
 * value to onSeek. A tap on an end steps the value and reports onSeek. Each report passes
 * getValue() and mMax. Until init runs, mMin and mMax are 0 and the ends have no text.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.View.box.listener.ListenerSeek;

/**
 * A step seek bar between two ends (Aliquot): each end shows its text, and a tap on it moves the
 * value by its step. The value runs from min to max; moves while dragging go to adjust, the value
 * where the finger lets go (or a tap on an end leaves it) to onSeek.
 */
public class Line_SeekBar extends LinearLayout {

    private final TextView mLeftView;
    private final TextView mRightView;
    private final SeekBar mSeekBar;
    private int mMin;
    private int mMax;
    private ListenerSeek mListenerSeek;

    public Line_SeekBar(Context context) {
        this(context, null);
    }

    public Line_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The three views are added in this left, bar, right order, and the row lays them out in
        // that order.
        mLeftView = end(context);
        mSeekBar = new SeekBar(context);
        mRightView = end(context);
        addView(mLeftView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 lets the bar take all the width that the two wrap-content ends
        // leave.
        addView(mSeekBar, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(mRightView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set in code (by init or by a tap on an end) arrives with fromUser
                // false, so this check keeps it from reaching adjust.
                if (fromUser && mListenerSeek != null) {
                    mListenerSeek.adjust(Line_SeekBar.this, getValue(), mMax);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Called once when the finger lifts, so onSeek gets only the value where the drag
                // ended, not every step on the way.
                if (mListenerSeek != null) {
                    mListenerSeek.onSeek(Line_SeekBar.this, getValue(), mMax);
                }
            }
        });
    }

    private static TextView end(Context context) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // 12 dp turned into pixels with the screen's density, so the end labels' tap area keeps
        // the same physical size on any screen.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /** The range min..max, the value, and the two ends. */
    public void init(int max, int min, int value, Aliquot left, Aliquot right, boolean percent) {
        mMax = max;
        mMin = min;
        // SeekBar progress always starts at 0, so only the span is given; for example min 10 and
        // max 30 give progress 0..20.
        mSeekBar.setMax(max - min);
        // Runs after the range is stored, because setValue clamps with mMin and mMax.
        setValue(value);
        bindEnd(mLeftView, left);
        bindEnd(mRightView, right);
    }

    private void bindEnd(TextView view, final Aliquot aliquot) {
        view.setText(aliquot.mContent);
        // 0 means no background, and the label keeps the one it has.
        if (aliquot.mBackgroundId != 0) {
            view.setBackgroundResource(aliquot.mBackgroundId);
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step may be negative. For example, with range 10..30 and value 28, a step of
                // -2 gives 26, while a step of +5 gives 33, which setValue clamps to 30.
                setValue(getValue() + aliquot.mAliquotValue);
                // The tap changes progress in code, so the SeekBar listener does not report it and
                // the value is sent here instead.
                if (mListenerSeek != null) {
                    mListenerSeek.onSeek(Line_SeekBar.this, getValue(), mMax);
                }
            }
        });
    }

    private void setValue(int value) {
        // Clamps to min..max, then shifts to the bar's 0-based progress. For example, with range
        // 10..30, a value of 35 becomes 30 and then progress 20.
        mSeekBar.setProgress(Math.max(mMin, Math.min(mMax, value)) - mMin);
    }

    private int getValue() {
        return mSeekBar.getProgress() + mMin;
    }

    public void setListenerSeek(ListenerSeek listener) {
        mListenerSeek = listener;
    }

    public void setThumbDrawable(Drawable thumb) {
        mSeekBar.setThumb(thumb);
    }

    /** The track (background) and its filled part. */
    public void setProgressDrawables(Drawable background, Drawable progress) {
        // The SeekBar finds the layers by these ids and sets the level of the progress layer from
        // its progress. The ClipDrawable then shows only that share of the fill from the start
        // edge, over the full track.
        LayerDrawable layers = new LayerDrawable(new Drawable[]{background, new ClipDrawable(progress, Gravity.START, ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        mSeekBar.setProgressDrawable(layers);
    }

    /** The colour of the ends' texts. */
    public void setTextColor(int color) {
        mLeftView.setTextColor(color);
        mRightView.setTextColor(color);
    }
}
