package com.torbedor.iReader.module.driver.main.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Centred card of the "ad-free time credited" dialog (ExemptAdTimeDialog): a title telling how
 * many minutes were credited, the remaining ad-free time, the "watch again" button
 * (actionButton) and, below the card, the close icon (closeButton).
 */
public class ExemptReadTimeContentViewNew extends RewardCardView {

    /** The "watch again" button. */
    public TextView  actionButton;
    /** The close icon. */
    public ImageView closeButton;
    private TextView titleText;
    private TextView timeText;

    public ExemptReadTimeContentViewNew(Context context) {
        super(context);
        titleText = addTitle(0);
        titleText.setText("免广告时长已到账");

        timeText = new TextView(context);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        timeText.setTextColor(0xffe8554d);
        timeText.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = pd_small;
        card.addView(timeText, lp);

        actionButton = addButton();
        actionButton.setText("续时长");
        closeButton = addClose();
    }

    /** Shows the remaining ad-free time, already formatted. */
    public void setTimeText(String time) {
        timeText.setText(time);
    }

    /**
     * Binds the dialog's bundle: the minutes just credited
     * (param_exempt_ad_read_time_acquire_reward) go into the title, and a button text sent along
     * (param_extal_no_ad_reward_btntxt) replaces the default one.
     */
    public void bindBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String reward = bundle.getString("param_exempt_ad_read_time_acquire_reward", "");
        if (!TextUtils.isEmpty(reward)) {
            titleText.setText("已获得" + reward + "分钟免广告时长");
        }
        String btnTxt = bundle.getString("param_extal_no_ad_reward_btntxt", "");
        if (!TextUtils.isEmpty(btnTxt)) {
            actionButton.setText(btnTxt);
        }
    }
}
