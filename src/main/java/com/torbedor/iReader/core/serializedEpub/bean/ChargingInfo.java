package com.torbedor.iReader.core.serializedEpub.bean;

/** How a chapter is charged: its price, the fee type (-1 free, 2 bought chapter by chapter) and a discount text. */
public class ChargingInfo {
    public float price;
    public int feeType;
    public String discountInfo;
}
