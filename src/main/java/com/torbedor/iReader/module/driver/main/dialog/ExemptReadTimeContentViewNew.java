package com.torbedor.iReader.module.driver.main.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.tools.Util;

/**
 * Centred card of the "ad-free time credited" dialog (ExemptAdTimeDialog): a title telling how
 * many minutes were credited, the remaining ad-free time, the "watch again" button
 * (jBjjNjNBB) and, below the card, the close icon (jBjjNjNBN).
 */
public class ExemptReadTimeContentViewNew extends LinearLayout {

    /** The "watch again" button. */
    public TextView  jBjjNjNBB;
    /** The close icon. */
    public ImageView jBjjNjNBN;
    private TextView titleText;
    private TextView timeText;

    public ExemptReadTimeContentViewNew(Context context) {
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

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setBackground(Util.getShapeRoundBg(0, 0, pd_small, Color.WHITE));
        card.setPadding(pd_big, pd_big, pd_big, pd_big);
        addView(card, new LayoutParams(Util.dipToPixel2(290), LayoutParams.WRAP_CONTENT));

        titleText = new TextView(context);
        titleText.setText("免广告时长已到账");
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleText.setTextColor(0xff222222);
        titleText.getPaint().setFakeBoldText(true);
        titleText.setGravity(Gravity.CENTER);
        card.addView(titleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        timeText = new TextView(context);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        timeText.setTextColor(0xffe8554d);
        timeText.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = pd_small;
        card.addView(timeText, lp);

        jBjjNjNBB = new TextView(context);
        jBjjNjNBB.setText("续时长");
        jBjjNjNBB.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        jBjjNjNBB.setTextColor(0xff222222);
        jBjjNjNBB.setGravity(Gravity.CENTER);
        jBjjNjNBB.setMinWidth(Util.dipToPixel2(190));
        jBjjNjNBB.setBackground(Util.getShapeRoundBg(0, 0, buttonHeight / 2, 0xffffd76e));
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
        lp.topMargin = pd_big;
        card.addView(jBjjNjNBB, lp);

        jBjjNjNBN = new ImageView(context);
        jBjjNjNBN.setBackgroundResource(R.drawable.dialog_unlock_read_time_new_close);
        lp = new LayoutParams(pd_biggest, pd_biggest);
        lp.topMargin = pd_biggest;
        addView(jBjjNjNBN, lp);
    }

    /** Shows the remaining ad-free time, already formatted. */
    public void jBjjNjNjN(String time) {
        timeText.setText(time);
    }

    /**
     * Binds the dialog's bundle: the minutes just credited
     * (param_exempt_ad_read_time_acquire_reward) go into the title, and a button text sent along
     * (param_extal_no_ad_reward_btntxt) replaces the default one.
     */
    public void jBjjNjN(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String reward = bundle.getString("param_exempt_ad_read_time_acquire_reward", "");
        if (!TextUtils.isEmpty(reward)) {
            titleText.setText("已获得" + reward + "分钟免广告时长");
        }
        String btnTxt = bundle.getString("param_extal_no_ad_reward_btntxt", "");
        if (!TextUtils.isEmpty(btnTxt)) {
            jBjjNjNBB.setText(btnTxt);
        }
    }
}
