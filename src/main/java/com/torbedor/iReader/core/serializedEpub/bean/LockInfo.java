package com.torbedor.iReader.core.serializedEpub.bean;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The lock of a chapter and the ways to open it: its order, the videos it takes, its price in coins
 * or cash (goldNum, goldType) against the user's balance (amount), and the membership offers with
 * their ways to pay. A lock without an order is no lock.
 */
public class LockInfo {
    /** goldType of a lock priced in cash rather than coins. */
    public static final int GOLD_TYPE_CASH = 2;

    public String orderId;
    public int unLockCountVideo;
    public int amount;
    public int goldNum;
    public int goldType;
    public ArrayList<VipOrderExt> mVipOrderList;
    public ArrayList<VipOrderRechargeBean> mRechargeTypeList;

    public boolean isValid() {
        return !TextUtils.isEmpty(orderId);
    }

    public boolean isCashType() {
        return goldType == GOLD_TYPE_CASH;
    }

    /** The selected way to pay, or null. */
    public VipOrderRechargeBean getCurSelectedRechargeType() {
        if (mRechargeTypeList != null) {
            for (VipOrderRechargeBean bean : mRechargeTypeList) {
                if (bean != null && bean.isSelected()) {
                    return bean;
                }
            }
        }
        return null;
    }

    public void resetRechargeTypeSelectedStatus() {
        if (mRechargeTypeList != null) {
            for (VipOrderRechargeBean bean : mRechargeTypeList) {
                if (bean != null) {
                    bean.setSelectedStatus(0);
                }
            }
        }
    }
}
