/*
 * Requests a verification code for a phone number. The number is RSA-encrypted and combined with
 * device, channel, version and attempt-count fields into a signed form, which is posted to the
 * code endpoint. The HTTP callback either reports failure or parses the JSON reply into
 * responseCode, message, interval and remains, and hands them to SendCodeListener.onResult. Call
 * setCountryCode and setListener before sendVerifyCode: both are read when the request is built,
 * and the listener is read again when the callback fires.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RsaUtil;
import com.torbedor.net.HttpCacheRequest;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

/**
 * 获取验证码
 */
public class AccountPCoder {
    static enum SendType {
        sms, phone;
    }

    public static final int TYPE_SMS = 0;
    public static final int TYPE_PHONE = 1;
    /**
     * Static, so it is shared by every instance and counts attempts for the whole process. Nothing
     * in this class resets it.
     */
    public static int requestCount;

    private int responseCode;
    private String message;
    /**
     * Filled from the reply body and passed to onResult on the response path. It falls back to 120
     * when the body lacks the key.
     */
    private int remains;
    /**
     * Passed to onResult only on the failure path, so it holds whatever the last parsed reply
     * left, or 0 if no reply has been parsed yet.
     */
    private int interval;
    private String countryCode;
    private SendCodeListener listener;
    private com.torbedor.net.HttpCacheRequest httpTask;

    public static class CodeParamKeys {
        /**
         * 接收验证码电话的国际电话国码
         */
        static final String KEY_COUNTRY_CODE = "country_code";
        /**
         * 设备名称
         */
        static final String KEY_DEVICE = "device";
        static final String KEY_P1 = "p1";
        /**
         * 尝试的次数
         */
        static final String KEY_TIMES = "times";
        /**
         * 渠道号
         */
        static final String KEY_CHANNEL_ID = "channelId";
        /**
         * app版本号
         */
        static final String KEY_VERSION_ID = "versionId";
        /**
         * 设备号
         */
        static final String KEY_IMEI = "imei";
        /**
         * 手机号
         */
        static final String KEY_PHONE = "phone";
        /**
         * 发送的类型
         */
        static final String KEY_SEND_TYPE = "sendType";
        public static final String SEND_TYPE_ONE = "1";
        public static final String SEND_TYPE_TWO = "2";
        public static final String SEND_TYPE_THREE = "3";
        public static final String SEND_TYPE_FOUR = "4";

        static final String KEY_FLAG = "flag";


    }

    public static class CodeResponseKeys {
        static final String KEY_CODE = "code";
        static final String KEY_MSG = "msg";
        static final String KEY_BODY = "body";
        static final String KEY_INTERVAL = "interval";
        static final String KEY_REMAINS = "remains";
    }


    /**
     * Clears responseCode to -1 and message to null first, so a reply that cannot be read does not
     * report the previous result. It returns true only when code is 0. Any exception, such as bad
     * JSON, a missing code or a missing body, returns false. Fields assigned before the exception
     * keep their values: a reply of code 0 with no body leaves responseCode at 0 but returns
     * false.
     */
    private boolean parseResponse(String response) {
        responseCode = -1;
        message = null;
        try {
            JSONObject json = new JSONObject(response);
            responseCode = json.getInt(CodeResponseKeys.KEY_CODE);
            message = json.optString(CodeResponseKeys.KEY_MSG);

            JSONObject bodyObj = json.optJSONObject(CodeResponseKeys.KEY_BODY);
            interval = bodyObj.optInt(CodeResponseKeys.KEY_INTERVAL, 120);

            remains = bodyObj.optInt(CodeResponseKeys.KEY_REMAINS, 120);

            return responseCode == 0;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 本机国家码
     *
     * @param countryCode 国际代码
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * 设置监听
     */
    public void setListener(SendCodeListener listener) {
        this.listener = listener;
    }

    /**
     * 发送验证码
     */
    public void sendVerifyCode(String phone, final int sendType, String flag) {

        /**
         * 加密
         */
        String p1 = RsaUtil.encrypt(phone, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB");


        ArrayMap<String, String> params = new ArrayMap<String, String>();
        // The country code is sent only when it has been set to a non-empty value; otherwise the
        // key is absent from the form.
        if (!TextUtils.isEmpty(countryCode)) {
            params.put(CodeParamKeys.KEY_COUNTRY_CODE, countryCode);
        }
        params.put(CodeParamKeys.KEY_DEVICE, DeviceInfor.mModelNumber);
        // Pre-increment, so the first request in the process sends "1" and the next one sends "2".
        params.put(CodeParamKeys.KEY_TIMES, String.valueOf(++requestCount));
        params.put(CodeParamKeys.KEY_CHANNEL_ID, Device.CHANNEL_ID);
        params.put(CodeParamKeys.KEY_VERSION_ID, Device.APP_UPDATE_VERSION);
        params.put(CodeParamKeys.KEY_IMEI, DeviceInfor.getIMEI());
        // The phone key carries only the encrypted p1 value, never the plain number.
        params.put(CodeParamKeys.KEY_PHONE, p1);
        params.put(CodeParamKeys.KEY_SEND_TYPE, String.valueOf(sendType));
        params.put(CodeParamKeys.KEY_FLAG, flag);
        // Runs after every field has been put, so the signature is computed over the finished map.
        BaseAccountHandler.addHashSignature(params);

        httpTask = new HttpCacheRequest(new HttpEventListener() {

            @Override
            public void onHttpEvent(int what, Object data) {
                switch (what) {
                    // 请求失败
                    case 0: {
                        if (listener != null) {
                            // The failure path reports code -1 together with the stored message
                            // and interval, not values from a reply.
                            listener.onResult(false, -1, message, sendType, interval);
                        }
                    }
                    break;
                    // 收到响应
                    case 5: {
                        boolean success = parseResponse((String) data);
                        if (listener != null) {
                            // Success mirrors parseResponse, i.e. code 0 with a readable body. The
                            // attempts left come from remains.
                            listener.onResult(success, responseCode, message, sendType, remains);
                        }
                    }
                    break;
                }
            }

        });


        // onStart is called before post, so the listener sees the start before any result.
        if (listener != null) {
            listener.onStart();
        }
        LOG.I("查验证码请求:", "发送了请求");
        httpTask.post(URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_PCODE_GET), params);
    }

}
