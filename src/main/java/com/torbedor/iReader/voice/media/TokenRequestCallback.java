/*
 * Handles the HTTP result of a play-token request. Event 0 shows a failure toast; event 5 parses
 * the JSON reply for code, msg and a body with vipStatus, vipCode, token and type, and other event
 * types are ignored. A code of 0 with a non-empty token is handed to TokenSaveTask on the
 * manager's handler. Any other reply builds a message 412 carrying ids, server message, a
 * not-logged-in flag and DRM status if PayManager holds the book, and otherwise posts
 * PlayRetryTask to reload the current chapter.
 */
package com.torbedor.iReader.voice.media;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.pay.PayManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import org.json.JSONException;
import org.json.JSONObject;

class TokenRequestCallback implements HttpTaskListener {

    final VoiceMediaManager manager;
    /**
     * Request key compared later by TokenSaveTask with the manager's current book and chapter.
     */
    final String token;
    final int quality;

    TokenRequestCallback(VoiceMediaManager voiceMediaManager,
                         String key,
                         int defaultQuality) {
        manager = voiceMediaManager;
        token = key;
        quality = defaultQuality;
    }

    @Override
    public void onHttpEvent(HttpEvent event, int eventType, Object data) {
        switch (eventType) {
            case 0:
                APP.showToast(R.string.drm_alubum_requst_token_fail);
                break;
            case 5:
                // Recorded before parsing, so it is set on both the success and failure paths.
                manager.pendingToken = token;
                int code = 0;
                String msg = "";
                String type = "";
                String serverToken = "";
                int vipStatus = 0;
                // A parse error keeps the defaults, code 0 and an empty token, which leads to the
                // failure branch.
                try {
                    JSONObject object = new JSONObject((String) data);
                    code = object.optInt("code");
                    msg = object.optString("msg");
                    JSONObject body = object.optJSONObject("body");
                    if (body != null) {
                        vipStatus = body.optInt("vipStatus");
                        // Written to the manager as soon as it is parsed, even when the reply
                        // later counts as a failure.
                        manager.vipCode = body.optString("vipCode");
                        serverToken = body.optString("token");
                        type = body.optString("type");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code == 0 && !TextUtils.isEmpty(serverToken)) {
                    manager.handler.post(new TokenSaveTask(this, serverToken, type));
                } else {
                    // Token 获取失败
                    DrmResultInfo resultInfo = new DrmResultInfo(code, msg, manager.bookId, manager
                            .chapterId, vipStatus);
                    Message message = Message.obtain();
                    message.what = 412;
                    message.arg1 = resultInfo.bookId;
                    message.arg2 = resultInfo.chapterId;
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_TOKEN_INVALID_MSG", resultInfo.msg);

                    // Code 50000 is the only value that sets the not-logged-in flag.
                    boolean isUnLogin = code == 50000 ? true : false;
                    bundle.putBoolean("KEY_TOKEN_UN_LOGIN", isUnLogin);
                    bundle.putInt("KEY_DRM_STATUS", resultInfo.mStatus);
                    message.setData(bundle);
                    // The failure message is sent only for books PayManager holds; other books get
                    // a reload instead.
                    if (PayManager.getInstance().containsBook(manager.bookId)) {
                        manager.handler.sendMessage(message);
                    } else {
                        manager.handler.post(new PlayRetryTask(this));
                    }
                }
                break;
        }
    }
}
