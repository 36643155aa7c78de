/*
 * Logs a user in with a third-party platform account and reports the outcome through a
 * LoginCallback. loginWithRefresh rejects empty input, calls newTask, creates an HttpTask bound to
 * listener, signals onStart and passes the platform and uid to OAuthLoginHelper. The OAuth
 * callbacks and listener first check isVaild and report onInvalid if it fails. Otherwise they
 * report onResult with the parsed result and mErrorno, or (false, -1) on failure. buildBindParams
 * builds an encrypted bind form: the binding fields are AES-encrypted and the fresh AES key is
 * RSA-encrypted. callback is read during login, so set it first.
 */
package account.auth;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.taiji.bean.ZYUserInfo;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.identity.account.config.ZYPlatformUtil;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

import org.json.JSONObject;

import http.HttpCallback;
import ae.HttpTask;
import app.crypto.AesUtil;
import app.crypto.RsaUtil;
import app.login2.OAuthLoginHelper;

public class BindAccountLoader extends AccountResponseHandler {

    public static final String TAG = "AccountBundler";
    public String nick;
    public String avatar;
    public HttpTask httpRequest;
    /**
     * When true, the bind form also carries is_mergeme=1.
     */
    public boolean mergeMe;
    public account.auth.LoginCallback callback;

    public void setMergeMe(boolean mergeMe) {
        this.mergeMe = mergeMe;
    }

    public void setCallback(account.auth.LoginCallback callback) {
        this.callback = callback;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Same as loginWithRefresh with both refresh fields passed as null.
     */
    public void login(String platform, int authMode, String uid, String authToken, String expiresIn) {
        loginWithRefresh(platform, authMode, uid, authToken, expiresIn, null, null);
    }

    public void loginWithRefresh(String platform, int authMode, String uid, String authToken, String expiresIn,
                                  String refreshToken, String refreshExpiresIn) {
        // An empty or null platform, uid or authToken ends the call with onInvalid only; onStart
        // is not sent and no request starts.
        if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(authToken)) {
            if (callback != null) {
                callback.onInvalid();
            }
            return;
        }

        // newTask runs before the request and the OAuth call start; every callback below consults
        // isVaild before reporting.
        newTask();
        httpRequest = new HttpTask(listener);

        if (callback != null) {
            callback.onStart();
        }

        // Only platform and uid are handed to the OAuth helper.
        OAuthLoginHelper.loginByOAuth(platform, uid, new OAuthLoginHelper.OAuthLoginCallback() {
            @Override
            public void onSuccess(ZYUserInfo userInfo, String message) {
                LOG.E(TAG, "LoginThirdLoader#loginThird()  " + userInfo);

                if (!isVaild()) {
                    if (callback != null) {
                        callback.onInvalid();
                    }
                    return;
                }
                // parseResponse sets mErrorno as a side effect, so it must run before mErrorno is
                // read for the log and the callback.
                boolean ret = parseResponse(userInfo, message);
                LOG.I("LOG", "Ret:" + ret + " mErrorno:" + mErrorno);
                if (callback != null)
                    callback.onResult(ret, mErrorno);
            }

            @Override
            public void onFailure(int status, String message) {
                LOG.E(TAG, "LoginThirdLoader#onFailure()  " + message);

                LOG.I("LOG", "---HTTP.EVENT_ON_ERROR---");
                if (!isVaild()) {
                    if (callback != null) {
                        callback.onInvalid();
                    }
                    return;
                }
                // Every failure is reported as (false, -1), whatever status the helper gave.
                if (callback != null)
                    callback.onResult(false, -1);
            }
        });
    }

