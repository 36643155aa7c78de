/*
 * Draws BARS vertical bars along the bottom of the padded area. On each draw it checks whether
 * text-to-speech is running or voice media is playing. While that holds, onDraw advances frame and
 * schedules the next draw FRAME_MS later, so the bars animate. After playback ends, the next draw
 * schedules nothing and the bars freeze in their still pose. Sizes come from dimension resources
 * or setViewCustom, and onMeasure asks for a square of viewWidth plus padding.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.voice.media.VoiceMediaManager;
import com.vellelor.cata.zyts.R;

/**
 * The title bar's "now playing" sign: a few bars that rise and fall while an audio book plays or
 * a book is read aloud, and stand still otherwise.
 */
public class PlayTrendsView extends View {
    /**
     * Each bar is offset by barWidth + barGap from the one before it.
     */
    private static final int BARS = 3;
    /**
     * Delay in milliseconds between animation frames while playing.
     */
    private static final long FRAME_MS = 120;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewWidth;
    private int barGap;
    private int barWidth;
    private boolean applyTheme = true;
    /**
     * Counts the frames drawn while playing; only (frame + i*2) % 6 is used.
     */
    private int frame;

    public PlayTrendsView(Context context) {
        super(context);
        viewWidth = getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long);
        barGap = getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad);
        barWidth = getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf);
        // Seen only when applyTheme is false, since onDraw otherwise sets the theme colour.
        paint.setColor(Color.DKGRAY);
    }

    /** width: the bars' whole width; offsetHeight: the gap between bars; cubeLen: a bar's width. */
    public void setViewCustom(int width, int offsetHeight, int cubeLen) {
        viewWidth = width;
        barGap = offsetHeight;
        barWidth = cubeLen;
        requestLayout();
    }

    /** Whether the bars take the theme's title colour rather than their own. */
    public void setApplyTheme(boolean applyTheme) {
        this.applyTheme = applyTheme;
        invalidate();
    }

    public void setAnimColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setColorFilter(int color) {
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        invalidate();
    }

    public void setDefaultPadding() {
        int len = getResources().getDimensionPixelSize(R.dimen.play_icon_padding);
        setPadding(len, len, len, len);
    }

    private static boolean isPlaying() {
        return TtsHelper.isRunning()
                || VoiceMediaManager.getInstance().getPlayState() == VoiceMediaManager.STATE_PLAYING;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // viewWidth sets both dimensions, so the view is square before padding.
        int size = viewWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(size, widthMeasureSpec),
                resolveSize(viewWidth + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (applyTheme) {
            // Read on every draw, so the theme colour overrides setAnimColor while applyTheme is
            // true.
            paint.setColor(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        }
        boolean playing = isPlaying();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int bottom = getHeight() - getPaddingBottom();
        for (int i = 0; i < BARS; i++) {
            // Standing still, the bars are at two-thirds, full and one-third height.
            int step = playing ? (frame + i * 2) % 6 : i * 2 + 1;
            // Steps 0 to 5 map to 1, 2, 3, 3, 2 and 1 thirds of the height. For example, a height
            // of 30 at step 4 gives 30*2/3 = 20. The minimum of barWidth keeps a bar from being
            // shorter than it is wide.
            int barHeight = Math.max(barWidth, height * (step < 3 ? step + 1 : 6 - step) / 3);
            // For example, barWidth 4 and barGap 2 put the left edges at 0, 6 and 12 past the left
            // padding.
            int left = getPaddingLeft() + i * (barWidth + barGap);
            canvas.drawRect(left, bottom - barHeight, left + barWidth, bottom, paint);
        }
        if (playing) {
            // Each playing draw schedules the next one; while nothing plays, no draw is scheduled
            // and frame stops advancing.
            frame++;
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
