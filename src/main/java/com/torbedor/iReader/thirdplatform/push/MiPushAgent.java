/*
 * Connects the app to the Xiaomi push SDK: register installs a receiver callback and then starts
 * SDK registration, and only once that callback reports success do alias and push-toggle requests
 * reach the SDK. Toggles requested earlier are kept in two pending flags and replayed on success,
 * after which the shared config and alias managers are told the channel is ready. A failed
 * registration hands the active role to a fallback agent. Alias binding reports success only after
 * both the SDK and the app server confirm it.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.message.data.ActionCallback;
import com.torbedor.iReader.thirdplatform.push.service.SubMIMessageReceiver;

import java.util.List;

public class MiPushAgent extends PushAgent2 {
    private static final String TAG = "push_MIPushAgent";

    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    private String regId;
    /**
     * Set only by a successful registration callback; until then setAlias returns at once and
     * enable/disable requests are only recorded in the pending flags.
     */
    private boolean isRegistered = false;
    /**
     * At most one of the two pending flags is true, because each setter clears the other, so the
     * last toggle requested before registration is the one replayed.
     */
    private boolean enablePushPending = false;
    private boolean disablePushPending = false;

    @Override
    public PushAgent2 getFallbackAgent() {
        return new FallbackPushAgent();
    }

    @Override
    public String getPlatformName() {
        return "xiaomi";
    }

    @Override
    public String getAppKey() {
        return APP_KEY;
    }

    @Override
    public int getPlatformId() {
        return 11;
    }

    @Override
    public void register(final Context context) {
        if (!IreaderApplication.supportXiaomi) {
            return;
        }
        // The listener is installed before registerPush is called, so it is in place when the SDK
        // reports the result; it captures context for the replayed toggle.
        SubMIMessageReceiver.setOnRegisterListener(new SubMIMessageReceiver.OnRegisterListener() {
            @Override
            public void onRegister(long code, String regId) {
                // A non-zero code or an empty id counts as failure, and registerAgent then swaps
                // in the fallback agent.
                if (code == 0 && !TextUtils.isEmpty(regId)) {
                    MiPushAgent.this.regId = regId;
                    isRegistered = true;
                    // apply a toggle requested before registration finished
                    if (disablePushPending) {
                        disablePush(context);
                    } else if (enablePushPending) {
                        enablePush(context);
                    } else {
                        // With no pending toggle, the Heytap push status is queried instead.
                        HeytapPushManager.getPushStatus();
                    }
                    // Both calls run only after regId and isRegistered have been set.
                    PushConfigManager.getInstance().onPushReady();
                    PushAliasManager.getInstance().flushPending();
                } else {
                    registerAgent();
                }
            }
        });
        MiPushClient.registerPush(context, APP_ID, APP_KEY);
        // A logger whose methods all do nothing, handed to the SDK so that its log output is
        // discarded.
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
            }

            @Override
            public void log(String content, Throwable t) {
            }

            @Override
            public void log(String content) {
            }
        };
        Logger.setLogger(context, newLogger);
    }

    /**
     * These two flags form a handshake: whichever of the SDK acknowledgement and the server
     * success arrives second reports true to PushConfigManager.
     */
    private boolean aliasAckReceived;
    private boolean aliasServerOk;

    @Override
    public void setAlias(final Context context, final String alias) {
        if (!isRegistered) {
            return;
        }
        // Reset on every call so that flags left by an earlier request start fresh.
        aliasAckReceived = false;
        aliasServerOk = false;
        // success is reported only once both the SDK and the server have confirmed the alias
        SubMIMessageReceiver.setOnSetAliasListener(new SubMIMessageReceiver.OnSetAliasListener() {
            @Override
            public void onSetAlias(long code, String message) {
                // Any non-zero SDK code reports failure at once, whatever the server later says.
                if (code != 0) {
                    PushConfigManager.getInstance().notifyAliasResult(MiPushAgent.this, false);
                } else {
                    if (aliasServerOk) {
                        PushConfigManager.getInstance().notifyAliasResult(MiPushAgent.this, true);
                    } else {
                        aliasAckReceived = true;
                    }
                }
            }
        });
        boolean needSetAlias = true;
        List<String> aliases = MiPushClient.getAllAlias(context);
        // Example: stored aliases a and b, new alias b. Here a is unset, b is kept, setAlias is
        // skipped, and aliasAckReceived is set because no SDK acknowledgement will follow for b.
        for (String oldAlias : aliases) {
            if (oldAlias.equals(alias)) {
                needSetAlias = false;
                aliasAckReceived = true;
                continue;
            }
            MiPushClient.unsetAlias(context, oldAlias, "iReader");
        }
        if (needSetAlias) {
            MiPushClient.setAlias(context, alias, "iReader");
        }
        // The server submission runs whether or not the SDK call was needed, and a server failure
        // reports false regardless of the SDK side.
        PushAliasManager.getInstance().submitAlias(getAppKey(), alias, getPlatformName(),
                new ActionCallback<Object>() {
                    @Override
                    public void onActionFailed(Object o) {
                        PushConfigManager.getInstance().notifyAliasResult(MiPushAgent.this, false);
                    }

                    @Override
                    public void onActionSuccess(Object o) {
                        if (aliasAckReceived) {
                            PushConfigManager.getInstance().notifyAliasResult(MiPushAgent.this, true);
                        } else {
                            aliasServerOk = true;
                        }
                    }
                });
    }

    @Override
    public void enablePush(Context context) {
        // Before registration the request is only recorded, and the registration callback replays
        // it.
        if (!isRegistered) {
            enablePushPending = true;
            disablePushPending = false;
            return;
        }
        enablePushPending = false;
        MiPushClient.enablePush(context);
    }

    @Override
    public void disablePush(Context context) {
        if (!isRegistered) {
            disablePushPending = true;
            enablePushPending = false;
            return;
        }
        disablePushPending = false;
        MiPushClient.disablePush(context);
    }
}
