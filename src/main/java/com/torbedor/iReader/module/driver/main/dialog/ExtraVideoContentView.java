package com.torbedor.iReader.module.driver.main.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.tools.Util;

/**
 * Centred card of the "one more reward video" dialog (ExtraRewardVideoDialog): the reward icon,
 * the title telling what was granted, the "watch one more" button and, below the card, the close
 * icon. The subviews are public so the dialog can fill them and set click listeners.
 */
public class ExtraVideoContentView extends RewardCardView {

    public ImageView iconView;
    public TextView  titleText;
    public TextView  actionButton;
    public ImageView closeButton;

    public ExtraVideoContentView(Context context) {
        super(context);
        final int iconSize = Util.dipToPixel2(60);
        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.extra_reward_video_book_icon);
        card.addView(iconView, new LayoutParams(iconSize, iconSize));
        titleText = addTitle(pd_small);
        actionButton = addButton();
        closeButton = addClose();
    }
}
