/*
 * Builds in code the content of a watched-video popup: a white rounded card with a bold title, a
 * one-line content text, a fixed-size ad image and a rounded continue button. A round close button
 * sits below the card. The title, content, continue and close views are public fields, so the
 * owning dialog can set their text and click listeners, while contentLayout stays private. Every
 * size is given in dp and converted with Util.dipToPixel2 before use.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.tools.Util;

public class NoPageContentView extends LinearLayout {


    private LinearLayout contentLayout;
    public ImageView closeButton;
    public TextView   titleText;
    public TextView   contentText;
    public TextView   continueButton;

    /**
     * Both shorter constructors pass through to the three-argument one, so initViews runs exactly
     * once on any construction path.
     */
    public NoPageContentView(Context context) {
        this(context, null);
    }

    public NoPageContentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoPageContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The root is a vertical column centred horizontally; the card is its first child and the
     * close button its second, so the button appears below the card.
     */
    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Spacing steps in dp: 12 for the text gaps and card corners, 18 for the button corners,
        // 20 and 24 for card padding and the button gap, and 30 for the close button size and
        // offset.
        final int pd_small  = Util.dipToPixel2(12);
        final int pd_normal = Util.dipToPixel2(18);
        final int pd_big    = Util.dipToPixel2(20);
        final int pd_bigger = Util.dipToPixel2(24);
        final int pd_biggest= Util.dipToPixel2(30);

        // Button height 36 dp, button minimum width 190 dp, card width 290 dp and image height 217
        // dp.
        final int TEXT_HEIGHT = Util.dipToPixel2(36);
        final int BUTTON_WIDTH = Util.dipToPixel2(190);
        final int CONTENT_LAYOUT_WIDTH = Util.dipToPixel2(290);
        final int CONTENT_LAYOUT_HEIGHT = Util.dipToPixel2(217);

        contentLayout = new LinearLayout(context);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setOrientation(VERTICAL);
        contentLayout.setBackground(Util.getShapeRoundBg(0,0, pd_small , Color.WHITE));
        // Fixed width with wrap-content height, so the card grows with the title and text.
        contentLayout.setLayoutParams(new LayoutParams(CONTENT_LAYOUT_WIDTH, LayoutParams.WRAP_CONTENT));
        contentLayout.setPadding(pd_big, pd_bigger, pd_big, pd_bigger);
        addView(contentLayout);

        titleText = new TextView(context);
        titleText.setText("观看成功");
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleText.setTextColor(0xff222222);
        titleText.getPaint().setFakeBoldText(true);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = pd_small;
        titleText.setLayoutParams(layoutParams);
        titleText.setGravity(Gravity.CENTER);
        contentLayout.addView(titleText);

        contentText = new TextView(context);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentText.setTextColor(0xbf333333);
        // Long content text is cut to one line ending in an ellipsis, which keeps the card height
        // stable.
        contentText.setMaxLines(1);
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = pd_small;
        contentText.setLayoutParams(layoutParams);
        contentText.setGravity(Gravity.CENTER);
        contentLayout.addView(contentText);

        ImageView adImageView = new ImageView(context);
        adImageView.setImageResource(R.drawable.no_page_ad_dialog_content_bg);
        // The image uses the card width and a fixed height, so its size does not depend on the
        // drawable.
        adImageView.setLayoutParams(new LayoutParams(CONTENT_LAYOUT_WIDTH, CONTENT_LAYOUT_HEIGHT));
        contentLayout.addView(adImageView);

        continueButton = new TextView(context);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        continueButton.setTextColor(0xff222222);
        // The minimum width keeps the button at least 190 dp wide, even for a short label such as
        // the default 续时长.
        continueButton.setMinWidth(BUTTON_WIDTH);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                TEXT_HEIGHT);
        layoutParams.topMargin = pd_bigger;
        continueButton.setLayoutParams(layoutParams);
        continueButton.setGravity(Gravity.CENTER);
        continueButton.setIncludeFontPadding(true);
        continueButton.setText("续时长");
        continueButton.setBackground(Util.getShapeRoundBg(0,0, pd_normal , 0xffffd76e));
        contentLayout.addView(continueButton);

        closeButton = new ImageView(context);
        // Square 30 dp close button, placed 30 dp below the card.
        layoutParams = new LayoutParams(pd_biggest, pd_biggest);
        layoutParams.topMargin = pd_biggest;
        closeButton.setLayoutParams(layoutParams);
        closeButton.setBackgroundResource(R.drawable.dialog_unlock_read_time_new_close);
        addView(closeButton);
    }

}
