/*
 * Shows a download item's state as centred text inside a border, with a progress fill.
 * updateStatus maps a status code to a label from statusTexts and a colour, records the code and
 * progress, and sets the text. draw then paints the border in that colour, a filled bar over the
 * done part with the label redrawn in white inside it, and a dark overlay while pressed. Labels
 * changed through setStatusText show on the next updateStatus.
 */
package com.torbedor.iReader.fileDownload.UI;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;

public class UIDownloadStatuTextView extends TextView {

    /**
     * Label chosen by the last updateStatus; draw skips the progress fill when it is null or
     * empty.
     */
    private String statusText;//显示的状态值
    /**
     * Fraction of the width to fill, used as 0 to 1: a width of 200 and progress 0.25 fill 50
     * pixels.
     */
    private double progress;
    /**
     * Shared by the border, the progress fill and the pressed overlay, so draw resets its colour
     * and style on each pass.
     */
    private Paint strokePaint;
    private TextPaint textPaint;
    /**
     * Colour of the border and fill; updateStatus overwrites it, so a value from setColor lasts
     * only until the next updateStatus.
     */
    private int color;//字体颜色
    private SparseArray<String> statusTexts;
    /**
     * When true, updateStatus replaces the label with the in-use text and the secondary colour,
     * whatever the status.
     */
    private boolean using;//是否当前在用
    /**
     * Last status code passed to updateStatus; draw reads it to decide whether to fill progress.
     */
    private int FREE_DOWNLOAD_STATUS;
    private boolean pressed;

    /**
     * Key of the label used for any status that updateStatus does not list.
     */
    public final static int FREE_DOWNLOAD_KEY = 10000;

    public UIDownloadStatuTextView(Context context) {
        super(context);
        initialize();
    }

    public UIDownloadStatuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public UIDownloadStatuTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Sets up both paints and the default label for each status code; every constructor calls it.
     */
    private void initialize() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3.0f);
        final Context context = getContext();
        statusTexts = new SparseArray<>();
        statusTexts.put(4, context.getString(R.string.skin_list_use));
        statusTexts.put(2, context.getString(R.string.skin_list_resume));
        statusTexts.put(1, context.getString(R.string.skin_list_pause));
        statusTexts.put(6, context.getString(R.string.plugin_installed));
        statusTexts.put(7, context.getString(R.string.plugin_Update));
        statusTexts.put(5, context.getString(R.string.plugin_install));
        statusTexts.put(FREE_DOWNLOAD_KEY, context.getString(R.string.skin_list_free_download));
    }

    /**
     * 设置某状态显示的文字
     *
     * @param key
     * @param value
     */
    public void setStatusText(int key, String value) {
        statusTexts.put(key, value);
    }

    /**
     * 设置字体颜色
     *
     * @param color
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void updateStatus(int status, double progress, boolean using) {
        this.using = using;
        final Context context = getContext();
        final Resources resources = context.getResources();
        color = resources.getColor(R.color.colorOther4);
        // Codes 1, 2, 4, 5 and 7 keep the default colour, and 6 turns grey; any other code, such
        // as 0 or 3, falls back to the free-download label in the accent colour.
        switch (status) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 7:
                statusText = statusTexts.get(status);
                break;
            case 6:
                //将文字设置为灰色
                color = resources.getColor(R.color.color_common_text_secondary);
                statusText = statusTexts.get(status);
                break;
            default:
                statusText = statusTexts.get(FREE_DOWNLOAD_KEY);
                color = resources.getColor(R.color.color_common_accent);
                break;
        }
        if (this.using) {//如果在使用状态则显示使用的状态
            statusText = context.getString(R.string.skin_list_useing);
            color = resources.getColor(R.color.color_common_text_secondary);
        }
        FREE_DOWNLOAD_STATUS = status;
        this.progress = progress;
        setGravity(Gravity.CENTER);
        setTextColor(color);
        // An empty label leaves the previous text in place rather than clearing it.
        if (!TextUtils.isEmpty(statusText)) {
            setText(statusText);
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        TextPaint paint = getPaint();
        Rect rect = canvas.getClipBounds();
        textPaint.setTextSize(paint.getTextSize());
        int leftRect = rect.left;
        int topRect = rect.top;
        int rightRect = rect.right;
        int bottomRect = rect.bottom;
        // Colour and STROKE style are restored on every pass because the fill and pressed steps
        // below change both.
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        canvas.save();
        canvas.drawRect(leftRect, topRect, rightRect, bottomRect, strokePaint);
        canvas.restore();
        // Nothing beyond the border is filled when progress is zero or the label is empty, and
        // codes 4, 6, 7 and 0 never fill.
        if (!(progress == 0 || TextUtils.isEmpty(statusText))) {
            switch (FREE_DOWNLOAD_STATUS) {
                // 这些状态下不绘制进度条
                case 4:
                case 6:
                case 7:
                case 0:
                    break;
                default:
                    strokePaint.setStyle(Paint.Style.FILL);
                    canvas.save();
                    int progressRight = (int) (leftRect + rect.width() * progress);
                    // The fill covers the label drawn by super in this part, and the clip keeps
                    // the white copy drawn below inside the filled part only.
                    canvas.clipRect(leftRect, topRect, progressRight, bottomRect);
                    canvas.drawRect(leftRect, topRect, progressRight, bottomRect, strokePaint);
                    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                    float centerY = topRect + (bottomRect - topRect) / 2;
                    float bottom = fontMetrics.bottom;
                    float top = fontMetrics.top;
                    // Centres the text box vertically: with top -20, bottom 5 and centerY 30, the
                    // baseline is 30 - 12.5 + 20 = 37.5.
                    float baseLineY = centerY - (bottom - top) / 2 - top;
                    textPaint.setColor(Color.WHITE);
                    canvas.drawText(statusText, rect.centerX(), baseLineY, textPaint);
                    // Restoring drops the clip so that the pressed overlay covers the whole view.
                    canvas.restore();
                    break;
            }
        }
        if (pressed) {
            // A black fill at alpha 30 of 255 darkens the view; it also overwrites the paint
            // colour, which the next draw resets.
            strokePaint.setARGB(30, 0, 0, 0);
            strokePaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(leftRect, topRect, rightRect, bottomRect, strokePaint);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Cached for draw; postInvalidate asks for a redraw and can be called from any thread.
        this.pressed = pressed;
        postInvalidate();
    }

}
