package com.torbedor.iReader.module.driver.main.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.tools.Util;

/**
 * Centred card of the "one more reward video" dialog (ExtraRewardVideoDialog): the reward icon,
 * the title telling what was granted, the "watch one more" button and, below the card, the close
 * icon. The subviews are public so the dialog can fill them and set click listeners.
 */
public class ExtraVideoContentView extends LinearLayout {

    public ImageView iconView;
    public TextView  titleText;
    public TextView  actionButton;
    public ImageView closeButton;

    public ExtraVideoContentView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        final int pd_small = Util.dipToPixel2(12);
        final int pd_big = Util.dipToPixel2(20);
        final int pd_biggest = Util.dipToPixel2(30);
        final int buttonHeight = Util.dipToPixel2(36);
        final int iconSize = Util.dipToPixel2(60);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setBackground(Util.getShapeRoundBg(0, 0, pd_small, Color.WHITE));
        card.setPadding(pd_big, pd_big, pd_big, pd_big);
        addView(card, new LayoutParams(Util.dipToPixel2(290), LayoutParams.WRAP_CONTENT));

        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.extra_reward_video_book_icon);
        card.addView(iconView, new LayoutParams(iconSize, iconSize));

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleText.setTextColor(0xff222222);
        titleText.getPaint().setFakeBoldText(true);
        titleText.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = pd_small;
        card.addView(titleText, lp);

        actionButton = new TextView(context);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        actionButton.setTextColor(0xff222222);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setMinWidth(Util.dipToPixel2(190));
        actionButton.setBackground(Util.getShapeRoundBg(0, 0, buttonHeight / 2, 0xffffd76e));
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
        lp.topMargin = pd_big;
        card.addView(actionButton, lp);

        closeButton = new ImageView(context);
        closeButton.setBackgroundResource(R.drawable.dialog_unlock_read_time_new_close);
        lp = new LayoutParams(pd_biggest, pd_biggest);
        lp.topMargin = pd_biggest;
        addView(closeButton, lp);
    }
}
