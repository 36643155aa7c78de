package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.core.serializedEpub.bean.FeeButton;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.vellelor.cata.zyts.R;

/**
 * The lock page of a chapter not yet unlocked: what its order offers, the videos to watch and the
 * gold to pay (with the reader's balance), and the order's buy button with its price; it is bound
 * anew whenever the order changes. Taps on the video and gold lines go to the unlock listener (as
 * ad walls without a wall: the plain video or gold unlock), on the buy line to the buy listener.
 */
public class UnlockOrderView extends LinearLayout {

    private final TextView videoText;
    private final TextView goldText;
    private final TextView buyText;
    private ReadOrder order;
    private UnlockOrderListener unlockListener;

    public UnlockOrderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        videoText = new TextView(context);
        goldText = new TextView(context);
        buyText = new TextView(context);
        addView(videoText);
        addView(goldText);
        addView(buyText);
        videoText.setOnClickListener(v -> {
            if (unlockListener != null) {
                unlockListener.onAdWallUnlock(this, order, null);
            }
        });
        goldText.setOnClickListener(v -> {
            if (unlockListener != null) {
                unlockListener.onGoldAdWallUnlock(this, order, null);
            }
        });
    }

    /** Who is told of the unlock taps (unlock) and of the buy tap (buy; the view is tagged with the button). */
    public void setListeners(UnlockOrderListener unlock, View.OnClickListener buy) {
        unlockListener = unlock;
        buyText.setOnClickListener(buy);
    }

    public ReadOrder getOrder() {
        return order;
    }

    /** Shows the order's unlock offers; an order without (valid) lock info shows none. */
    public void bindOrder(ReadOrder order) {
        this.order = order;
        FeeButton buy = order == null || order.mFeePreInfo == null || order.mFeePreInfo.mFeeButtons == null
                || order.mFeePreInfo.mFeeButtons.length == 0 ? null : order.mFeePreInfo.mFeeButtons[0];
        buyText.setVisibility(buy != null ? VISIBLE : GONE);
        buyText.setTag(buy);
        if (buy != null) {
            buyText.setText(getContext().getString(R.string.unlock_order_buy, buy.mName,
                    order.mFeePreInfo.mPrice, order.mFeePreInfo.mAmount));
        }
        LockInfo lock = order == null ? null : order.lockInfo;
        if (lock == null || !lock.isValid()) {
            videoText.setVisibility(GONE);
            goldText.setVisibility(GONE);
            return;
        }
        videoText.setVisibility(lock.unLockCountVideo > 0 ? VISIBLE : GONE);
        videoText.setText(getContext().getString(R.string.unlock_order_video, lock.unLockCountVideo));
        goldText.setVisibility(lock.goldNum > 0 ? VISIBLE : GONE);
        goldText.setText(getContext().getString(R.string.unlock_order_gold, lock.goldNum, lock.amount));
    }
}
