package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.text.TextUtils;

import com.torbedor.iReader.message.data.ActionCallback;
import com.torbedor.iReader.tools.LOG;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;

/**
 * The channel every device has: Umeng push ("youmeng"), used when the maker's own channel can't
 * be had. Its device token is what the server pushes to; custom messages come through
 * UmengPushHandler. Whether pushes are sent at all is the server's push switch, so enabling and
 * disabling ask nothing of the channel itself.
 */
public class FallbackPushAgent extends PushAgent2 {
    private static final String TAG = "push_FallbackPushAgent";

    private volatile String deviceToken;

    @Override
    public String getPlatformName() {
        return "youmeng";
    }

    @Override
    public String getAppKey() {
        return PushConfig.getConfig("UMENG_APPKEY");
    }

    @Override
    public int getPlatformId() {
        return 1;
    }

    @Override
    public void register(Context context) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.setMessageHandler(UmengPushHandler.getInstance());
        pushAgent.setNotificationClickHandler(app.config.PushClickHandler.getInstance());
        pushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String token) {
                if (TextUtils.isEmpty(token)) {
                    return;
                }
                deviceToken = token;
                PushConfigManager.getInstance().onAgentRegistered();
                PushAliasManager.getInstance().bindAlias();
            }

            @Override
            public void onFailure(String code, String msg) {
                LOG.E(TAG, "umeng push register failed: " + code + " " + msg);
            }
        });
    }

    @Override
    public void setAlias(Context context, String alias) {
        if (deviceToken == null) {
            return;
        }
        PushAliasManager.getInstance().uploadToken(getAppKey(), deviceToken, getPlatformName(),
                new ActionCallback<Object>() {
                    @Override
                    public void onActionFailed(Object o) {
                        PushConfigManager.getInstance().onAliasResult(FallbackPushAgent.this, false);
                    }

                    @Override
                    public void onActionSuccess(Object o) {
                        PushConfigManager.getInstance().onAliasResult(FallbackPushAgent.this, true);
                    }
                });
    }

    @Override
    public void enablePush(Context context) {
    }

    @Override
    public void disablePush(Context context) {
    }
}
