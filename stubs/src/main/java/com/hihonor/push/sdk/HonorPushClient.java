// Stand-in for the Honor push SDK client: no Honor push service here, so the device is reported unsupported and token/notification requests fail.
package com.hihonor.push.sdk;

import android.content.Context;

public class HonorPushClient {
    private static final int CODE_NOT_AVAILABLE = -1;
    private static final String MSG_NOT_AVAILABLE = "Honor push is not available in this build";
    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return false;
    }

    public void init(Context context, boolean autoInitEnabled) {
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        callback.onFailure(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE);
    }

    public void turnOnNotificationCenter(HonorPushCallback<Void> callback) {
        callback.onFailure(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE);
    }

    public void turnOffNotificationCenter(HonorPushCallback<Void> callback) {
        callback.onFailure(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE);
    }
}
