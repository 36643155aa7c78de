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
 * The centred white card that the reward dialogs show (ExemptAdTimeDialog, ExtraRewardVideoDialog):
 * the card, its bold title and yellow action button, and the close icon below the card.
 */
abstract class RewardCardView extends LinearLayout {
    final int pd_small = Util.dipToPixel2(12);
    final int pd_big = Util.dipToPixel2(20);
    /** The card the subclass fills, top to bottom. */
    final LinearLayout card;

    RewardCardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        card = new LinearLayout(context);
        card.setOrientation(VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setBackground(Util.getShapeRoundBg(0, 0, pd_small, Color.WHITE));
        card.setPadding(pd_big, pd_big, pd_big, pd_big);
        addView(card, new LayoutParams(Util.dipToPixel2(290), LayoutParams.WRAP_CONTENT));
    }

    /** Adds the bold title to the card, topMargin below what is there. */
    TextView addTitle(int topMargin) {
        TextView title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(0xff222222);
        title.getPaint().setFakeBoldText(true);
        title.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        card.addView(title, lp);
        return title;
    }

    /** Adds the action button to the card and the close icon below the card. */
    TextView addButton() {
        final int buttonHeight = Util.dipToPixel2(36);
        TextView button = new TextView(getContext());
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setTextColor(0xff222222);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth(Util.dipToPixel2(190));
        button.setBackground(Util.getShapeRoundBg(0, 0, buttonHeight / 2, 0xffffd76e));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
        lp.topMargin = pd_big;
        card.addView(button, lp);
        return button;
    }

    /** Adds the close icon below the card. */
    ImageView addClose() {
        final int pd_biggest = Util.dipToPixel2(30);
        ImageView close = new ImageView(getContext());
        close.setBackgroundResource(R.drawable.dialog_unlock_read_time_new_close);
        LayoutParams lp = new LayoutParams(pd_biggest, pd_biggest);
        lp.topMargin = pd_biggest;
        addView(close, lp);
        return close;
    }
}
