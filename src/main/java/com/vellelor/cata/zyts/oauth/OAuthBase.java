/*
 * Runs the OAuth 2 authorization-code flow. authorize opens an AuthDialog on the authorize URL
 * with the client id, response type, redirect URI and a random state, and checks the state that
 * comes back on redirect. The returned code is exchanged at the token URL, the JSON reply becomes
 * an AccessToken, and its Bundle form reaches the caller's listener through a Handler. Subclasses
 * supply both URLs, and clientId, clientSecret and redirectUri must be set before authorize is
 * called.
 */
package com.vellelor.cata.zyts.oauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.net.HttpCacheRequest;
import com.torbedor.net.HttpEventListener;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;

public abstract class OAuthBase {
    protected String clientId;
    protected String clientSecret;
    protected String redirectUri;

    /**
     * Replaced on every authorize call; the dialog callbacks and the handler all report to its
     * current value.
     */
    AuthListener listener;
    Handler handler;
    static final int MSG_ERROR = 0;
    static final int MSG_SUCCESS = 1;

    private void initHandler() {
        // The no-argument Handler binds to the Looper of the thread that runs this, so listener
        // callbacks for the HTTP reply are delivered on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        if (listener != null)
                            listener.onComplete(msg.getData());
                        break;

                    case MSG_ERROR:
                        if (listener != null)
                            listener.onError();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    protected void requestToken(String code) {
        ParamList param = new ParamList();
        param.add(OAuthKeys.CLIENT_ID, clientId);
        param.add(OAuthKeys.CLIENT_SECRET, clientSecret);
        param.add(OAuthKeys.GRANT_TYPE, OAuthKeys.AUTHORIZATION_CODE);
        param.add(OAuthKeys.CODE, code);
        param.add(OAuthKeys.REDIRECT_URI, redirectUri);
        // Every parameter, including the client secret, goes into the token URL's query string;
        // the header map passed to request is empty.
        new HttpCacheRequest(new HttpEventListener() {
            @Override
            public void onHttpEvent(int eventType, Object data) {
                switch (eventType) {
                    // request failed
                    case 0:
                        handler.sendEmptyMessage(MSG_ERROR);
                        break;
                    // response body received
                    case 5:
                        AccessToken token = AccessToken.parseJson((String) data);
                        // parseJson gives null for a reply that is not JSON, and isSessionValid is
                        // false when access_token is missing or empty; both cases end in
                        // MSG_ERROR.
                        if (token != null && token.isSessionValid()) {
                            // The bundle carries the expiry as absolute milliseconds, in the form
                            // that AccessToken.fromBundle reads back.
                            Bundle bundle = AccessToken.toBundle(token);
                            Message message = new Message();
                            message.what = MSG_SUCCESS;
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(MSG_ERROR);
                        }
                        break;
                }
            }
        }).request(param.appendTo(getTokenUrl()), new HashMap<>());
    }

    public void authorize(Activity activity, AuthListener listener) {
        this.listener = listener;
        // The handler is created once and reused by later authorize calls.
        if (handler == null) {
            initHandler();
        }
        showAuthorizeDialog(activity, new ParamList());
    }

    protected void showAuthorizeDialog(Context context, ParamList param) {
        param.add(OAuthKeys.CLIENT_ID, clientId);
        param.add(OAuthKeys.RESPONSE_TYPE, OAuthKeys.CODE);
        param.add(OAuthKeys.REDIRECT_URI, redirectUri);
        // 130 random bits written in base 32 give a state of at most 26 characters.
        final String state = new BigInteger(130, new SecureRandom()).toString(32);
        param.add(OAuthKeys.STATE, state);
        String url = param.appendTo(getAuthorizeUrl());
        // An empty redirectUri makes the AuthDialog constructor throw IllegalArgumentException.
        AuthDialog dialog = new AuthDialog(context, url, getRedirectUri(), new AuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // A missing state reads as null and fails this check in the same way as a
                // different state.
                if (!state.equals(values.getString(OAuthKeys.STATE))) {
                    listener.onError();
                    return;
                }
                String code = values.getString(OAuthKeys.CODE_KEY);
                // An empty code ends the flow without calling any listener method.
                if (!TextUtils.isEmpty(code)) {
                    requestToken(code);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
        dialog.show();
    }

    protected abstract String getAuthorizeUrl();

    protected abstract String getTokenUrl();

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getRedirectUri() {
        return redirectUri;
    }
}
