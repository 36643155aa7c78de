package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;

/**
 * Told of the taps on a chapter's lock page: unlock with VIP (or open the VIP page, or pick the VIP
 * recharge type: true the first, false the second), with watched videos, with gold, with a gift,
 * or through an ad wall (a null bundle: the plain video or gold unlock).
 */
public interface UnlockOrderListener {
    void unlockByVipMembership();

    void clickOpenVip();

    void selectRechargeType(boolean first);

    void unlockByAdVideo(LockInfo lockInfo, int from);

    void onGoldUnlock(LockInfo lockInfo);

    void onGiftUnlock(LockInfo lockInfo);

    void onAdWallUnlock(View view, ReadOrder order, Bundle bundle);

    void onGoldAdWallUnlock(View view, ReadOrder order, Bundle bundle);
}
