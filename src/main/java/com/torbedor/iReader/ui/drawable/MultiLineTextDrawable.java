/*
 * Lays out a string into wrapped rows inside the drawable's bounds minus padding, then draws them
 * with one Paint over an optional background drawable. Setters that change geometry only mark the
 * layout stale. The setBounds overrides copy the padded rectangle into textBounds and, if the
 * layout is stale, updateLayoutForBounds runs relayout, which refreshes font metrics and calls
 * layoutText. layoutText builds LineIndex rows, shortening the last allowed row to make room for
 * an ellipsis, and stores them with their sizes in a TextLayout. draw replays those rows, while
 * the text colour is resolved from a ColorStateList against the host View's drawable state.
 */
package com.torbedor.iReader.ui.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 多行文本绘制
 */
public class MultiLineTextDrawable extends BaseTextDrawable {

    public static final String SPECIAL_CHAR = "阅";
    public static final String MEASURE_CHAR = "i";
    /**
     * Measured into ellipsisWidth at most once per relayout, and drawn after the final row when
     * the layout is ellipsized.
     */
    public static final String ELLIPSIS = "...";

    private static final int DEFAULT_MIN_LINES = 2;
    private static final int DEFAULT_LINE_MODE = 1;
    private int ellipsisStyle = 2;
    // 最大行数
    private int maxLines = Integer.MAX_VALUE;
    // 默认最大高度
    private int maxHeight = Integer.MAX_VALUE;
    private int firstLineX = 0;
    // 绘制的文字的最后一位下标
    private int textEndIndex = 0;
    /**
     * Set at the end of layoutText to paddingBottom plus the laid-out text height; paddingTop is
     * not included.
     */
    private int contentHeight;
    // 行高
    private int lineHeight;

    // 首行基线Y
    private int lineY;
    /**
     * Drawn beneath the text and given the same bounds and state as this drawable.
     */
    protected Drawable backgroundDrawable;
    /**
     * Insets between the drawable bounds and textBounds; changing any of them marks the layout
     * stale.
     */
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    /**
     * Last colour resolved from textColors, kept so updateTextColor invalidates only when the
     * colour actually changes.
     */
    private int textColor;
    private ColorStateList textColors;

    /**
     * The one paint used for measuring, metrics and drawing, so any change to its size, typeface
     * or alignment changes the layout.
     */
    protected Paint textPaint;
    /**
     * Never null, because setText maps null to the empty string.
     */
    private String text = "";
    // 布局数据
    private TextLayout layout;
    /**
     * Scales only lineSpacingExtra, not the font's line height.
     */
    private float lineSpacingMultiplier = 1.0f;

    // 行间距
    private int lineSpacingExtra = 1;
    /**
     * When false, text beyond maxLines is cut at the row break with no ellipsis.
     */
    private boolean ellipsizeEnabled = true;
    /**
     * Cached by updateFontMetrics; layoutText reads its bottom to compute the layout height.
     */
    private Paint.FontMetricsInt fontMetrics;

    /**
     * Zero means not yet measured; relayout resets it so a changed paint is measured again.
     */
    private float ellipsisWidth;
    // 最后一行宽度
    private int lastLineWidth;

    // 可绘制区域
    private Rect textBounds;
    // 标识当前布局数据是否可用
    private boolean layoutValid = false;


    private static int sharedIndex;
    // 对齐偏移量
    private int alignOffset = 0;
    // 顶线
    private int ascent;

    /**
     * initState must run before any setter, because setters and layoutText dereference textBounds,
     * layout and textPaint.
     */
    public MultiLineTextDrawable(View view) {
        super(view);
        this.initState();
    }

