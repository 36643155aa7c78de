/*
 * Sends a phone number and its verification code to one of three account endpoints chosen by step,
 * and reports success or the server message through BindPhoneCallback. submitPhone calls
 * updateCheckpoint, builds hash-signed parameters and executes an HttpCacheRequest with the shared
 * httpListener. The listener acts on an event only when isUpToDate() is true and hands replies to
 * parseLoginResponse. resultCode, message and the checkpoint methods come from BaseAccountHandler.
 * setStep and setCallback must be called before submitPhone to affect that request.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

import org.json.JSONObject;

public class BindPhoneRequester extends BaseAccountHandler {
    /**
     * These are the values for setStep; resolveUrl maps them to endpoints.
     */
    public static final int STEP_BIND = 1;
    public static final int STEP_CHANGE_ORIGIN_PHONE = 2;
    public static final int STEP_CHANGE_NEW_PHONE = 3;

    public interface BindPhoneCallback {
        void onResult(boolean success, String errmsg);
    }

    class BindPhoneRequestKeys {
        final static String DEVICE_KEY = "device";
        final static String USER_NAME_KEY = "userName";
        final static String TOKEN_KEY = "token";
        final static String IMEI_KEY = "imei";
        final static String PHONE_KEY = "phone";
        final static String VER_KEY = "ver";
        final static String CHANNEL_ID_KEY = "channelId";
        final static String VERSION_ID_KEY = "versionId";
        final static String P_CODE_KEY = "pCode";
    }

    private BindPhoneCallback callback;
    private com.torbedor.net.HttpCacheRequest request;
    private int step = STEP_BIND;

    /**
     * Every value, including channelId and versionId, is put before addHashSignature runs.
     */
    private Map<String, String> buildParams(String phone, String pCode) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put(BindPhoneRequestKeys.PHONE_KEY, phone);
        params.put(BindPhoneRequestKeys.USER_NAME_KEY, Account.getInstance().getAccountName());
        params.put(BindPhoneRequestKeys.TOKEN_KEY, Account.getInstance().getSessionKey());
        params.put(BindPhoneRequestKeys.P_CODE_KEY, pCode);
        params.put(BindPhoneRequestKeys.CHANNEL_ID_KEY, Device.CHANNEL_ID);
        params.put(BindPhoneRequestKeys.VERSION_ID_KEY, Device.APP_UPDATE_VERSION);
        params.put(BindPhoneRequestKeys.IMEI_KEY, DeviceInfor.getIMEI());
        params.put(BindPhoneRequestKeys.DEVICE_KEY, DeviceInfor.mModelNumber);
        addHashSignature(params);

        return params;
    }

    /**
     * Any step other than STEP_CHANGE_ORIGIN_PHONE or STEP_CHANGE_NEW_PHONE, including the default
     * STEP_BIND, uses the bind endpoint.
     */
    private String resolveUrl() {
        if (step == STEP_CHANGE_ORIGIN_PHONE) {
            return URL.URL_ACCOUNT_K12_CHANGE_PHONE_ORIGIN;
        } else if (step == STEP_CHANGE_NEW_PHONE) {
            return URL.URL_ACCOUNT_K12_CHANGE_PHONE_NEW;
        } else {
            return URL.URL_ACCOUNT_K12_BINDPHONE;
        }
    }

    /**
     * msg is read with getString, so a reply without it throws and is reported as a failure with
     * whatever message held before. The catch also covers the callback calls, so an exception
     * thrown from onResult(true, ...) leads to a second onResult(false, ...).
     */
    @Override
    protected boolean parseLoginResponse(String response) {
        try {
            JSONObject root = new JSONObject(response);
            resultCode = root.getInt("code");
            message = root.getString("msg");
            if (resultCode != 0) {
                if (this.callback != null) {
                    this.callback.onResult(false, message);
                }
                return false;
            }

            if (this.callback != null) {
                this.callback.onResult(true, message);
            }
            return true;
        } catch (Throwable e) {
            if (this.callback != null) {
                this.callback.onResult(false, message);
            }
            LOG.e(e);
            return false;
        }
    }

    private com.torbedor.net.HttpEventListener httpListener = new com.torbedor.net.HttpEventListener() {
        @Override
        public void onHttpEvent(int type, Object param) {
            switch (type) {
                case 0: { // request failed
                    if (!isUpToDate())
                        return;
                    if (callback != null) {
                        // A transport failure reports a localized network-error text in place of a
                        // server message.
                        callback.onResult(false, APP.getString(R.string.tip_net_error));
                    }
                }
                break;
                case 5: { // response received
                    if (!isUpToDate())
                        return;
                    String response = (String) param;
                    parseLoginResponse(response);
                }
                break;
            }
        }
    };

    public void setCallback(BindPhoneCallback callback) {
        this.callback = callback;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /**
     * An empty phone or code returns without a request or a callback.
     */
    public void submitPhone(String phone, String pCode) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pCode))
            return;

        updateCheckpoint();
        String url = URL.appendURLParam(resolveUrl());
        Map<String, String> params = buildParams(phone, pCode);
        request = new com.torbedor.net.HttpCacheRequest(httpListener);
        request.execute(url, params);
    }
}
