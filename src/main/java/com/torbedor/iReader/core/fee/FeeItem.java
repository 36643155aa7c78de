package com.torbedor.iReader.core.fee;

/**
 * A purchase in progress (FeeManager.getCurrentFee): each kind of fee pays its own way once the
 * order page hands back the URL to pay at.
 */
public abstract class FeeItem {

    /** Pays the fee feeId of kind type at url. */
    public abstract void payForUrl(String url, int feeId, int type);

    public abstract int getFeeId();

    public abstract int getType();
}
