// Stand-in for the Tencent GDT (Youlianghui) ad SDK entry point: the SDK is not in this build, so start reports failure.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {

    public interface OnStartListener {
        void onStartFailed(Exception e);

        void onStartSuccess();
    }

    public static void init(Context context, String appId) {
    }

    public static void initWithoutStart(Context context, String appId) {
    }

    public static void start(OnStartListener listener) {
        if (listener != null) {
            listener.onStartFailed(new IllegalStateException("GDT SDK is not available in this build"));
        }
    }
}
