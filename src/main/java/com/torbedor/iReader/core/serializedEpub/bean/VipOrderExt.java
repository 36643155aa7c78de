package com.torbedor.iReader.core.serializedEpub.bean;

/** A membership offer of a chapter lock: the order address, and whether it renews itself (continuous 1). */
public class VipOrderExt {
    public String cmdUrl;
    public int continuous;

    public boolean isContinue() {
        return continuous == 1;
    }
}
