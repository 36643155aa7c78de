package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.vellelor.cata.zyts.R;

/**
 * The lock page of a chapter not yet unlocked: what its order offers, the videos to watch and the
 * gold to pay (with the reader's balance); it is bound anew whenever the order changes.
 */
public class UnlockOrderView extends LinearLayout {

    private final TextView videoText;
    private final TextView goldText;

    public UnlockOrderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        videoText = new TextView(context);
        goldText = new TextView(context);
        addView(videoText);
        addView(goldText);
    }

    /** Shows the order's unlock offers; an order without (valid) lock info shows none. */
    public void bindOrder(ReadOrder order) {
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