    private void initState() {
        textBounds = new Rect();
        layout = new TextLayout();
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
        }
    }

    // 字符宽度
    private static float[] charWidths = new float[500];

    /**
     * Greedy line breaking over per-character widths. Characters are added to the current row
     * until the summed width passes the width of textBounds, then a new row starts; each row
     * stores its start index, count, start X and baseline Y. For example, five characters 30 px
     * wide in a 100 px area give rows (0,3) and (3,2), and the second baseline sits lineHeight +
     * lineSpace below the first.
     */
    private void layoutText() {
        // The cast truncates, for example an extra of 3 with a multiplier of 1.5 gives 4 px.
        final int lineSpace = (int) (lineSpacingExtra * lineSpacingMultiplier);
        // charWidths is a static 500-slot array shared by every instance, so characters past index
        // 499 are never laid out or drawn.
        final int numChars = Math.min(text.length(), charWidths.length);
        // 容器宽度
        final int contentWidth = textBounds.width();
        // Shadows the field. It stays equal to contentWidth and becomes the layout width when the
        // loop ends with no pending row.
        int lastLineWidth = textBounds.width();
        // ascent is |fontMetrics.top|, so the top of the first row's glyphs lines up with the top
        // of textBounds.
        lineY = textBounds.top + ascent;
        textPaint.measureText(MEASURE_CHAR.toCharArray(), 0, 1);
        int xStart = 0;
        int currentLineLength = 0;
        int currentLineNum = 1;
        int totalWidth = 0;

        // 当前行的基线Y
        int currentLineX = lineY;
        // 获取字符宽度
        textPaint.getTextWidths(text, 0, numChars, charWidths);
        boolean ellipsized = false;

        final List<LineIndex> layoutLines = new ArrayList<>();
        // Each row's X is passed to drawText, which treats it as the left edge, centre or right
        // edge depending on the paint alignment.
        int alignX = getAlignedStartX();
        // currentLineLength counts characters in the pending row, and totalWidth holds their
        // summed width truncated to int.
        for (int i = 0; i < numChars; i++) {
            // 行数大于限制，退出循环
            if (currentLineNum > maxLines) {
                break;
            }

            // 累加
            totalWidth += charWidths[i];

            // 总长度已经超过可读区域
            if (totalWidth > contentWidth) {
                // 当前行是最后一行，且开启了省略，再次回溯
                if (ellipsizeEnabled && currentLineNum == maxLines && i < numChars) {
                    // 回滚总长度
                    int resumeWidth = (int) (totalWidth - charWidths[i]);
                    // 省略号长度
                    if (ellipsisWidth == 0) {
                        // Measured once per layout.
                        ellipsisWidth = textPaint.measureText(ELLIPSIS);
                    }

                    // With right alignment the kept text must end before the ellipsis, so the last
                    // row's anchor moves left by the ellipsis width.
                    if (textPaint.getTextAlign() == Paint.Align.RIGHT) {
                        alignX = (int) (textBounds.right - ellipsisWidth);
                    }

                    // Ellipsis case. Character i does not fit on the last allowed line. Characters
                    // before it (i-1, i-2, ...) are dropped until their width covers the ellipsis
                    // or the line start is reached, and the row is then recorded.
                    int backTex = 0;
                    int resumeWidth2 = 0;
                    // 从前一个字符开始回溯
                    final int bi = i - 1;
                    // 循环回溯
                    for (int j = bi; j >= xStart; j--) {
                        //　回滚长度减去当前字符
                        resumeWidth -= charWidths[j];
                        resumeWidth2 += charWidths[j];
                        // 回溯的字符个数
                        backTex++;
                        // Example: widths of 30, contentWidth 100, ellipsisWidth 25 and maxLines
                        // 1. Overflow happens at i=3 with resumeWidth 90; dropping character 2
                        // gives resumeWidth2 30 ≥ 25, so the row is (0,2) and alignOffset is 60.
                        // If i equals xStart, bi is below xStart and this loop records no row.
                        if (resumeWidth2 >= ellipsisWidth || j == xStart) {
                            // 记录当前行InputLine
                            layoutLines.add(new LineIndex(xStart, currentLineLength - backTex, alignX, currentLineX));
                            alignOffset = resumeWidth;
                            textEndIndex = bi - backTex;
                            break;
                        }
                    }
                    // 行数加1
                    currentLineNum++;
                    // currentLineNum now exceeds maxLines, so the next iteration leaves the loop.
                    ellipsized = true;
                    currentLineLength = 0;
                } else {
                    // 新起一行
                    // 记录当前行InputLine
                    layoutLines.add(new LineIndex(xStart, currentLineLength, alignX, currentLineX));
                    // 更新当前文字截断的位置
                    textEndIndex = i - 1;
                    // 行数加1
                    currentLineNum++;
                    // 是否有行间距(最后一行无行间距)
                    boolean hasNewLine = i < numChars && currentLineNum <= maxLines;
                    // Character i overflowed, so it opens the new row with a count of 1 instead of
                    // being dropped.
                    currentLineLength = hasNewLine ? 1 : 0;
                    if (hasNewLine) {
                        // 更新Y偏移
                        currentLineX += lineHeight + lineSpace;
                    }
                    xStart = i;
                }
                // The new row's width starts with the overflowing character.
                totalWidth = (int) charWidths[i];
                lastLineWidth = contentWidth;
            } else {

                // An exact fit keeps character i on the current row and closes the row right after
                // it.
                if (totalWidth == contentWidth) {
                    // 全部的文字数量+1
                    currentLineLength++;

                    // 当前行是最后一行，且开启了省略，再次回溯
                    if (ellipsizeEnabled && currentLineNum == maxLines && i < numChars - 1) {
                        // 省略号长度
                        if (ellipsisWidth == 0) {
                            ellipsisWidth = textPaint.measureText(ELLIPSIS);
                        }

                        if (textPaint.getTextAlign() == Paint.Align.RIGHT) {
                            alignX = (int) (textBounds.right - ellipsisWidth);
                        }
                        // Ellipsis for an exact fit. The walk starts at i itself and drops
                        // characters (i, i-1, ...) until their width covers the ellipsis or the line
                        // start is reached. totalWidth shrinks to the kept width, which becomes
                        // alignOffset.
                        int resumeWidth2 = 0;
                        int backTex = 0;
                        // 循环回溯
                        for (int j = i; j >= xStart; j--) {
                            //　回滚长度减去当前字符
                            totalWidth -= charWidths[j];
                            resumeWidth2 += charWidths[j];
                            // 回溯的字符个数
                            backTex++;
                            if (resumeWidth2 >= ellipsisWidth || j == xStart) {
                                // Example: widths of 25, contentWidth 100, ellipsisWidth 25. The
                                // fit happens at i=3 with count 4; dropping character 3 leaves row
                                // (0,3) with alignOffset 75. The check i < numChars - 1 skips this
                                // when the text ends exactly here.
                                layoutLines.add(new LineIndex(xStart, currentLineLength - backTex, alignX, currentLineX));
                                alignOffset = totalWidth;
                                textEndIndex = i - backTex;
                                break;
                            }
                        }
                        currentLineNum++;
                        ellipsized = true;
                    } else {
                        // 记录当前行InputLine
                        layoutLines.add(new LineIndex(xStart, currentLineLength, alignX, currentLineX));
                        currentLineNum++;
                        // Nothing is carried over, so the next row starts empty at the following
                        // character.
                        xStart = i + 1;

                        // 是否有行间距
                        boolean hasNewLine = xStart < numChars && currentLineNum <= maxLines;
                        if (hasNewLine) {
                            // 更新Y偏移
                            currentLineX += lineHeight + lineSpace;
                        }
                    }
                    // 更新剩余宽度
                    lastLineWidth = contentWidth;
                    currentLineLength = 0;
                    totalWidth = 0;
                } else {
                    // 全部的文字数量+1
                    currentLineLength++;
                }
            }
        }
        // Flushes the row still being filled when the text or the 500-character cap runs out.
        if (currentLineLength > 0) {
            // 记录当前行InputLine
            layoutLines.add(new LineIndex(xStart, currentLineLength, alignX, currentLineX));
            textEndIndex += currentLineLength;
        } else {
            // No pending row means the last recorded row was closed by a break, so it is treated
            // as full width.
            totalWidth = lastLineWidth;
        }
        // Distance from the top of textBounds to the bottom of the last row. For example, with top
        // 0, ascent 20, bottom 5 and a 26 px step, two rows give 20 + 26 + 5 = 51.
        int layoutGapHeight = currentLineX + fontMetrics.bottom - textBounds.top;
        this.lastLineWidth = totalWidth;
        contentHeight = getPaddingBottom() + layoutGapHeight;
        // A single row reports its own width; more than one row reports the full content width.
        setLayoutData(layoutLines, layoutLines.size() > 1 ? contentWidth : totalWidth, layoutGapHeight, getAlignedRightX(), ellipsized);
    }

    /**
     * 行信息
     */
    public static class LineIndex {
        /**
         * textIndex and textCount select the characters handed to Canvas.drawText; startX is read
         * according to the paint alignment, and baseLineY is the baseline.
         */
        int textIndex;
        int textCount;
        int startX;
        int baseLineY;

        public LineIndex(int textIndex, int textCount, int startX, int baseLineY) {
            this.textIndex = textIndex;
            this.textCount = textCount;
            this.startX = startX;
            this.baseLineY = baseLineY;
        }

        @Override
        public String toString() {
            return "LineIndex{" +
                    "textIndex=" + textIndex +
                    ", textCount=" + textCount +
                    ", startX=" + startX +
                    ", baseLineY=" + baseLineY +
                    '}';
        }
    }

    /**
     * For example, top -20 and bottom 5 give lineHeight 25 and ascent 20. The values are cached,
     * so they go stale if the paint changes until the next relayout.
     */
    private void updateFontMetrics() {
        // 测量字符高度
        fontMetrics = textPaint.getFontMetricsInt();
        lineHeight = fontMetrics.bottom - fontMetrics.top;
        ascent = Math.abs(fontMetrics.top);
    }

    /**
     * X for the ellipsis. With RIGHT, its right edge meets textBounds.right. With CENTER, it is
     * centred just after the right edge of the centred kept text. Every other alignment places it
     * right after the kept width alignOffset, measured from the left edge.
     */
    private int getAlignedRightX() {
        int lineX;
        switch (textPaint.getTextAlign()) {
            case RIGHT:
                lineX = textBounds.right;
                break;
            case CENTER:
                // For example, centerX 50, alignOffset 60 and ellipsisWidth 25 give 50 + 85/2,
                // truncated to 92.
                lineX = (int) (textBounds.centerX() + (alignOffset + ellipsisWidth) / 2);
                break;
            default:
                // default start aligned.
                lineX = textBounds.left + alignOffset;
                break;
        }
        return lineX;
    }

    private int getAlignedStartX() {
        int lineX = 0;
        switch (textPaint.getTextAlign()) {
            case CENTER:
                lineX = textBounds.centerX();
                break;
            case RIGHT:
                lineX = textBounds.right;
                break;
            default:
                // default start aligned.
                lineX = textBounds.left;
                break;
        }
        return lineX;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        }
        // The background is drawn first, so empty text still shows it.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        char[] charText = text.toCharArray();
        int size = layout.lines.size();
        for (int i = 0; i < size; i++) {
            LineIndex lineIndex = layout.lines.get(i);
            // A failure on one row is printed and does not stop the remaining rows or the ellipsis
            // from drawing.
            try {
                canvas.drawText(charText, lineIndex.textIndex, lineIndex.textCount, lineIndex.startX, lineIndex.baseLineY, textPaint);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (layout.ellipsized && i == size - 1) {
                // layout.baseline holds the ellipsis X computed by getAlignedRightX, and the
                // ellipsis shares the last row's baseline.
                canvas.drawText(ELLIPSIS, layout.baseline, lineIndex.baseLineY, textPaint);
            }

        }
    }

    /**
     * Returns 0, the normal style, when the paint has no typeface.
     */
    public int getTextStyle() {
        int style = 0;
        Typeface typeface = textPaint.getTypeface();
        if (typeface != null) {
            style = typeface.getStyle();
        }
        return style;
    }

    /**
     * Also invalidates the background so both redraw together.
     */
    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
        if (backgroundDrawable != null) {
            backgroundDrawable.invalidateSelf();
        }
    }

    /**
     * The laid-out height plus vertical padding; it is 0 plus padding until a layout has run.
     */
    @Override
    public int getMeasuredHeight() {
        int height = layout.height;
        return height + paddingTop + paddingBottom;
    }

    /**
     * Measures the whole string as one unwrapped line, ignoring maxLines and the 500-character
     * cap.
     */
    public int measureTextWidth() {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        return (int) textPaint.measureText(text);
    }

    /**
     * Reads the current paint directly, so unlike lineHeight it reflects size changes made before
     * the next relayout.
     */
    public int getTextHeight() {
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        return fontMetrics.bottom - fontMetrics.top;
    }

    /**
     * Rebuilds rows from the current text, paint, padding and textBounds. Callers must set
     * textBounds first, because layoutText reads its width and top.
     */
    public void relayout() {
        clearLayout();
        // Starts at -1 so that adding the final row's count gives its last index; for example, a
        // single 3-character row ends at -1 + 3 = 2.
        textEndIndex = -1;
        ellipsisWidth = 0;

        // With empty text layoutValid stays false and no rows remain, so draw shows only the
        // background.
        if (TextUtils.isEmpty(text)) {
            contentHeight = 0;
            lastLineWidth = 0;
            return;
        }

        // Must precede layoutText, which uses ascent, lineHeight and fontMetrics.
        updateFontMetrics();

        layoutText();

        layoutValid = true;
    }

    /**
     * Replaces every field of the TextLayout. The list is copied, but its LineIndex objects are
     * shared with the caller.
     */
    public void setLayoutData(List<LineIndex> lines, int width, int height, int baseline, boolean ellipsized) {
        layout.clearLines();
        if (lines != null && lines.size() > 0) {
            layout.lines.addAll(lines);
        }
        layout.width = width;
        layout.height = height;
        layout.baseline = baseline;
        layout.ellipsized = ellipsized;
    }


    /**
     * Null is ignored, so this method cannot remove an existing background.
     */
    public void setBackgroundDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        backgroundDrawable = drawable;
        invalidateSelf();
    }

    /**
     * Empties the rows and zeroes the sizes, ellipsis flag and ellipsis X.
     */
    public void clearLayout() {
        firstLineX = 0;
        layout.clearLines();
    }


    public boolean boundsContain(int l, int t, int r, int b) {
        return getBounds().contains(l, t, r, b);
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public boolean boundsContainPoint(int x, int y) {
        return getBounds().contains(x, y);
    }

    /**
     * textBounds is the padded area the text is laid out in, not the full bounds.
     */
    public boolean textRectContain(int l, int t, int r, int b) {
        return textBounds.contains(l, t, r, b);
    }

    /**
     * Replaces only the rows; width, height, ellipsis X and the ellipsized flag keep their values.
     */
    public void setLines(List<LineIndex> values) {
        layout.lines.clear();
        if (values != null && values.size() > 0) {
            layout.lines.addAll(values);
        }
    }


    /**
     * Like the other geometry setters below, this only marks the layout stale; rows are rebuilt on
     * the next setBounds pass or relayout call.
     */
    public void setLineSpacingExtra(int extra) {
        if (lineSpacingExtra == extra) {
            return;
        }
        lineSpacingExtra = extra;
        layoutValid = false;
    }

    public void setMaxHeight(int maxHeight) {
        if (this.maxHeight == maxHeight) {
            return;
        }
        this.maxHeight = maxHeight;
        layoutValid = false;
    }

    /**
     * The spacing between rows is the product of these two values, truncated to int.
     */
    public void setLineSpacing(int lineSpacingExtra, float lineSpacingMultiplier) {
        if (this.lineSpacingExtra == lineSpacingExtra && this.lineSpacingMultiplier == lineSpacingMultiplier) {
            return;
        }
        this.lineSpacingExtra = lineSpacingExtra;
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        layoutValid = false;
    }

    /**
     * Updates bounds and textBounds without calling updateLayoutForBounds, so a stale layout stays
     * stale here.
     */
    public void applyBounds(int l, int t, int r, int b) {
        super.setBounds(l, t, r, b);
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(l, t, r, b);
        }
        textBounds.set(l + paddingLeft, t + paddingTop, r - paddingRight, b - paddingBottom);
    }

    public void setEllipsizeEnabled(boolean ellipsizeEnabled) {
        if (this.ellipsizeEnabled == ellipsizeEnabled) {
            return;
        }
        this.ellipsizeEnabled = ellipsizeEnabled;
        layoutValid = false;
    }

    public void setEllipsisStyle(int ellipsisStyle) {
        this.ellipsisStyle = ellipsisStyle;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    /**
     * Returns the live rectangle, so changes a caller makes to it shift the next layout.
     */
    public Rect getTextRect() {
        return textBounds;
    }

    public int getLayoutHeight() {
        return layout.height;
    }

    public int getLayoutWidth() {
        return layout.width;
    }

    public String getText() {
        return text;
    }

    /**
     * Null is treated as the empty string. An unchanged value leaves layoutValid untouched, so no
     * relayout is forced.
     */
    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        if (this.text == null) {
            this.text = "";
        }

        if (!this.text.equals(text)) {
            this.text = text;
            layoutValid = false;
        }
    }


    /**
     * Changes only the reported size; rows and the ellipsis X are kept.
     */
    public void setLayoutSize(int w, int h) {
        layout.width = w;
        layout.height = h;
    }


    /**
     * Resolves the colour against the host View's current drawable state. Without a callback host
     * it returns before touching the paint, and the stored list applies on the next setState.
     */
    public void updateTextColor() {
        View host = (View) getCallback();
        if (host == null) {
            return;
        }
        ColorStateList textColors = this.textColors;
        int[] drawableState = host.getDrawableState();
        // States that match no entry in the list resolve to 0.
        int newColor = textColors.getColorForState(drawableState, 0);
        boolean changed = false;
        if (newColor != textColor) {
            textColor = newColor;
            changed = true;
        }
        // Written every time so the paint keeps the resolved colour even after setPaint copied
        // another paint's colour into it.
        textPaint.setColor(textColor);
        if (changed) {
            invalidateSelf();
        }
    }


    /**
     * The redraw is requested at once, but the rows are rebuilt only on the next bounds pass.
     */
    public void setTypeface(Typeface typeface) {
        if (textPaint.getTypeface() != typeface) {
            textPaint.setTypeface(typeface);
            layoutValid = false;
            invalidateSelf();
        }
    }

    /**
     * Wraps one colour as a single-state list, so every state resolves to it.
     */
    public void setTextColor(@ColorInt int color) {
        textColors = ColorStateList.valueOf(color);
        updateTextColor();
    }

    public void setTextColors(ColorStateList color) {
        if (color == null) {
            // throw null raises a NullPointerException, so null is rejected here.
            throw null;
        } else {
            textColors = color;
            updateTextColor();
        }
    }

    /**
     * Lets a caller that installed rows through setLayout, setLines or setLayoutData skip the next
     * automatic relayout.
     */
    public void markLayoutValid() {
        layoutValid = true;
    }

    public void setPadding(int left, int top, int right, int bottom) {

        if (paddingLeft == left && paddingTop == top && paddingRight == right && paddingBottom == bottom) {
            return;
        }

        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        layoutValid = false;
    }

    public void setPaddingBottom(int paddingBottom) {
        if (this.paddingBottom == paddingBottom) {
            return;
        }
        this.paddingBottom = paddingBottom;
        layoutValid = false;
    }

    public void setPaddingLeft(int paddingLeft) {
        if (this.paddingLeft == paddingLeft) {
            return;
        }
        this.paddingLeft = paddingLeft;
        layoutValid = false;
    }

    public void setPaddingAll(int padding) {
        if (paddingLeft == padding && paddingTop == padding && paddingRight == padding && paddingBottom == padding) {
            return;
        }
        paddingLeft = paddingTop = paddingRight = paddingBottom = padding;
        layoutValid = false;
    }

    public void setPaddingTop(int paddingTop) {
        if (this.paddingTop == paddingTop) {
            return;
        }
        this.paddingTop = paddingTop;
        layoutValid = false;
    }

    /**
     * Only the paint's shadow changes, so the layout is left valid and only a redraw is requested.
     */
    public void setTextShadow(float radius, float dx, float dy, int color) {
        textPaint.setShadowLayer(radius, dx, dy, color);
        invalidateSelf();
    }

    public void setPaddingRight(int paddingRight) {
        if (this.paddingRight == paddingRight) {
            return;
        }
        this.paddingRight = paddingRight;
        layoutValid = false;
    }

    /**
     * Counted in rows; when the limit is reached, layoutText stops adding characters.
     */
    public void setMaxLines(int maxLines) {
        if (this.maxLines == maxLines) {
            return;
        }
        this.maxLines = maxLines;
        layoutValid = false;
    }

    public void invalidateLayout() {
        layoutValid = false;
    }

    /**
     * The laid-out width plus horizontal padding.
     */
    @Override
    public int getMeasuredWidth() {
        int width = layout.width;
        return width + paddingLeft + paddingRight;
    }

    /**
     * Converts the value to pixels through the host's display metrics, for example 14 sp at a
     * scaled density of 2 gives 28 px. Nothing changes when there is no callback host.
     */
    @Override
    public void setTextSize(int type, float dimension) {
        View host = (View) getCallback();
        if (host == null) {
            return;
        }
        Context context = host.getContext();
        Resources r;

        if (context == null) {
            r = Resources.getSystem();
        } else {
            r = context.getResources();
        }

        float px = TypedValue.applyDimension(type, dimension, r.getDisplayMetrics());

        if (px != textPaint.getTextSize()) {
            textPaint.setTextSize(px);
            layoutValid = false;
        }
    }

    @Override
    public void setTextSizeDp(float dp) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    @Override
    public void setTextSizeSp(float sp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * Copies the given paint's settings into the existing textPaint instead of keeping the
     * reference.
     */
    @Override
    public void setPaint(Paint value) {
        if (textPaint == value) {
            return;
        }
        textPaint.set(value);
        layoutValid = false;
    }

    public int getFirstLineX() {
        return firstLineX;
    }

    /**
     * Baseline of the first row, set at the start of each layoutText.
     */
    public int getLineY() {
        return lineY;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    @Override
    public float getTextSize() {
        return textPaint.getTextSize();
    }

    /**
     * -1 after a relayout of empty text.
     */
    public int getTextEndIndex() {
        return textEndIndex;
    }

    public boolean textRectContainPoint(int x, int y) {
        return textBounds.contains(x, y);
    }

    /**
     * The new background gets no bounds until the next setBounds call.
     */
    public void setBackgroundResource(int resId) {
        View host = (View) getCallback();
        if (host == null) {
            return;
        }
        backgroundDrawable = host.getResources().getDrawable(resId);
        invalidateSelf();
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    /**
     * Returns the live layout, so rows, sizes and the ellipsis X can be read or edited in place.
     */
    public TextLayout getLayout() {
        return layout;
    }

    public int getEllipsisStyle() {
        return ellipsisStyle;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public List<LineIndex> getLayoutLines() {
        return layout.lines;
    }

    /**
     * Alignment changes both the row X anchor and the ellipsis placement, so the layout is marked
     * stale.
     */
    public void setTextAlign(Paint.Align align) {
        if (textPaint.getTextAlign() == align) {
            return;
        }
        textPaint.setTextAlign(align);
        layoutValid = false;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    /**
     * Copies the source's values into this drawable's own TextLayout; the LineIndex objects are
     * shared.
     */
    public void setLayout(TextLayout textLayout) {
        layout.copyFrom(textLayout);
    }

    /**
     * Result of one layout pass. baseline holds the ellipsis X, not a Y.
     */
    public static class TextLayout {
        public List<LineIndex> lines = new ArrayList<>();
        public boolean ellipsized = false;
        public int baseline;
        public int width;
        public int height;

        public void clearLines() {
            lines.clear();
            ellipsized = false;
            baseline = 0;
            width = 0;
            height = 0;
        }

        /**
         * A null or row-less source clears everything, including the sizes and ellipsis state.
         */
        public void copyFrom(TextLayout textLayout) {
            if (textLayout == null || textLayout.lines == null || textLayout.lines.size() == 0) {
                clearLines();
            } else {
                lines.clear();
                lines.addAll(textLayout.lines);
                width = textLayout.width;
                height = textLayout.height;
                baseline = textLayout.baseline;
                ellipsized = textLayout.ellipsized;
            }
        }
    }

    /**
     * Any bounds change makes the rows stale, so the setBounds overrides below relayout
     * afterwards.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        layoutValid = false;
    }

    /**
     * Rebuilds only when a host View is attached, text is non-empty and the layout is stale; the
     * bounds argument is not read.
     */
    @Override
    public void updateLayoutForBounds(Rect bounds) {
        View host = (View) getCallback();
        if (host == null || TextUtils.isEmpty(text)) {
            return;
        }

        if (!layoutValid) {
            relayout();
        }
    }

    /**
     * Applies only to the text paint; the background keeps its own alpha.
     */
    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    /**
     * The text only partly covers its bounds, so opacity cannot be reported as a single format.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * The text colour is resolved from the host View's drawable state rather than from stateSet.
     */
    @Override
    public boolean setState(int[] stateSet) {
        boolean result = super.setState(stateSet);
        if (backgroundDrawable != null) {
            backgroundDrawable.setState(stateSet);
        }
        updateTextColor();
        return result;
    }

    /**
     * textBounds must be updated before updateLayoutForBounds, because relayout measures against
     * it.
     */
    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(bounds);
        }

        if (layoutValid) {
            textBounds.set(bounds.left + paddingLeft, bounds.top + paddingTop, bounds.right - paddingRight, bounds.bottom - paddingBottom);
        } else {
            textBounds.set(bounds.left + paddingLeft, bounds.top + paddingTop, bounds.right - paddingRight, bounds.bottom - paddingBottom);
            updateLayoutForBounds(bounds);
        }
    }

    /**
     * Same order as above: padded textBounds first, then relayout if the bounds change or an
     * earlier setter left the layout stale.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(left, top, right, bottom);
        }
        textBounds.set(left + paddingLeft, top + paddingTop, right - paddingRight, bottom - paddingBottom);
        if (!layoutValid) {
            updateLayoutForBounds(getBounds());
        }
    }
}
