// Stand-in for the Qumeng ad SDK's privacy controller.
package com.qumeng.advlib.core;

public abstract class QMCustomControl {
    public boolean isCanUseAppList() {
        return true;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }
}
