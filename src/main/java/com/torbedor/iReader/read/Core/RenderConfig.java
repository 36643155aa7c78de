package com.torbedor.iReader.read.Core;

import com.torbedor.iReader.tools.Util;

/**
 * How the reader draws a page: text size (px) and colours, the extra space between lines and
 * between paragraphs (as fractions of the text size), the paragraph indent (in characters) and the
 * page's padding (px).
 */
public class RenderConfig {
    /** The text size the reader starts with: 20dip. */
    private static final float DEF_FONT_DIP = 20f;

    private int fontSize;
    private int fontColor = 0xFF333333;
    private int bgColor = 0xFFF6F1E7;
    private float lineSpace = 0.22f;
    private float sectSpace = 0.5f;
    private float indentChar = 2f;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public RenderConfig() {
        fontSize = getDefFontSize();
        int pad = Util.dipToPixel2(18);
        paddingLeft = pad;
        paddingRight = pad;
        paddingTop = Util.dipToPixel2(36);
        paddingBottom = Util.dipToPixel2(30);
    }

    /** The default text size in px. */
    public int getDefFontSize() {
        return Util.dipToPixel2(DEF_FONT_DIP);
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
    }

    public float getSectSpace() {
        return sectSpace;
    }

    public void setSectSpace(float sectSpace) {
        this.sectSpace = sectSpace;
    }

    public float getIndentChar() {
        return indentChar;
    }

    public void setIndentChar(float indentChar) {
        this.indentChar = indentChar;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }
}