    /**
     * 绑定接口需要的加密信息
     *
     * @param platform      平台
     * @param authMode      认证类型
     * @param uid           用户id
     * @param authToken     认证token
     * @param expiresIn     剩余时间
     * @param refreshToken  刷新token
     * @param refreshExpiresIn 刷新token剩余时间
     * @return  生成的绑定信息
     */
    private Map<String, String> buildBindParams(String platform, int authMode, String uid, String authToken, String expiresIn,
                                                 String refreshToken, String refreshExpiresIn) {
        // Form parameters for the request; the sensitive fields go inside bindinfo and the rest
        // are sent as plain form values.
        ArrayMap<String, String> params = new ArrayMap<>();

        try {
            JSONObject bindJson = new JSONObject();
            bindJson.put(BindJsonKeys.PKG_NAME, DeviceInfor.getApkPackageName());
            bindJson.put(BindJsonKeys.PLATFORM, platform);
            bindJson.put(BindJsonKeys.AUTH_MODE, authMode);
            bindJson.put(BindJsonKeys.UID, uid);
            bindJson.put(BindJsonKeys.AUTH_TOKEN, authToken);
            bindJson.put(BindJsonKeys.EXPIRES_IN, expiresIn);
            // nick and avatar are optional and added only when non-empty, so the JSON omits them
            // rather than carrying empty strings.
            if (!TextUtils.isEmpty(nick)) {
                bindJson.put(BindJsonKeys.NICK, nick);
            }

            if (!TextUtils.isEmpty(avatar)) {
                bindJson.put(BindJsonKeys.AVATAR, avatar);
            }

            // 添加刷新token字段
            if (!TextUtils.isEmpty(refreshToken)) {
                bindJson.put(BindJsonKeys.REFRESH_TOKEN, refreshToken);
            }
            if (!TextUtils.isEmpty(refreshExpiresIn)) {
                bindJson.put(BindJsonKeys.REFRESH_EXPIRES_IN, refreshExpiresIn);
            }

            // A new AES key is generated on each call. Only its RSA-encrypted form is sent, so the
            // receiver needs the matching private key to decrypt Data.
            String body = bindJson.toString();
            String aesKey = AesUtil.generateAesKey();
            String rsaKey = RsaUtil.encryptRsaPublic(aesKey, ZYPlatformUtil.getZysidRSAPubKey());

            JSONObject bindInfo = new JSONObject();
            // AesKey carries the RSA-encrypted key, not the raw AES key.
            bindInfo.put(BindJsonKeys.AES_KEY, rsaKey);
            String encryptedBody = AesUtil.encryptAesBase64(body, aesKey);
            bindInfo.put(BindJsonKeys.DATA, encryptedBody);

            params.put(BindFormKeys.BIND_INFO, bindInfo.toString());
            params.put(BindFormKeys.IMEI, DeviceInfor.getEncryptDeviceId());
            // ver, encrypt_method and is_bindme are fixed values; only is_mergeme depends on
            // state.
            params.put(BindFormKeys.VER, "1.0");
            params.put(BindFormKeys.ENCRYPT_METHOD, "1");
            params.put(BindFormKeys.CHANNEL_ID, Device.getChannelId());
            params.put(BindFormKeys.VERSION_ID,Device.APP_UPDATE_VERSION);
            params.put(BindFormKeys.DEVICE, DeviceInfor.mModelNumber);
            params.put(BindFormKeys.USER_NAME, Account.getInstance().getUserName());
            params.put(BindFormKeys.IS_BINDME, "1");
            if (mergeMe) {
                params.put(BindFormKeys.IS_MERGEME, "1");
            }

            // Runs after every other field is in the map, so it sees the complete form.
            addSignParam(params);

            return params;
        } catch (Exception e) {
        }

        // Any exception while building JSON or encrypting is dropped and null is returned, so
        // callers must handle null.
        return null;
    }

    /**
     * Handles HTTP events for httpRequest. Event 5 carries the response body string for
     * parseResponse; event 0 is an error and reports (false, -1). Both paths report onInvalid
     * instead when isVaild fails.
     */
    public HttpCallback listener = new HttpCallback() {
        public void onHttpEvent(int type, Object data) {
            switch (type) {
                case 5: {
                    if (!isVaild()) {
                        if (callback != null) {
                            callback.onInvalid();
                        }
                        return;
                    }
                    boolean ret = parseResponse((String) data);
                    LOG.I("LOG", "Ret:" + ret + " mErrorno:" + mErrorno);
                    if (callback != null)
                        callback.onResult(ret, mErrorno);
                    break;
                }
                case 0: {
                    LOG.I("LOG", "---HTTP.EVENT_ON_ERROR---");
                    if (!isVaild()) {
                        if (callback != null) {
                            callback.onInvalid();
                        }
                        return;
                    }
                    if (callback != null)
                        callback.onResult(false, -1);
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Keys of the inner JSON body, plus AesKey and Data of the bindinfo wrapper.
     */
    public class BindJsonKeys {
        public static final String AES_KEY = "AesKey";
        public static final String DES_KEY = "DesKey";
        public static final String DATA = "Data";
        public static final String UID = "uid";
        public static final String PKG_NAME = "pkg_name";
        public static final String PLATFORM = "platform";
        public static final String AUTH_MODE = "auth_mode";
        public static final String AUTH_TOKEN = "auth_token";
        public static final String EXPIRES_IN = "expires_in";
        public static final String REFRESH_TOKEN = "refresh_token";
        public static final String REFRESH_EXPIRES_IN = "refresh_expires_in";
        public static final String NICK = "nick";
        public static final String AVATAR = "avatar";
    }

    /**
     * Names of the outer form fields.
     */
    public class BindFormKeys {
        public static final String BIND_INFO = "bindinfo";
        public static final String IMEI = "imei";
        public static final String DEVICE = "device";
        public static final String CHANNEL_ID = "channel_id";
        public static final String VERSION_ID = "version_id";
        public static final String VER = "ver";
        public static final String USER_NAME = "user_name";
        public static final String IS_BINDME = "is_bindme";
        public static final String IS_MERGEME = "is_mergeme";
        public static final String ENCRYPT_METHOD = "encrypt_method";
    }

}
