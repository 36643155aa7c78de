/*
 * Wraps a custom seek bar in a vertical layout with a subject label, a value text and left and
 * right step buttons, mapping a caller's min..max range onto progress 0..(max-min). bindAliquots
 * sets the range and wires the buttons, whose tags carry the step each one applies; setRange and
 * setCurrentValue move the bar later. Every progress change refreshes the value text and calls the
 * listener's adjust. Thumb releases and button steps go through a 100 ms debounced handler message
 * that finally calls onSeek with the offset value. A click listener, when set, takes over button
 * clicks instead of moving the bar.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.util.ThemeDrawableUtil;
import com.torbedor.iReader.tools.LOG;

import java.lang.reflect.Field;
import java.text.NumberFormat;

public class Line_SeekBar2 extends ABSPluginView {
    /**
     * Only message code the update handler reacts to; postUpdate removes any pending copy before
     * sending, so at most one is queued.
     */
    private static final int MSG_UPDATE_PROGRESS = 2;
    private boolean mSeekEnabled = false;
    private IreaderSeekBar2 mSeekBar;
    private ListenerSeek mSeekListener;
    private ListenerSeekBtnClick mBtnClickListener;
    /**
     * Last text shown in the value view, either the offset value or a percentage; each updateText
     * call rewrites it.
     */
    public String mCurrentText;
    private TextView mValueView;
    private TextView mSubjectView;
    private String mSubjectText;
    private TextView mLeftView;
    private TextView mRightView;
    /**
     * Caller-facing bounds; the seek bar itself runs from 0 to mMaxValue - mMinValue, and
     * mMinValue is added back when a value is read.
     */
    public int mMaxValue;
    public int mMinValue;
    /**
     * Set true at the end of init and also written by setShowPercent; startRepeat keeps repeating
     * a held button only while it is true.
     */
    private boolean mInitialized;
    public int mDefaultValue;
    private boolean mShowPercent;
    private Drawable mThumbDrawable;

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Fires for programmatic setProgress calls as well as drags, so every change reaches
            // the listener's adjust.
            updateText();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The tag marks the bar as being dragged, for code that reads it by id; the pager and
            // app-wide horizontal scrolling are switched off so the drag is not taken as a page
            // swipe.
            setTag(R.id.id_read_menu_seekbar_tracking, true);
            IreaderViewPager.setIsEnable(false);
            APP.setEnableScrollToLeft(false);
            APP.setEnableScrollToRight(false);
        }

        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The tag is cleared and the final value is delivered through the debounced handler
            // 100 ms after release.
            setTag(R.id.id_read_menu_seekbar_tracking, false);
            postUpdate();
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }
    };

    public Line_SeekBar2(Context context) {
        this(context, null);
    }

    public Line_SeekBar2(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    private OnLongClickListener mLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the click listener does not also apply a
            // step when the finger lifts.
            startRepeat(v, (Aliquot) v.getTag());
            return true;
        }

    };

    @Override
    protected void init(Context context, AttributeSet att, int defStyle) {
        // The layout is inflated into this view first so the findViewById lookups below find its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.plugin_view_seekbar493, this, true);

        super.init(context, att, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        // Attribute index 0 is the subject text, 2 the subject colour and 3 the value colour;
        // absent attributes leave the inherited fields as they were.
        final TypedArray a = context.obtainStyledAttributes(att, com.vellelor.iReaderFree.R.styleable.plugin_attr);
        if (a.hasValue(2)) {
            mSubjectColor = a.getColor(2, 0);
        }
        if (a.hasValue(3)) {
            mValueColor = a.getColor(3, 0);
        }
        if (a.hasValue(0)) {
            mSubjectText = a.getString(0);
        }
        mLeftView = (TextView) findViewById(R.id.ID__plugin_left);
        mRightView = (TextView) findViewById(R.id.ID__plugin_right);
        mSubjectView = (TextView) findViewById(R.id.ID__plugin_subject);
        mValueView = (TextView) findViewById(R.id.ID__plugin_subject_value);
        mSeekBar = (IreaderSeekBar2) findViewById(R.id.ID__plugin_ctrl_skbProgress);
        mSeekBar.setSeekEnabled(mSeekEnabled);

        // With no subject text the subject view's parent is hidden, so everything in that
        // container disappears, not only the label.
        if (TextUtils.isEmpty(mSubjectText)) {
            ((View) mSubjectView.getParent()).setVisibility(GONE);
        } else {
            mSubjectView.setText(mSubjectText);
        }
        // The subject colour is applied to both texts first so that a separate value colour,
        // checked next, overrides it on the value view only.
        if (mSubjectColor != 0) {
            mSubjectView.setTextColor(mSubjectColor);
            mValueView.setTextColor(mSubjectColor);
        }
        if (mValueColor != 0) {
            mValueView.setTextColor(mValueColor);
        }
        mInitialized = true;
        a.recycle();
    }

    public void setProgressDrawable(Drawable progressDrawable) {
        if (progressDrawable != null)
            mSeekBar.setProgressDrawable(progressDrawable);
    }

    public void setSeekPadding(int w, int h, int l, int t) {
        if (mSeekBar != null)
            mSeekBar.setPadding(w, h, l, t);
    }

    /**
     * Max is set before the value so the new progress is mapped against the new range. Example:
     * setRange(30, 10, 15) gives a bar max of 20 and progress 5.
     */
    public void setRange(int maxValue, int minValue, int value) {
        mMaxValue = maxValue;
        mMinValue = minValue;
        updateMax();
        setCurrentValue(value);
    }

    /**
     * No clamping here; ProgressBar limits out-of-range progress to 0..max, so a value below
     * mMinValue shows as the minimum.
     */
    public void setCurrentValue(int value) {
        if (mSeekBar == null)
            return;
        mSeekBar.setProgress(value - mMinValue);
    }

    public void setSplitTrack(boolean isSplitTrack) {
        mSeekBar.setSplitTrack(isSplitTrack);
    }

    public void setLoadingStyle() {
        Drawable mLoadingSeconDrawable = getResources().getDrawable(R.drawable.seek_bar_second_loading);

        mSeekBar.setSecondaryProgressDrawable(ThemeDrawableUtil.tintDrawableWithTheme(mLoadingSeconDrawable));

        Drawable progressDrawable = getResources().getDrawable(R.drawable.seek_bar_progress_src);
        ClipDrawable progressClipdrawable = new ClipDrawable(ThemeDrawableUtil.tintDrawableWithTheme(progressDrawable),
                Gravity.LEFT, ClipDrawable.HORIZONTAL);

        mSeekBar.setProgressDrawable(progressClipdrawable);
        // 来回调整一次进度，使新的进度图生效
        if (mSeekBar.getProgress() == mSeekBar.getMax()) {
            // At max the step goes down first because setProgress clamps to max: +1 would be lost
            // and the following -1 would leave the bar one below where it was. Either branch ends
            // at the starting progress.
            mSeekBar.setProgress(mSeekBar.getProgress() - 1);
            mSeekBar.setProgress(mSeekBar.getProgress() + 1);
        } else {
            mSeekBar.setProgress(mSeekBar.getProgress() + 1);
            mSeekBar.setProgress(mSeekBar.getProgress() - 1);
        }

        // The tinted thumb is built once and cached; setEnabled shares the same cached drawable.
        if (mThumbDrawable == null) {
            mThumbDrawable = ThemeDrawableUtil.tintDrawableWithTheme(getResources().getDrawable(R.drawable.seek_bar_thumb));
        }
        mSeekBar.setThumb(mThumbDrawable);
    }

    /**
     * 设置第二进度值。
     */
    public void setSecondProgress(int progress) {
        mSeekBar.setSecondProgress(progress);
    }

    /*
     * 设置游标的偏移
     */
    public void setThumbOffset(int offs) {
        mSeekBar.setThumbOffset(offs);
    }

    /*
     * 设置游标显示
     */
    public void setThumb(Drawable thumb) {
        mSeekBar.setThumb(thumb);
    }

    public void setLabelText(String text) {
        mSeekBar.setLabelText(text);
    }

    /**
     * 长按左右按钮时是否连续调整
     *
     * @param isShow
     */
    public void setShowPercent(boolean isShow) {
        // Writes the repeat flag read by startRepeat, not mShowPercent; false makes a long press
        // apply one step and then report.
        mInitialized = isShow;
    }

    public void setTrackBackground(Drawable drawable) {
        mSeekBar.setTrackBackground(drawable);
    }

    public void setSecondaryProgressDrawable(Drawable drawable) {
        mSeekBar.setSecondaryProgressDrawable(drawable);
    }

    public void setSeekBarHeight(int height) {
        // 通过反射修改 ProgressBar 的最大/最小高度
        try {
            // The field lookup walks exactly three superclass levels above the bar's runtime
            // class; if that class does not declare the field, the exception is caught and printed
            // and the height stays unchanged. No layout is requested afterwards.
            Field f = mSeekBar.getClass().getSuperclass().getSuperclass().getSuperclass()
                    .getDeclaredField("mMaxHeight");
            f.setAccessible(true);
            f.set(mSeekBar, height);

            f = mSeekBar.getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("mMinHeight");
            f.setAccessible(true);
            f.set(mSeekBar, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTouchEnabled(boolean isEnabled) {
        mSeekBar.setTouchEnabled(isEnabled);
    }

    public void setTrackHeight(int height) {
        mSeekBar.setTrackHeight(height);
    }

    /**
     * setCurrentValue only refreshes the text through the change listener when progress actually
     * changes, and bindAliquots installs that listener; the explicit updateText covers both cases.
     */
    public void setValueAndUpdate(int value) {
        setCurrentValue(value);
        updateText();
    }

    public void setDragEnabled(boolean isEnabled) {
        mSeekBar.setDragEnabled(isEnabled);
    }

    private void updateMin() {
        if (mSeekBar != null)
            mSeekBar.setMin(0);
    }

    private void updateMax() {
        if (mSeekBar != null)
            mSeekBar.setMax(mMaxValue - mMinValue);
    }

    /**
     * The percentage uses raw progress against raw max, not the offset value. Example: range
     * 10..30 at value 15 shows 25.00%, while adjust receives 15 and 30.
     */
    private void updateText() {
        int value = getProgressValue();
        mCurrentText = mShowPercent ? formatPercent(mSeekBar.getProgress(), mSeekBar.getMax()) : String
                .valueOf(value);
        mValueView.setText(mCurrentText);
        if (mSeekListener != null)
            mSeekListener.adjust(Line_SeekBar2.this, value, mMaxValue);
    }

    /**
     * Repeated calls within 100 ms collapse into one handler message, so onSeek fires once after
     * the last step or release.
     */
    private void postUpdate() {
        mUpdateHandler.removeMessages(MSG_UPDATE_PROGRESS);
        mUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
    }

    /**
     * Returns a locale-formatted percentage with at least two decimals, e.g. mark 1 of max 3 gives
     * 33.33% in an English locale. A zero max returns the fixed zero string instead of dividing,
     * and ratios at or above 0.99999 are shown as exactly 100%.
     */
    private static String formatPercent(int mark, int max) {
        if (max == 0) {
            return "0.00%";
        }
        double per = (double) mark / max;
        if (per >= 0.99999) {
            per = 1.0;
        }
        NumberFormat pf = NumberFormat.getPercentInstance();
        pf.setMinimumFractionDigits(2);
        return pf.format(per);
    }

    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {

            onAliquotClick((Aliquot) v.getTag());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * When a click listener is set the bar is not moved here. The listener gets the current
     * progress, the step and two flags: the first is true when progress plus step passes max, the
     * second when it falls below 0. Example: max 20, progress 18, step 5 gives 23, so the first
     * flag is true.
     */
    private void onAliquotClick(Aliquot aliquot) {
        if (mBtnClickListener != null) {
            int step = aliquot.mAliquotValue;
            int maxVolume = mSeekBar.getMax();
            int result = step + mSeekBar.getProgress();

            boolean isToLeft = result > maxVolume;
            boolean isToRight = !isToLeft && result < 0;
            mBtnClickListener.onClick(mSeekBar.getProgress(), aliquot.mAliquotValue, isToLeft, isToRight);
        } else {
            // Without a listener the step is applied locally and onSeek follows after the
            // debounce.
            applyAliquotStep(aliquot);
            postUpdate();
        }
    }

    /**
     * Applies one step at once, then reschedules itself every 100 ms while the view stays pressed;
     * the first run after release stops the loop and sends the final update.
     */
    private void startRepeat(final View v, final Aliquot aliquot) {
        applyAliquotStep(aliquot);
        if (mInitialized) {
            if (v.isPressed()) {
                mUpdateHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startRepeat(v, aliquot);
                    }
                }, 100);
            } else {
                postUpdate();
            }
        } else {
            postUpdate();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing the view, so its
     * messages and the repeat runnables run on that thread.
     */
    private Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_PROGRESS) {
                updateText();
                // onSeek receives the offset value, unlike the raw progress used for the
                // percentage text.
                if (mSeekListener != null)
                    mSeekListener.onSeek(Line_SeekBar2.this, mSeekBar.getProgress() + mMinValue, mMaxValue);
            }
        }
    };

    public View getLeftView() {
        return mLeftView;
    }

    public View getRightView() {
        return mRightView;
    }

    public IreaderSeekBar2 getSeekBar() {
        return mSeekBar;
    }

    public int getThumbOffset() {
        return mSeekBar.getThumbOffset();
    }

    public void setSeekBarTouchEnabled(boolean bEnabled) {
        mSeekBar.setSeekBarTouchEnabled(bEnabled);
    }

    /**
     * Returns 0 before the bar exists; otherwise progress plus mMinValue, which lies in the
     * caller's range.
     */
    public int getProgressValue() {
        return mSeekBar != null ? mSeekBar.getProgress() + mMinValue : 0;
    }

    public void setTickText(String tick) {
        mSeekBar.setTickText(tick);
    }

    public void setLabel(String label) {
        mSeekBar.setLabel(label);
    }

    public void setBtnClickListener(ListenerSeekBtnClick listener) {
        this.mBtnClickListener = listener;
    }

    public void setSeekEnabled(boolean seekEnabled) {
        this.mSeekEnabled = seekEnabled;
        if (mSeekBar != null) {
            mSeekBar.setSeekEnabled(mSeekEnabled);
        }
    }

    public void setStepSize(int step) {
        mSeekBar.setStepSize(step);
    }

    public void setTickDrawable(Drawable drawable) {
        mSeekBar.setTickDrawable(drawable);
    }

    /**
     * Does nothing unless both buttons are given. Min and max reach the bar before the default
     * value so the value is offset against the new range; updateText runs before the change
     * listener is attached, so the text is right even if progress did not change.
     */
    public void bindAliquots(int maxValue, int minValue, int defaultValue, Aliquot left, Aliquot right, boolean percent) {
        if (left != null && right != null) {
            mShowPercent = percent;
            mMinValue = minValue;
            mMaxValue = maxValue;
            mDefaultValue = defaultValue;
            updateMin();
            updateMax();
            setCurrentValue(mDefaultValue);
            updateText();

            // A zero id means no background; a failing resource lookup is logged and leaves the
            // old background in place.
            if (left.mBackgroundId != 0) {
                try {
                    mLeftView.setBackgroundResource(left.mBackgroundId);
                } catch (Throwable e) {
                    LOG.e(e);
                }
            }
            if (right.mBackgroundId != 0) {
                try {
                    mRightView.setBackgroundResource(right.mBackgroundId);
                } catch (Throwable e) {
                    LOG.e(e);
                }
            }
            if (!TextUtils.isEmpty(left.mContent)) {
                mLeftView.setText(left.mContent);
            }
            if (!TextUtils.isEmpty(right.mContent)) {
                mRightView.setText(right.mContent);
            }

            mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
            mLeftView.setOnClickListener(mClickListener);
            mRightView.setOnClickListener(mClickListener);
            mLeftView.setOnLongClickListener(mLongClickListener);
            mRightView.setOnLongClickListener(mLongClickListener);

            // The click and long-click listeners read these tags back and cast them to Aliquot to
            // get the step.
            mLeftView.setTag(left);
            mRightView.setTag(right);
        }
    }

    public void setMaxStep(int maxStep) {
        mSeekBar.setMaxStep(maxStep);
    }

    public void setSeekListener(ListenerSeek seekListener) {
        this.mSeekListener = seekListener;
    }

    /**
     * Clamps progress plus step to 0..max. Example: max 20, progress 2, step -5 gives -3, clamped
     * to 0; progress 18, step 5 gives 23, clamped to 20.
     */
    private void applyAliquotStep(Aliquot aliquot) {
        int step = aliquot.mAliquotValue;
        int maxVolume = mSeekBar.getMax();
        int result = mSeekBar.getProgress() + step;
        if (result >= maxVolume) {
            result = maxVolume;
        } else if (result <= 0) {
            result = 0;
        }
        mSeekBar.setProgress(result);
        updateText();
        mSeekBar.postInvalidate();
    }

    @Override
    public void setEnabled(boolean enable) {
        // Returning early when nothing changes avoids rebuilding the thumb and walking the view
        // tree again.
        if (enable == isEnabled()) {
            return;
        }
        super.setEnabled(enable);

        if (mThumbDrawable == null) {
            mThumbDrawable = ThemeDrawableUtil.tintDrawableWithTheme(getResources().getDrawable(R.drawable.seek_bar_thumb));
        }
        // A disabled bar loses its thumb entirely; enabling restores the cached tinted one.
        if (enable && mThumbDrawable != null)
            mSeekBar.setThumb(mThumbDrawable);
        else
            mSeekBar.setThumb(null);
        setViewTreeEnabled(this, enable);
        mSeekBar.requestLayout();
    }

    /**
     * Recurses down to leaf views only; ViewGroups inside the tree are not enabled or disabled
     * themselves, only their children.
     */
    private void setViewTreeEnabled(View view, boolean enable) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                setViewTreeEnabled(viewGroup.getChildAt(i), enable);
            }
        } else {
            view.setEnabled(enable);
        }
    }

    @Override
    public void setSubjectColor(int subjectColor) {
        super.setSubjectColor(subjectColor);
    }


}
