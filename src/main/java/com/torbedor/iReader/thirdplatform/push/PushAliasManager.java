package com.torbedor.iReader.thirdplatform.push;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.message.data.ActionCallback;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

import app.http.HttpRequestBase;

/**
 * Binds the signed-in user to the active push channel: the channel sets the user's alias, and the
 * server is told which channel (and token) reaches the user. Requests run on the work thread and
 * answer there: success with the reply's body, failure with its message or the exception.
 */
public class PushAliasManager {
    public static final String URL_PUSH_ALIAS = URL.URL_BASE_PHP + "/zyapi/push/alias/bind";

    private static final PushAliasManager INSTANCE = new PushAliasManager();

    public static PushAliasManager getInstance() {
        return INSTANCE;
    }

    /** Sets the signed-in user's alias on the active channel; nothing without user or channel. */
    public void bindAlias() {
        PushAgent2 agent = PushConfigManager.getInstance().getActiveAgent();
        String alias = CustomMessageDispatcher.getAlias();
        if (agent == null || TextUtils.isEmpty(alias)) {
            return;
        }
        agent.setAlias(PushConfigManager.getInstance().getContext(), alias);
    }

    /** Binds the alias that waited for the channel's registration. */
    public void flushPending() {
        bindAlias();
    }

    public void submitAlias(String appKey, String alias, String platform, ActionCallback<Object> callback) {
        post(appKey, platform, "alias", alias, callback);
    }

    public void uploadToken(String appKey, String token, String platform, ActionCallback<Object> callback) {
        post(appKey, platform, "token", token, callback);
    }

    private void post(final String appKey, final String platform, final String key, final String value,
                      final ActionCallback<Object> callback) {
        final String user = CustomMessageDispatcher.getAlias();
        PluginRely.submitTaskOnWorkThread(new Runnable() {
            @Override
            public void run() {
                JSONObject response;
                try {
                    response = HttpRequestBase.post(URL.resolve(URL_PUSH_ALIAS))
                            .addFormParam("app_key", appKey == null ? "" : appKey)
                            .addFormParam("platform", platform)
                            .addFormParam(key, value == null ? "" : value)
                            .addFormParam("usr", user)
                            .execute();
                } catch (Exception e) {
                    callback.onActionFailed(e);
                    return;
                }
                if (response.optInt("code", -1) == 0) {
                    callback.onActionSuccess(response.opt("body"));
                } else {
                    callback.onActionFailed(response.optString("msg"));
                }
            }
        });
    }
}
