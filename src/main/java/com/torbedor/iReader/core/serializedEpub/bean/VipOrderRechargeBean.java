package com.torbedor.iReader.core.serializedEpub.bean;

/** A way to pay a membership offer (its type), one of which is selected (selected 1). */
public class VipOrderRechargeBean {
    public int type;
    public int selected;

    public boolean isSelected() {
        return selected == 1;
    }

    public void setSelectedStatus(int selected) {
        this.selected = selected;
    }
}
