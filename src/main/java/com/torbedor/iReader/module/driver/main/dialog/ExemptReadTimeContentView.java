/*
 * Builds the sheet entirely in code, as a vertical stack centred horizontally and padded by 20 dp
 * on every side. At the top is a FrameLayout holding the centred title with the close icon
 * overlapping its end edge. Below it come the large red time text, the full-width yellow button 44
 * dp high, and the grey VIP link. Only the VIP link gets its text here; the title, time and button
 * text are left for the dialog to fill.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.tools.Util;

/**
 * Bottom sheet of the reading-page ad-free dialog (ExemptReadTimeDialog): a title with a close
 * icon, the remaining ad-free time, the reward button and the VIP link. The subviews are public so
 * the dialog can set their text and click listeners.
 */
public class ExemptReadTimeContentView extends LinearLayout {

    /**
     * Has no text until the dialog sets it.
     */
    public TextView  titleText;
    public ImageView closeButton;
    public TextView  timeText;
    public TextView  actionButton;
    public TextView  vipButton;

    public ExemptReadTimeContentView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Util.dipToPixel2 turns dp into pixels: 12 dp is the gap above the VIP link, and 20 dp is
        // the padding and the gap between the other blocks.
        final int pd_small = Util.dipToPixel2(12);
        final int pd_big = Util.dipToPixel2(20);
        final int closeSize = Util.dipToPixel2(24);
        final int buttonHeight = Util.dipToPixel2(44);
        setPadding(pd_big, pd_big, pd_big, pd_big);

        // A FrameLayout lets the close icon sit over the end of the title without narrowing the
        // area the title is centred in.
        FrameLayout header = new FrameLayout(context);
        header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(header);

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleText.setTextColor(0xff222222);
        titleText.getPaint().setFakeBoldText(true);
        titleText.setGravity(Gravity.CENTER);
        // MATCH_PARENT width with centred text keeps the title centred on the whole sheet, not
        // just on the space beside the icon.
        header.addView(titleText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        closeButton = new ImageView(context);
        closeButton.setBackgroundResource(R.drawable.dialog_unlock_read_time_new_close);
        // END rather than RIGHT puts the icon on the leading side in right-to-left layouts.
        header.addView(closeButton, new FrameLayout.LayoutParams(closeSize, closeSize,
                Gravity.END | Gravity.CENTER_VERTICAL));

        timeText = new TextView(context);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        timeText.setTextColor(0xffe8554d);
        timeText.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = pd_big;
        addView(timeText, lp);

        actionButton = new TextView(context);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        actionButton.setTextColor(0xff222222);
        actionButton.setGravity(Gravity.CENTER);
        // Half the button height, 22 dp of the 44, goes to the rounded background.
        actionButton.setBackground(Util.getShapeRoundBg(0, 0, buttonHeight / 2, 0xffffd76e));
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);
        lp.topMargin = pd_big;
        addView(actionButton, lp);

        vipButton = new TextView(context);
        vipButton.setText("开通会员，全书免广告");
        vipButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        vipButton.setTextColor(Color.GRAY);
        vipButton.setGravity(Gravity.CENTER);
        // WRAP_CONTENT keeps the link's view, and so its tap area, to the width of its text.
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = pd_small;
        addView(vipButton, lp);
    }

    /** Shows the remaining ad-free time, already formatted. */
    public void setTimeText(String text) {
        timeText.setText(text);
    }

    /** Shows the text of the reward button (video or ad wall). */
    public void setActionText(String text) {
        actionButton.setText(text);
    }
}
