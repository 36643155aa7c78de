/*
 * Draws a single-row item directly on the canvas without child views: an optional left icon, a
 * title, two right-aligned info texts and an optional right icon. The three texts live in TextLine
 * helpers. initViews styles them either from XML attributes or from resource and theme defaults.
 * onMeasure computes every bound from the measured size, and onDraw paints the icons and then the
 * texts. The setters update text, refresh the TextLine layout and request a new layout so that
 * onMeasure places things again. onThemeChanged recolors all three texts.
 */
package com.torbedor.iReader.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

import textline.TextLine;

public class MultiLineView extends View implements OnThemeChangedListener {
    public Drawable leftIcon;
    public Drawable rightIcon;
    public TextLine titleText;
    public TextLine subText;
    public TextLine infoText;
    public int leftIconSize;
    public int rightIconWidth;
    public int rightIconHeight;
    public int spacing;
    public int textGap;

    public MultiLineView(Context context) {
        super(context);
        initViews(context, null);
    }


    public MultiLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public MultiLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    @TargetApi(21)
    public MultiLineView(Context context, AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    /**
     * With attrs, values are read by index from the ItemLineView styleable; infoText gets only its
     * color and size from them, not text. Without attrs, colors come from resources and
     * ThemeManager. Both paths end with the same alignment, line limits and dimensions.
     */
    private void initViews(Context context, AttributeSet attrs) {
        titleText = new TextLine(this);
        subText = new TextLine(this);
        infoText = new TextLine(this);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemLineView);
            rightIcon = typedArray.getDrawable(5);
            leftIcon = typedArray.getDrawable(4);

            titleText.setTextColor(typedArray.getColor(6,
                    getResources().getColor(com.vellelor.cata.zyts.R.color.color_common_text_primary)));
            int infoColor = typedArray.getColor(2,
                    getResources().getColor(com.vellelor.cata.zyts.R.color.color_common_text_secondary));

            subText.setTextColor(infoColor);
            infoText.setTextColor(infoColor);

            // The dimension is truncated to whole pixels. The defaults are 16sp for the title and
            // 12sp for both info texts.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) typedArray.getDimension(7, Util.spToPixel(getContext(), 16)));
            int infoTextSize = (int) typedArray.getDimension(3, Util.spToPixel(getContext(), 12));
            subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
            infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);

            String title = typedArray.getString(0);
            titleText.setText(title);
            String info = typedArray.getString(1);
            subText.setText(info);
            typedArray.recycle();
        } else {
            titleText.setTextColor(getResources().getColor(com.vellelor.cata.zyts.R.color.color_common_text_primary));
            titleText.setTextSizeSp(16);

            int infoColor = ThemeManager.getInstance().getColor(com.vellelor.cata.zyts.R.color.theme_mefragment_item_text_desc_color);
            subText.setTextColor(infoColor);
            subText.setTextSizeSp(12);
            infoText.setTextColor(infoColor);
            infoText.setTextSizeSp(12);
        }
        subText.setAlign(Paint.Align.RIGHT);
        infoText.setAlign(Paint.Align.RIGHT);
        titleText.setMaxLines(1);
        subText.setMaxLines(1);
        infoText.setMaxLines(1);
        leftIconSize = Util.dipToPixel(getContext(), 17);
        rightIconHeight = Util.dipToPixel(getContext(), 10);
        rightIconWidth = Util.dipToPixel(getContext(), 6);
        // spacing reuses the right icon height (10dp) and textGap reuses the right icon width
        // (6dp), so resizing the icon also changes these gaps.
        spacing = rightIconHeight;
        textGap = rightIconWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (leftIcon != null) {
            leftIcon.draw(canvas);
        }
        if (rightIcon != null) {
            rightIcon.draw(canvas);
        }
        titleText.draw(canvas);
        subText.draw(canvas);
        infoText.draw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Bounds are computed here after super.onMeasure has fixed the measured size, which is why
        // the setters call requestLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (leftIcon != null) {
            // The icon is centered vertically. Example: a measured height of 60 and leftIconSize
            // of 34 give top 13 and bottom 47.
            leftIcon.setBounds(getPaddingLeft(), (getMeasuredHeight() - leftIconSize) / 2, getPaddingLeft() + leftIconSize, (getMeasuredHeight() + leftIconSize) / 2);
        }

        if (rightIcon != null) {
            rightIcon.setBounds(getMeasuredWidth() - getPaddingRight() - rightIconWidth,
                    (getMeasuredHeight() - rightIconHeight) / 2,
                    getMeasuredWidth() - getPaddingRight(),
                    (getMeasuredHeight() + rightIconHeight) / 2);
        }

        // leftIconSize is counted even when leftIcon is null, so the title always starts after an
        // empty icon slot plus spacing.
        int titleLeft = getPaddingLeft() + leftIconSize + spacing;
        int titleHeight = titleText.getTextHeight();
        int titleTop = (getMeasuredHeight() - titleHeight) / 2;
        titleText.setBounds(titleLeft, titleTop, getMeasuredWidth(), getMeasuredHeight());

        // The info area runs from the title's end plus spacing to the right icon slot minus
        // spacing.
        int infoLeft = titleLeft + titleText.getTextBoundWidth() + spacing;
        int infoRight = getMeasuredWidth() - getPaddingRight() - rightIconWidth - spacing;
        float infoTextWidth = subText.getTextWidth();
        float infoWidth = infoText.getTextWidth();
        float infoAllWidth = infoTextWidth + infoWidth + textGap;
        int infoHeight = subText.getTextHeight();
        // Not enough room for both texts on one line: stack them vertically
        if (infoAllWidth > (infoRight - infoLeft)) {
            // The two-line block (2 × infoHeight) is centered vertically, with infoText on the
            // upper line and subText directly below it.
            int top = (getMeasuredHeight() - infoHeight * 2) / 2;
            infoText.setBounds(infoLeft, top, infoRight, getMeasuredHeight());
            subText.setBounds(infoLeft, top + infoHeight, infoRight, getMeasuredHeight());
        } else {
            int top = (getMeasuredHeight() - infoHeight) / 2;
            subText.setBounds(infoLeft, top, infoRight, getMeasuredHeight());
            // infoText ends textGap to the left of subText. Example: infoRight 500, subText width
            // 80 and textGap 12 give infoText a right edge of 408.
            int infoTextRight = infoRight - subText.getTextBoundWidth() - textGap;
            infoText.setBounds(infoLeft, top, infoTextRight, getMeasuredHeight());
        }
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        //更新相关的字体颜色
        titleText.setTextColor(ThemeManager.getInstance().getColor(com.vellelor.cata.zyts.R.color.theme_mefragment_item_text_color));
        subText.setTextColor(ThemeManager.getInstance().getColor(com.vellelor.cata.zyts.R.color.theme_mefragment_item_text_desc_color));
        infoText.setTextColor(ThemeManager.getInstance().getColor(com.vellelor.cata.zyts.R.color.theme_mefragment_item_text_desc_color));
    }

    /**
     * updateLayout runs before requestLayout, so the text widths read in onMeasure reflect the new
     * strings.
     */
    public void setInfoText(String infoText, String subText) {
        this.infoText.setText(infoText);
        this.subText.setText(subText);
        this.subText.updateLayout();
        this.infoText.updateLayout();
        requestLayout();
    }


    public void setTitle(String title) {
        titleText.setText(title);
        titleText.updateLayout();
        requestLayout();

    }
}
