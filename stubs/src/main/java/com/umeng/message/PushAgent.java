// Stand-in for the Umeng push SDK's PushAgent: no Umeng push service here, so registration reports no token.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushRegisterCallback;

public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setResourcePackageName(String packageName) {
    }

    /** No push service delivers messages here, so the handler is never called. */
    public void setMessageHandler(UmengMessageHandler handler) {
    }

    /** No push service shows notifications here, so the click handler is never called. */
    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
    }

    public void register(UPushRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("-1", "Umeng push is not available in this build: no device token");
        }
    }
}
