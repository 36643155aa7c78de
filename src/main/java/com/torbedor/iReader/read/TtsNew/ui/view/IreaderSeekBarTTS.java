/*
 * Draws a TTS seek bar in layers around the stock SeekBar drawing. The layers are a loading
 * background stretched over the content area, an optional rounded track, start and end icons and
 * labels, a dot marker, a shadow under the thumb, then the stock progress and thumb, and last a
 * number or custom text over the thumb. onDraw shifts the canvas to the centre of the padded
 * content area, so the track, icon and label helpers use bounds symmetric around zero, while the
 * dot, shadow and text draw in view coordinates after the restore. Most setters only store a value
 * that takes effect on the next redraw. Touches can be limited to presses near the thumb.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.SeekBar;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.util.ThemeColorUtil;
import com.torbedor.iReader.tools.Util;

public class IreaderSeekBarTTS extends SeekBar {
    Paint backgroundPaint;
    /**
     * Bottom layer, stretched over the whole padded content area on every draw; setLoadingDrawable
     * swaps it.
     */
    Drawable loadingDrawable = APP.getResources().getDrawable(R.drawable.seek_bar_second_loading);
    boolean showProgressText;
    boolean thumbTouchOnly = false;
    /**
     * Copy of the thumb kept by the overridden setThumb. The progress text, shadow and touch
     * filter are skipped while it is null.
     */
    Drawable thumbDrawable;
    /**
     * Extra margin on each side of the thumb within which a press still counts when thumbTouchOnly
     * is set.
     */
    int touchSlop;
    /**
     * Subtracted from the track height so the track is slightly thinner than the thumb.
     */
    int thumbInset = Util.dipToPixel2(2);
    boolean showTrack = false;
    private String progressText;
    private String startLabel;
    private String endLabel;
    private Drawable startIcon;
    private Drawable endIcon;
    /**
     * Own copy, not passed to SeekBar; it is only added to the progress number that
     * drawProgressText shows.
     */
    private int min;
    protected Paint textPaint;//绘制游标上的文字Paint
    /**
     * Distance of the start and end icons and labels from the ends of the content area.
     */
    private int edgeOffset = Util.dipToPixel2(6);
    private Rect textBounds = new Rect();//文字边界
    private boolean showDot;
    private Paint dotPaint;
    /**
     * Dot position as a percentage of the view width. Zero or less picks a default position, and
     * it also widens the text-centring span in drawProgressText.
     */
    private int dotPercent;
    /**
     * When positive, replaces the thumb's intrinsic height as the track height.
     */
    private int thumbHeight;

    public IreaderSeekBarTTS(Context context) {
        super(context);
        initPaints(context);
    }

    public IreaderSeekBarTTS(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public IreaderSeekBarTTS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void drawTrack(Canvas canvas) {
        int backgroundHeight = thumbDrawable.getIntrinsicHeight();
        if (thumbHeight > 0) {
            backgroundHeight = thumbHeight;
        }
        // Example: a content width of 300 and a thumb height of 20 with a 2px inset give a rect
        // from (-150,-9) to (150,9). Unary minus binds before the shift, so an odd width puts the
        // left edge one pixel further out.
        RectF trackRect = new RectF(-(getWidth() - getPaddingLeft() - getPaddingRight()) >> 1,
                -(backgroundHeight - thumbInset) >> 1, (getWidth() - getPaddingLeft() - getPaddingRight()) >> 1, (backgroundHeight - thumbInset) >> 1);
        // The corner radius is half the full height, so the ends are fully rounded.
        canvas.drawRoundRect(trackRect, backgroundHeight / 2, backgroundHeight / 2, backgroundPaint);
    }

    private void drawStartIcon(Canvas canvas) {
        if (startIcon == null) {
            return;
        }
        int left = edgeOffset - (getWidth() - getPaddingLeft() - getPaddingRight() >> 1);
        startIcon.setBounds(left, -startIcon.getIntrinsicHeight() >> 1, left + startIcon.getIntrinsicWidth(), (startIcon.getIntrinsicHeight() >> 1));
        // Drawn only once progress passes 5% of max: with max 100, progress 5 hides it and
        // progress 6 shows it.
        if ((getProgress() * 1.0f / getMax()) > 0.05f) {
            startIcon.draw(canvas);
        }
    }

    private void initPaints(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(ThemeColorUtil.getThemeGray());
        // textPaint and dotPaint are created only if still null, while backgroundPaint is
        // recreated on each call.
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(Util.dipToPixel2(10));
            textPaint.setColor(ThemeColorUtil.getThemeTextColor());
        }
        if (dotPaint == null) {
            dotPaint = new Paint();
            dotPaint.setAntiAlias(true);
            dotPaint.setColor(ThemeColorUtil.getThemeColorWithAlpha(0.15f));
            dotPaint.setStrokeWidth(Util.dipToPixel2(1));
            dotPaint.setStyle(Paint.Style.STROKE);
        }
    }

    private void drawProgressText(Canvas canvas) {
        if (thumbDrawable == null || !showProgressText) {
            return;
        }
        // The default text is progress plus min. For example, progress 3 with min 1 gives "4",
        // because the two ints add before the string join. A non-empty progressText replaces it.
        String progressText = getProgress() + min + "";
        if (!TextUtils.isEmpty(this.progressText)) {
            progressText = this.progressText;
        }
        textPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);
        // Centres the text over the thumb width using integer maths; with no dot percent set, 6dp
        // is added to that width. Example: a 40px thumb, 6dp = 18px and a 20px-wide text give (40
        // + 18 - 20) / 2 = 19px from the thumb's left edge.
        float textX = (thumbDrawable.getIntrinsicWidth() + (dotPercent <= 0 ? Util.dipToPixel2(6) : 0) - textBounds.width()) / 2;
        // The y value places the text bounds roughly centred on the view's vertical middle.
        canvas.drawText(progressText, thumbDrawable.getBounds().left + textX, getHeight() / 2f + textBounds.height() / 2f, textPaint);
    }

    private void drawEndLabel(Canvas canvas) {
        if (TextUtils.isEmpty(endLabel)) {
            return;
        }
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Half of -(top + bottom) centres the text height on y = 0, which is the content centre in
        // the translated canvas.
        int baseline = (int) (-fontMetrics.top / 2 - fontMetrics.bottom / 2);
        int left = -edgeOffset + (getWidth() - getPaddingLeft() - getPaddingRight() >> 1);
        if ((getProgress() * 1.0f / getMax()) < 0.95f) {
            // Drawn only below 95% progress. The x is moved left by the text size, not by the
            // measured text width.
            canvas.drawText(endLabel, left - textPaint.getTextSize(), baseline, textPaint);
        }
    }

    private void drawDot(Canvas canvas) {
        if (dotPaint == null || !showDot) {
            return;
        }
        float cx;
        if (dotPercent > 0) {
            // Example: a width of 1000 and a dotPercent of 50 put the centre at 500 minus 1.5dp.
            // Otherwise the dot sits at 75% of the width minus 15dp. The radius is 3dp, and the
            // dot is vertically centred in the whole view.
            cx = getWidth() * (dotPercent / 100f) - (Util.dipToPixel2(3) / 2f);
        } else {
            cx = getWidth() * 0.75f - Util.dipToPixel2(15);
        }
        canvas.drawCircle(cx, getHeight() >> 1, Util.dipToPixel2(3), dotPaint);
    }

    private void drawStartLabel(Canvas canvas) {
        if (TextUtils.isEmpty(startLabel)) {
            return;
        }
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        int baseline = (int) (-fontMetrics.top / 2 - fontMetrics.bottom / 2);
        int left = edgeOffset - (getWidth() - getPaddingLeft() - getPaddingRight() >> 1);
        if ((getProgress() * 1.0f / getMax()) > 0.05f) {
            canvas.drawText(startLabel, left, baseline, textPaint);
        }
    }

    private void applyTheme() {
        if (backgroundPaint != null) {
            // Called only from setDotPercent, so setting a dot position also replaces the track,
            // text and dot colours chosen in initPaints.
            backgroundPaint.setColor(ThemeColorUtil.getDefaultAccentColor("theme_bg2"));
        }
        if (textPaint != null) {
            textPaint.setColor(getResources().getColor(R.color.share_idea_style1_color));
        }
        if (dotPaint != null) {
            dotPaint.setColor(ThemeColorUtil.getGrayWithAlpha("theme_bg2",0.15f));
        }
    }

    private void drawEndIcon(Canvas canvas) {
        if (endIcon == null) {
            return;
        }
        int right = -edgeOffset + (getWidth() - getPaddingLeft() - getPaddingRight() >> 1);
        // The right edge sits edgeOffset inside the content's right end and is vertically centred
        // on zero. It is drawn only below 95% progress, mirroring the start icon.
        endIcon.setBounds(right - endIcon.getIntrinsicWidth(), -endIcon.getIntrinsicHeight() >> 1, right, (endIcon.getIntrinsicHeight() >> 1));
        if ((getProgress() * 1.0f / getMax()) < 0.95f) {
            endIcon.draw(canvas);
        }
    }

    void drawThumbShadow(Canvas canvas) {
        if (thumbDrawable == null || backgroundPaint == null) {
            return;
        }
        int saved = canvas.save();
        Drawable shadow = getResources().getDrawable(R.drawable.ic_read_thumb_shadow);
        int shadowOffset = thumbDrawable.getIntrinsicWidth() / 6;
        // Applies the same shift the stock seek bar uses before drawing its thumb, so the thumb
        // bounds line up with the shadow. The shadow extends one sixth of the thumb width beyond
        // each side, for example 6px for a 36px thumb.
        canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
        shadow.setBounds(thumbDrawable.getBounds().left - shadowOffset, thumbDrawable.getBounds()
                .top - shadowOffset, thumbDrawable.getBounds().right + shadowOffset, thumbDrawable.getBounds().bottom + shadowOffset);
        shadow.draw(canvas);
        canvas.restoreToCount(saved);
    }

    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
    }

    public void setTrackColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setThumbTouchOnly(boolean b) {
        thumbTouchOnly = b;
    }

    public void setStartIcon(Drawable startIcon) {
        this.startIcon = startIcon;
    }

    public void setEdgeOffset(int offset) {
        edgeOffset = offset;
    }

    public void setShowTrack(boolean show) {
        showTrack = show;
    }

    public void setProgressText(String text) {
        progressText = text;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    public void setEndLabel(String endLabel) {
        this.endLabel = endLabel;
    }

    public void setShowProgressText(boolean showProgress) {
        this.showProgressText = showProgress;
    }

    public void setDotPercent(int dotPercent) {
        this.dotPercent = dotPercent;
        applyTheme();
    }

    public void setEndIcon(Drawable endIcon) {
        this.endIcon = endIcon;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    /** Shows or hides the thumb (a hidden one is drawn fully transparent). */
    public void setShowThumb(boolean show) {
        Drawable thumb = getThumb();
        if (thumb != null) {
            thumb.setAlpha(show ? 255 : 0);
            invalidate();
        }
    }

    /** The drawable that marks the position on the bar: its thumb. */
    public void setIndicatorDrawable(Drawable indicator) {
        setThumb(indicator);
    }

    public void setStartLabel(String startLabel) {
        this.startLabel = startLabel;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // This order sets the layers. The background, track, icons and labels are drawn under the
        // translation. The dot and shadow come before super.onDraw so the progress and thumb cover
        // them, and the progress text comes last, on top of the thumb.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight()) >> 1, (getHeight() - getPaddingTop() - getPaddingBottom()) >> 1);
        // The bounds span the padded content area, centred on the translated origin.
        loadingDrawable.setBounds(-(getWidth() - getPaddingLeft() - getPaddingRight()) >> 1, -(getHeight() - getPaddingTop() - getPaddingBottom()) >> 1, (getWidth() - getPaddingLeft() - getPaddingRight()) >> 1, (getHeight() - getPaddingTop() - getPaddingBottom()) >> 1);
        loadingDrawable.draw(canvas);
        if (showTrack) {
            drawTrack(canvas);
        }
        drawStartIcon(canvas);
        drawEndIcon(canvas);
        drawStartLabel(canvas);
        drawEndLabel(canvas);
        canvas.restore();
        drawDot(canvas);
        drawThumbShadow(canvas);
        super.onDraw(canvas);
        drawProgressText(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        // When thumbTouchOnly is on and a thumb is known, an ACTION_DOWN outside the thumb bounds
        // plus the thumb offset, widened by touchSlop, returns false without reaching SeekBar, so
        // the bar does not take that gesture. Example: bounds 100 to 140, offset 10 and slop 24
        // accept x from 86 to 174. Other actions pass straight through.
        return ((!thumbTouchOnly || event.getAction() != MotionEvent.ACTION_DOWN || thumbDrawable == null || (!(x > getThumbOffset() + thumbDrawable.getBounds().right + touchSlop) && !(x < getThumbOffset() + thumbDrawable.getBounds().left - touchSlop)))) && super.onTouchEvent(event);
    }

    @Override
    public void setMin(int min) {
        // Not forwarded to SeekBar, so the bar's range stays as it was; only the shown number is
        // offset.
        this.min = min;
    }

    @Override
    public void setThumb(Drawable thumb) {
        // The field follows even a null thumb, which turns off the text, shadow and touch
        // filtering. SeekBar keeps its previous thumb, since only non-null thumbs are passed up.
        thumbDrawable = thumb;
        if (thumb != null) {
            super.setThumb(thumb);
        }
    }
}
