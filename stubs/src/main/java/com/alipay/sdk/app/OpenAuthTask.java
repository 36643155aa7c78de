// Stand-in for the Alipay SDK's OpenAuthTask: no Alipay here, so every request ends with result 4001 (Alipay not installed) and nothing is signed or paid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class OpenAuthTask {
    /** Result code for "Alipay is not installed". */
    public static final int NOT_INSTALLED = 4001;

    public enum BizType {
        Deduct,
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String memo, android.os.Bundle bundle);
    }

    public OpenAuthTask(Activity activity) {
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, final Callback callback, boolean isShowLoading) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(NOT_INSTALLED, "Alipay is not available in this build", null);
            }
        });
    }
}
