/*
 * Builds and posts signed password requests for three flows: a reset using a code session id, a
 * change using a code session id plus session and device data, and a change using the user name
 * plus the old password. All three share one HttpEventListener. A failure event becomes
 * onResult(false, -1, message); a response event is parsed by parseLoginResponse, whose resultCode
 * and message it then reports. Set the listener before starting a request. Each request method
 * replaces httpTask with a new request object.
 */
package com.torbedor.iReader.account;

import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpCacheRequest;
import com.torbedor.net.HttpEventListener;

/**
 * 修改密码，重置密码 辅助类
 */
public class AccountPWDChanger extends BaseAccountHandler {
    /**
     * 修改密码类型
     */
    public enum ChangeType {
        RestByPcodeSid,
        ChangeByOldPwd,
        ChangeByPcode
    }

    private com.torbedor.net.HttpCacheRequest httpTask;
    private PwdChangeListener listener;

    class PwdParamKeys {
        static final String KEY_PHONE = "phone";
        static final String KEY_PASSWORD = "password";
        static final String KEY_PCODE_SID = "pcode_sid";
        static final String KEY_USER_NAME = "user_name";
        static final String KEY_PCODE = "pcode";
        static final String KEY_OLD_PWD = "old_pwd";
        static final String KEY_NEW_PWD = "new_pwd";
        static final String KEY_SESSION_ID = "session_id";
        static final String KEY_DEVICE = "device";
        static final String KEY_VERSION_ID = "version_id";
        static final String KEY_CHANNEL_ID = "channel_id";

    }

    class PwdResponseKeys {
        static final String KEY_CODE = "code";
        static final String KEY_MSG = "msg";
        static final String KEY_BODY = "body";
    }


    /**
     * resultCode and message are not declared in this class, so they are the inherited fields that
     * parseLoginResponse fills. On the failure path, message is whatever an earlier parse left in
     * it.
     */
    private HttpEventListener httpListener = new HttpEventListener() {

        @Override
        public void onHttpEvent(int what, Object data) {
            switch (what) {
                // 请求失败
                case 0: {
                    if (listener != null) {
                        listener.onResult(false, -1, message);
                    }
                }
                break;
                // 收到响应
                case 5: {
                    boolean success = parseLoginResponse((String) data);
                    if (listener != null) {
                        listener.onResult(success, resultCode, message);
                    }
                }
                break;
            }
        }

    };


    /**
     * 验证登录密码输入的正确性
     *
     * @param pwd 新密码
     */
    private boolean validatePassword(String pwd) {

        // Accepts 6 to 16 characters made only of digits and ASCII letters, with at least one of
        // each. For example, "abc123" passes, "abcdef" fails for lacking a digit, and "abc12"
        // fails for being five characters.
        if (!pwd.matches("^(?=.*\\d)(?=.*[A-Za-z])[\\dA-Za-z]{6,16}$")) {
            APP.showToast(R.string.login_pwd_format_error);
            return false;
        }
        return true;
    }

    //重置密码
    public void resetPassword(String pcodeSid, String newPassword) {
        // Unlike the two change methods, this one does not run validatePassword. It sends only the
        // session id and the new password, with no session key or device fields.
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put(PwdParamKeys.KEY_PCODE_SID, pcodeSid);
        params.put(PwdParamKeys.KEY_PASSWORD, newPassword);
        BaseAccountHandler.addHashSignature(params);
        httpTask = new com.torbedor.net.HttpCacheRequest(httpListener);

        if (listener != null) {
            listener.onStart();
        }
        httpTask.post(URL.appendURLParamNoSign(URL.URL_ACCOUNT_PASSWORD_REST), params);
    }

    /**
     * 修改密码，手机号修改密码
     *
     * @param pcodeSid
     * @param newPwd
     */
    public void changePasswordBySid(String pcodeSid, String newPwd) {

        // An invalid password only shows the toast: neither onStart nor a request follows, so the
        // listener gets no callback.
        if (!validatePassword(newPwd)) {
            return;
        }

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put(PwdParamKeys.KEY_PCODE_SID, pcodeSid);
        params.put(PwdParamKeys.KEY_PASSWORD, newPwd);
        // The session key is read from the Account singleton at call time, so it reflects the
        // account signed in at that moment.
        params.put(PwdParamKeys.KEY_SESSION_ID, Account.getInstance().getSessionKey());
        params.put(PwdParamKeys.KEY_DEVICE, DeviceInfor.mModelNumber);
        params.put(PwdParamKeys.KEY_VERSION_ID, Device.getVersionId());
        params.put(PwdParamKeys.KEY_CHANNEL_ID, Device.getChannelId());
        BaseAccountHandler.addHashSignature(params);
        httpTask = new com.torbedor.net.HttpCacheRequest(httpListener);

        if (listener != null) {
            listener.onStart();
        }
        httpTask.post(URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_CHANGE_SID), params);
    }


    /**
     * 设置监听
     */
    public void setListener(PwdChangeListener listener) {
        this.listener = listener;
    }


    /**
     * 修改密码 用户名 老密码方式
     *
     * @param oldPwd
     * @param newPwd
     */
    public void changePassword(String oldPwd, String newPwd) {

        // Same early return as in changePasswordBySid: a rejected password produces no listener
        // callback.
        if (!validatePassword(newPwd)) {
            return;
        }

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        // The user name is taken from the current Account, not passed in, so this flow changes the
        // password of whoever is signed in.
        params.put(PwdParamKeys.KEY_USER_NAME, Account.getInstance().getUserName());
        params.put(PwdParamKeys.KEY_OLD_PWD, oldPwd);
        params.put(PwdParamKeys.KEY_NEW_PWD, newPwd);
        params.put(PwdParamKeys.KEY_SESSION_ID, Account.getInstance().getSessionKey());
        params.put(PwdParamKeys.KEY_DEVICE, DeviceInfor.mModelNumber);
        params.put(PwdParamKeys.KEY_VERSION_ID, Device.getVersionId());
        params.put(PwdParamKeys.KEY_CHANNEL_ID, Device.getChannelId());
        BaseAccountHandler.addHashSignature(params);
        httpTask = new com.torbedor.net.HttpCacheRequest(httpListener);

        if (listener != null) {
            listener.onStart();
        }
        httpTask.post(URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_CHANGE_PWD), params);
    }


}
