package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

import com.torbedor.iReader.tools.LOG;

/**
 * Huawei's channel. It needs the HMS push SDK, which is not part of this build, so registering
 * hands over to the fallback channel at once and the agent never becomes registered.
 */
public class HuaweiPushAgent extends PushAgent2 {
    private static final String TAG = "push_HuaweiPushAgent";

    @Override
    public PushAgent2 getFallbackAgent() {
        return new FallbackPushAgent();
    }

    @Override
    public String getPlatformName() {
        return "huawei";
    }

    @Override
    public String getAppKey() {
        return PushConfig.getConfig("HUAWEI_APPID");
    }

    @Override
    public int getPlatformId() {
        return 13;
    }

    @Override
    public void register(Context context) {
        LOG.E(TAG, "HMS push is not available, using the fallback channel");
        registerAgent();
    }

    @Override
    public void setAlias(Context context, String alias) {
    }

    @Override
    public void enablePush(Context context) {
    }

    @Override
    public void disablePush(Context context) {
    }
}
