package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.core.serializedEpub.bean.FeeButton;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.vellelor.cata.zyts.R;

/**
 * The lock page of a chapter not yet unlocked: what its order offers, the videos to watch and the
 * gold to pay (with the reader's balance), the membership offer, and the order's buy button with its price; it is bound
 * anew whenever the order changes. Taps on the video, gold and membership lines go to the unlock listener (with
 * the ad wall's answer where the ad module shows one, else without: the plain video or gold
 * unlock), on the buy line to the buy listener.
 */
public class UnlockOrderView extends LinearLayout {

    private final TextView videoText;
    private final TextView goldText;
    private final TextView buyText;
    private final TextView vipText;
    private ReadOrder order;
    private UnlockOrderListener unlockListener;
    /** The ad module's answers when its ad walls show for the video and the gold unlock; else null. */
    private Bundle videoWall;
    private Bundle goldWall;

    public UnlockOrderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        videoText = new TextView(context);
        goldText = new TextView(context);
        buyText = new TextView(context);
        vipText = new TextView(context);
        addView(videoText);
        addView(goldText);
        addView(buyText);
        addView(vipText);
        vipText.setText(R.string.unlock_order_vip);
        vipText.setOnClickListener(v -> {
            if (unlockListener != null) {
                unlockListener.unlockByVipMembership();
            }
        });
        videoText.setOnClickListener(v -> {
            if (unlockListener != null) {
                unlockListener.onAdWallUnlock(this, order, videoWall);
            }
        });
        goldText.setOnClickListener(v -> {
            if (unlockListener != null) {
                unlockListener.onGoldAdWallUnlock(this, order, goldWall);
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

    /**
     * Shows the order's unlock offers; an order without (valid) lock info shows none. The ad
     * module is asked whether its ad walls show for the unlocks (a tap then opens the wall).
     */
    public void bindOrder(ReadOrder order) {
        this.order = order;
        AdUtil.judgeShowAdWall("VIDEOUNLOCKAND_GGQ", (reply, os) -> videoWall = isWallShown(reply) ? reply : null);
        AdUtil.judgeShowAdWall("GGQGOLDUNLOCK", (reply, os) -> goldWall = isWallShown(reply) ? reply : null);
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
            vipText.setVisibility(GONE);
            return;
        }
        vipText.setVisibility(lock.mVipOrderList != null && !lock.mVipOrderList.isEmpty() ? VISIBLE : GONE);
        videoText.setVisibility(lock.unLockCountVideo > 0 ? VISIBLE : GONE);
        videoText.setText(getContext().getString(R.string.unlock_order_video, lock.unLockCountVideo));
        goldText.setVisibility(lock.goldNum > 0 ? VISIBLE : GONE);
        goldText.setText(getContext().getString(R.string.unlock_order_gold, lock.goldNum, lock.amount));
    }

    private static boolean isWallShown(Bundle reply) {
        return reply != null && reply.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
    }
}
