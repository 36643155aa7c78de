package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * What a chapter's pay page shows before buying: price, balance and coupon texts, its buttons
 * (the first on top), the ad and recharge entries, and whether the following chapters are bought
 * automatically.
 */
public class FeePreInfo {
    public String mPrice;
    public String mAmount;
    public String mCouponDesc;
    public FeeButton[] mFeeButtons;
    public FeeButton mAdInfo;
    public FeeButton mRechargeInfo;
    public boolean mAutoBuySwitch;

    public boolean getAutoBuySwitch() {
        return mAutoBuySwitch;
    }
}
