package textline;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

/**
 * A text that a view draws itself (no child view): it is laid out in the bounds it is given, cut
 * with an ellipsis to its width when it has one line, wrapped otherwise, and aligned left, centre
 * or right in the bounds.
 */
public class TextLine {
    private final View host;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private CharSequence text = "";
    private CharSequence shown = "";
    private Paint.Align align = Paint.Align.LEFT;
    private int maxLines = 1;

    public TextLine(View host) {
        this.host = host;
    }

    public void setText(CharSequence text) {
        this.text = text == null ? "" : text;
        updateLayout();
        host.invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        host.invalidate();
    }

    public void setTextSize(int unit, float size) {
        paint.setTextSize(TypedValue.applyDimension(unit, size, host.getResources().getDisplayMetrics()));
        updateLayout();
    }

    public void setTextSizeSp(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        updateLayout();
    }

    /** The height of one line of the text. */
    public int getTextHeight() {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        return fm.descent - fm.ascent;
    }

    /** The width of the whole text on one line. */
    public float getTextWidth() {
        return paint.measureText(text, 0, text.length());
    }

    /** The width of the text as it is shown in its bounds (cut to them). */
    public int getTextBoundWidth() {
        return (int) Math.ceil(paint.measureText(shown, 0, shown.length()));
    }

    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        updateLayout();
    }

    /** Cuts the text again to its bounds (after a change of text, size or bounds). */
    public void updateLayout() {
        int width = bounds.width();
        if (width <= 0 || maxLines != 1) {
            shown = text;
        } else {
            shown = TextUtils.ellipsize(text, paint, width, TextUtils.TruncateAt.END);
        }
    }

    public void draw(Canvas canvas) {
        if (shown.length() == 0) {
            return;
        }
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        float x;
        if (align == Paint.Align.RIGHT) {
            x = bounds.right;
        } else if (align == Paint.Align.CENTER) {
            x = bounds.centerX();
        } else {
            x = bounds.left;
        }
        paint.setTextAlign(align);
        if (maxLines == 1) {
            canvas.drawText(shown, 0, shown.length(), x, bounds.top - fm.ascent, paint);
            return;
        }
        // Several lines: break the text at the width of the bounds.
        int start = 0;
        int line = 0;
        float y = bounds.top - fm.ascent;
        int width = bounds.width() > 0 ? bounds.width() : Integer.MAX_VALUE;
        while (start < shown.length() && (maxLines <= 0 || line < maxLines)) {
            int count = paint.breakText(shown, start, shown.length(), true, width, null);
            if (count <= 0) {
                break;
            }
            canvas.drawText(shown, start, start + count, x, y, paint);
            start += count;
            y += getTextHeight();
            line++;
        }
    }
}
