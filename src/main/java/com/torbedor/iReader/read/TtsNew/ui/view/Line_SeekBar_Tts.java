/*
 * Plugin view that pairs a seek bar with left and right step buttons, a subject label and a value
 * label. It maps the range minValue..maxValue onto seek-bar progress 0..maxValue-minValue, and it
 * attaches its listeners only in bind. Each progress change refreshes the value text and calls
 * seekListener.adjust at once. onSeek instead goes through progressHandler, delayed 100 ms and
 * collapsed, after a drag ends or a button step finishes. Taps either step the bar here or pass
 * the step to a ListenerSeekBtnClick, and long presses repeat the step while held.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.ABSPluginView;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.IreaderViewPager;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.util.ThemeColorUtil;
import com.torbedor.iReader.tools.LOG;

import java.lang.reflect.Field;
import java.text.NumberFormat;

public class Line_SeekBar_Tts extends ABSPluginView {
    /**
     * Found in init; most setters use it without a null check.
     */
    private IreaderSeekBarTTS seekBar;
    /**
     * Themed thumb, built once by applyDrawableStyle or setEnabled and then reused by both.
     */
    private Drawable thumbDrawable;
    private ListenerSeek seekListener;
    private ListenerSeekBtnClick btnClickListener;
    /**
     * Range bounds; progress on the bar is kept relative to minValue.
     */
    public int minValue;
    public int maxValue;
    /**
     * Set only by bind; later moves change the seek bar, not this field.
     */
    public int value;
    /**
     * Last text put in the value label, either a plain number or a percentage.
     */
    public String progressText;
    private TextView subjectValueView;
    private TextView subjectView;
    private TextView leftView;
    private TextView rightView;
    private String subjectText;
    /**
     * Set at the end of init and by setInitialized; a long press repeats only while this is true.
     */
    private boolean initialized;
    /**
     * Set by bind; makes the value label show progress as a percentage of the bar's max.
     */
    private boolean percentMode;
    /**
     * Forwarded to the seek bar's setThumbTouchOnly, both in init and on every change.
     */
    private boolean trackingEnabled = false;
    /**
     * What code of the delayed message that delivers onSeek.
     */
    private static final int MSG_SEEK_PROGRESS = 2;

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seek) {
            // Clears the drag tag on this view and queues the delayed onSeek, so the listener
            // hears the final position once.
            setTag(R.id.id_read_menu_seekbar_tracking, false);
            scheduleProgressUpdate();
            SensorsDataAutoTrackHelper.trackViewOnClick(seek);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seek) {
            // Marks this view as being dragged, and turns off pager paging and app-wide left/right
            // scrolling during the drag.
            setTag(R.id.id_read_menu_seekbar_tracking, true);
            IreaderViewPager.setIsEnable(false);
            APP.setEnableScrollToLeft(false);
            APP.setEnableScrollToRight(false);
        }

        @Override
        public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
            // Runs on every change, from the user or from code, so adjust fires continuously.
            updateProgressText();
        }

    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The tag is the Aliquot stored on that button by bind.
            onAliquotLongPress(v, (Aliquot) v.getTag());
            return true;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            onAliquotClick((Aliquot) v.getTag());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Built with the no-argument Handler, so messages run on the Looper of the thread that created
     * the view.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reports the real value, progress + minValue, together with maxValue.
            if (msg.what == MSG_SEEK_PROGRESS) {
                updateProgressText();
                if (seekListener != null) {
                    seekListener.onSeek(Line_SeekBar_Tts.this, seekBar.getProgress() + minValue, maxValue);
                }
            }
        }
    };

    private void updateProgressText() {
        // Percent mode reads the raw progress and the bar's max, not the offset value: progress 50
        // of max 200 shows 25.00%.
        int val = getCurrentValue();
        if (percentMode) {
            progressText = formatPercent(seekBar.getProgress(), seekBar.getMax());
        } else {
            progressText = String.valueOf(val);
        }
        subjectValueView.setText(progressText);
        if (seekListener != null) {
            seekListener.adjust(this, val, maxValue);
        }
    }

    private void scheduleProgressUpdate() {
        // Calls less than 100 ms apart collapse into one onSeek.
        progressHandler.removeMessages(MSG_SEEK_PROGRESS);
        progressHandler.sendEmptyMessageDelayed(MSG_SEEK_PROGRESS, 100);
    }

    /**
     * Formats progress/max as a percentage with at least two decimals in the default locale; a max
     * of 0 returns "0.00%".
     */
    private static String formatPercent(int progress, int max) {
        if (max == 0)
            return "0.00%";

        double val = (double) progress / max;
        // Ratios of 0.99999 or more are replaced by exactly 1.0.
        val = val >= 0.99999 ? 1.0 : val;

        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMinimumFractionDigits(2);
        return nf.format(val);
    }

    /**
     * With no ListenerSeekBtnClick, the step is applied here and onSeek is queued. Otherwise the
     * listener receives the current progress, the step and two overflow flags, and it decides what
     * happens.
     */
    private void onAliquotClick(Aliquot aliquot) {
        if (btnClickListener == null) {
            stepProgress(aliquot);
            scheduleProgressUpdate();
            return;
        }

        boolean isUpKey;
        boolean isDownKey;

        int total = aliquot.mAliquotValue + seekBar.getProgress();
        // isDownKey means the step would pass max, and isUpKey means it would go below 0. With max
        // 100, progress 98 and step 5, the total is 103, so isDownKey is true and isUpKey is
        // false.
        isDownKey = total <= seekBar.getMax() ? false : true;
        isUpKey = total < 0 ? true : false;

        btnClickListener.onClick(seekBar.getProgress(), aliquot.mAliquotValue, isDownKey, isUpKey);
    }

    private void applyMinValue() {
        if (seekBar != null) {
            seekBar.setMin(minValue); // API level 26+
        }
    }

    private void applyMaxValue() {
        if (seekBar != null) {
            // The bar's max is the width of the range: max 10 and min 2 give 8.
            seekBar.setMax(maxValue - minValue);
        }
    }

    /**
     * Steps once, then posts itself again every 100 ms while the view stays pressed. On release,
     * or before init has finished, it queues a single onSeek instead of one per step.
     */
    private void onAliquotLongPress(final View v, final Aliquot aliquot) {
        stepProgress(aliquot);

        if (!initialized || !v.isPressed()) {
            scheduleProgressUpdate();
            return;
        }
        // post for long pressing
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onAliquotLongPress(v, aliquot);
            }
        }, 100);
    }

    public Line_SeekBar_Tts(Context context) {
        this(context, null);
    }

    public Line_SeekBar_Tts(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int style) {
        // The layout is inflated into this view first, so the findViewById lookups below can find
        // its children.
        LayoutInflater.from(getContext()).inflate(R.layout.tts_plugin_view_seekbar, this, true);
        super.init(context, attrs, style);
        setOrientation(VERTICAL);
        // mSubjectColor and mValueColor are inherited fields, and a color of 0 is treated below as
        // unset.
        TypedArray a = context.obtainStyledAttributes(attrs, com.vellelor.iReaderFree.R.styleable.plugin_attr);
        // subject color
        if (a.hasValue(2)) {
            mSubjectColor = a.getColor(2, 0);
        }

        // value color
        if (a.hasValue(3)) {
            mValueColor = a.getColor(3, 0);
        }

        // subject text
        if (a.hasValue(0)) {
            subjectText = a.getString(0);
        }

        leftView = findViewById(R.id.ID__plugin_left);

        rightView = findViewById(R.id.ID__plugin_right);

        subjectView = findViewById(R.id.ID__plugin_subject);
        subjectValueView = findViewById(R.id.ID__plugin_subject_value);

        seekBar = findViewById(R.id.ID__plugin_ctrl_skbProgress);
        seekBar.setThumbTouchOnly(trackingEnabled);

        // With no subject text, the whole parent container of the subject label is hidden.
        if (TextUtils.isEmpty(subjectText)) {
            View box = (View) subjectView.getParent();
            box.setVisibility(GONE);
        } else {
            subjectView.setText(subjectText);
        }

        if (mSubjectColor != 0) {
            subjectView.setTextColor(mSubjectColor);
            subjectValueView.setTextColor(mSubjectColor);
        }

        // Applied after the subject color, so a set value color wins on the value label.
        if (mValueColor != 0) {
            subjectValueView.setTextColor(mValueColor);
        }

        initialized = true;
        // The TypedArray is recycled only after every attribute has been read.
        a.recycle();
    }

    public void setSeekProgressDrawable(Drawable draw) {
        if (draw != null) {
            seekBar.setProgressDrawable(draw);
        }
    }

    public void setSeekBarPadding(int left, int top, int right, int bottom) {
        if (seekBar != null) {
            seekBar.setPadding(left, top, right, bottom);
        }
    }

    /**
     * Both bounds are stored before applyMaxValue uses their difference, and then the value is
     * offset by minValue. Max 10, min 2 and value 5 give a bar max of 8 and a progress of 3.
     */
    public void setRange(int max, int min, int value) {
        maxValue = max;
        minValue = min;
        applyMaxValue();
        setCurrentValue(value);
    }

    public void setCurrentValue(int value) {
        if (seekBar == null) {
            return;
        }
        seekBar.setProgress(value - minValue);
    }

    public void setSplitTrackEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= 21) {
            seekBar.setSplitTrack(enabled);
        }
    }

    public void applyDrawableStyle() {
        Drawable secondarProgressDrawable = getResources().getDrawable(R.drawable.seek_bar_second_loading);
        secondarProgressDrawable = ThemeColorUtil.tintDrawableWithTheme(secondarProgressDrawable);
        seekBar.setLoadingDrawable(secondarProgressDrawable);

        Drawable progressDrawable = getResources().getDrawable(R.drawable.seek_bar_progress_src);
        progressDrawable = ThemeColorUtil.tintDrawableWithTheme(progressDrawable);
        progressDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        seekBar.setProgressDrawable(progressDrawable);
        // Moving progress by one and back leaves it unchanged but sends two progress updates
        // through the new ClipDrawable. At max it steps down first, otherwise up first, so the
        // value in between stays within 0..max when max is positive: 100 of 100 goes to 99 and
        // then back to 100.
        if (seekBar.getProgress() == seekBar.getMax()) {
            seekBar.setProgress(seekBar.getProgress() - 1);
            seekBar.setProgress(seekBar.getProgress() + 1);
        } else {
            seekBar.setProgress(seekBar.getProgress() + 1);
            seekBar.setProgress(seekBar.getProgress() - 1);
        }
        if (thumbDrawable == null) {
            Drawable drawable = getResources().getDrawable(R.drawable.seek_bar_thumb);
            drawable = ThemeColorUtil.tintDrawableWithTheme(drawable);
            thumbDrawable = drawable;
        }
        seekBar.setThumb(thumbDrawable);
    }

    public void setSecondaryProgress(int progress) {
        seekBar.setThumbHeight(progress);
    }

    public void setThumbOffsetValue(int offset) {
        seekBar.setThumbOffset(offset);
    }

    public void setThumbDrawable(Drawable drawable) {
        seekBar.setThumb(drawable);
    }

    public void setLabelText(String labelText) {
        seekBar.setEndLabel(labelText);
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setSecondaryDrawable(Drawable drawable) {
        seekBar.setStartIcon(drawable);
    }

    public void setSecondaryProgressDrawable(Drawable secondarProgressDrawable) {
        if (secondarProgressDrawable != null) {
            seekBar.setLoadingDrawable(secondarProgressDrawable);
        }
    }

    /**
     * Uses reflection to set the private mMaxHeight and mMinHeight fields, on the class three
     * levels above the seek bar's runtime class, both to height. Any failure, such as a missing
     * field, is printed and ignored.
     */
    public void setThumbHeight(int height) {
        try {
            Class<?> class_s = seekBar.getClass().getSuperclass().getSuperclass().getSuperclass();
            Field max_filed = class_s.getDeclaredField("mMaxHeight");
            max_filed.setAccessible(true);
            max_filed.set(seekBar, height);
            Field min_filed = class_s.getDeclaredField("mMinHeight");
            min_filed.setAccessible(true);
            min_filed.set(seekBar, height);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setThumbEnabled(boolean enabled) {
        seekBar.setShowProgressText(enabled);
    }

    public void setTrackHeight(int height) {
        seekBar.setDotPercent(height);
    }

    /**
     * Unlike setCurrentValue, it also refreshes the label and calls adjust at once; no onSeek is
     * queued.
     */
    public void setValueAndRefresh(int value) {
        setCurrentValue(value);
        updateProgressText();
    }

    public void setShowThumb(boolean show) {
        seekBar.setShowThumb(show);
    }

    /**
     * Does nothing if either Aliquot is null. Otherwise it stores the range and mode, positions
     * the bar, shows the value, and styles and labels both buttons. On a first call the change
     * listener is attached only after this setup, so positioning the bar does not reach
     * onProgressChanged.
     */
    public void bind(int max, int min, int val, final Aliquot minAliquot, final Aliquot maxAliquot, boolean percent) {

        if (minAliquot == null || maxAliquot == null) {
            return;
        }

        this.percentMode = percent;
        this.minValue = min;
        this.maxValue = max;
        this.value = val;

        applyMinValue();
        applyMaxValue();
        setCurrentValue(value);
        updateProgressText();

        // A background id of 0 is skipped, and a failure to load one is logged without stopping
        // the binding.
        if (minAliquot.mBackgroundId != 0) {
            try {
                leftView.setBackgroundResource(minAliquot.mBackgroundId);
            } catch (Throwable e) {
                LOG.e(e);
            }
        }

        if (maxAliquot.mBackgroundId != 0) {
            try {
                rightView.setBackgroundResource(maxAliquot.mBackgroundId);
            } catch (Throwable e) {
                LOG.e(e);
            }
        }

        if (!TextUtils.isEmpty(minAliquot.mContent)) {
            leftView.setText(minAliquot.mContent);
        }

        if (!TextUtils.isEmpty(maxAliquot.mContent)) {
            rightView.setText(maxAliquot.mContent);
        }

        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        leftView.setOnClickListener(clickListener);
        rightView.setOnClickListener(clickListener);

        leftView.setOnLongClickListener(longClickListener);
        rightView.setOnLongClickListener(longClickListener);

        // The click and long-click listeners read these tags back to learn each button's step.
        leftView.setTag(minAliquot);
        rightView.setTag(maxAliquot);
    }

    public View getLeftView() {
        return leftView;
    }

    public View getRightView() {
        return rightView;
    }

    public IreaderSeekBarTTS getSeekBar() {
        return seekBar;
    }

    public int getThumbOffset() {
        return seekBar.getThumbOffset();
    }

    public void setLabelVisible(boolean visible) {
        seekBar.setShowDot(visible);
    }

    /**
     * Returns 0 before the seek bar has been found.
     */
    public int getCurrentValue() {
        return seekBar != null ? seekBar.getProgress() + minValue : 0;
    }

    public void setSeekLabel(String labelText) {
        seekBar.setProgressText(labelText);
    }

    public void setProgressLabel(String labelText) {
        seekBar.setStartLabel(labelText);
    }

    public void setBtnClickListener(ListenerSeekBtnClick listener) {
        this.btnClickListener = listener;
    }

    /**
     * Only leaf views have their enabled flag set; ViewGroups are walked, but their own flag is
     * left alone.
     */
    private void setEnabledRecursive(View v, boolean enabled) {
        if (v == null)
            return;
        if (v instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) v;
            for (int i = 0, count = vp.getChildCount(); i < count; i++) {
                setEnabledRecursive(vp.getChildAt(i), enabled);
            }
        } else {
            v.setEnabled(enabled);
        }
    }

    /**
     * Applies the step clamped to 0..max. Progress 95 with step 10 and max 100 gives 100, and step
     * -10 at progress 3 gives 0.
     */
    private void stepProgress(Aliquot aliquot) {
        int progress = aliquot.mAliquotValue + seekBar.getProgress();
        if (progress >= seekBar.getMax()) {
            progress = seekBar.getMax();
        } else if (progress <= 0) {
            progress = 0;
        }
        seekBar.setProgress(progress);
        updateProgressText();
        seekBar.postInvalidate();
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
        if (seekBar != null) {
            seekBar.setThumbTouchOnly(trackingEnabled);
        }
    }

    public void setSeekStep(int step) {
        seekBar.setEdgeOffset(step);
    }

    public void setIndicatorDrawable(Drawable d) {
        seekBar.setIndicatorDrawable(d);
    }

    public void setTextSize(int textSize) {
        seekBar.setTrackColor(textSize);
    }

    public void setSeekListener(ListenerSeek l) {
        this.seekListener = l;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Returns early when the state is unchanged, so the thumb and children are not reset.
        if (enabled == isEnabled()) {
            return;
        }
        super.setEnabled(enabled);
        if (thumbDrawable == null) {
            Drawable drawable = getResources().getDrawable(R.drawable.seek_bar_thumb);
            drawable = ThemeColorUtil.tintDrawableWithTheme(drawable);
            thumbDrawable = drawable;
        }
        // A disabled bar shows no thumb, and the cached themed thumb is put back on enabling.
        if (enabled && thumbDrawable != null) {
            seekBar.setThumb(thumbDrawable);
        } else {
            seekBar.setThumb(null);
        }
        setEnabledRecursive(this, enabled);
        seekBar.requestLayout();
    }

    @Override
    public void setSubjectColor(int color) {
        super.setSubjectColor(color);
    }

}
