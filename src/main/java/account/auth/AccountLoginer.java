/*
 * Signs a user in by one of several login types and hands the outcome to an AccountLoginListener.
 * login checks its inputs, records the login id and type in inherited state, and picks an
 * endpoint. One-click, password and auth-code logins post a form built by buildParams through an
 * HttpTask; the other types go through PhoneLoginHelper. Both paths end in one callback, which
 * parses the reply, sends alarm events for unexpected error codes and HTTP statuses, and passes
 * the result to the listener. Call setListener, setFastLogin, setMergeMe and setExtraParams before
 * login, since buildParams and the callback read those fields while the request runs.
 */
package account.auth;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.account.taiji.bean.ZYUserInfo;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.identity.account.config.ZYPlatformUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import ae.HttpTask;
import app.crypto.AesUtil;
import app.crypto.RsaUtil;
import app.login2.PhoneLoginHelper;
import v4.ReadEventStat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fields mLoginId, mLoginType, mLoginUserName, mErrorno, mErrorMsg and the helpers newTask,
 * isVaild, parseResponse and addSignParam are not declared here and come from
 * AccountResponseHandler.
 */
public class AccountLoginer extends AccountResponseHandler {
    // 不需要上报的错误码
    public static final HashSet<Integer> ignoredErrnos = new HashSet<>(Arrays.asList(
            1,
            2,
            7,
            30000,
            30001,
            30006,
            30054,
            30055,
            30030,
            30213,
            30231,
            30232,
            30233,
            30234
    ));

    /**
     * Form keys for the phone-family types in buildParams. AES_KEY and PCODE are used only inside
     * the encrypted data object, not as top-level form fields.
     */
    public class LoginParamKeys {
        /* 登录接口共用参数 */
        public static final String AES_KEY = "AesKey";
        public static final String PHONE = "phone";
        public static final String PCODE = "pcode";
        public static final String IMEI = "imei";
        public static final String DEVICE = "device";
        public static final String CHANNEL_ID = "channel_id";
        public static final String VERSION_ID = "version_id";
        public static final String VER = "ver";

        public static final String USER_NAME = "user_name";
        public static final String IS_BINDME = "is_bindme";   // 是否重新绑定账号.1 是 0否
        public static final String IS_MERGE_ME = "is_mergeme"; // 是否合并账号
        public static final String VERIFY_LOGIN = "verify_login"; // 是否是验证登陆

        // 一键登录字段
        public static final String AUTH_TOKEN = "auth_token";
        public static final String PKG_NAME = "pkg_name";
        public static final String VERIFY_ID = "verify_id";
    }

    /**
     * Keys for the password login form. USER_NAME and PWD go only inside the AES-encrypted body;
     * the others are plain form fields.
     */
    public class TorbedorIdParamKeys {
        /* 账号密码登录接口参数 */
        public static final String DATA = "data";
        public static final String USER_NAME = "user_name";
        public static final String PWD = "password";
        public static final String IMEI = "imei";
        public static final String DEVICE = "device";
        public static final String CHANNEL_ID = "channel_id";
        public static final String VERSION_ID = "version_id";
        public static final String VER = "ver";
        public static final String IS_MERGE_ME = "is_mergeme"; // 是否合并账号
    }

    /**
     * Keys for the auth-code login form. USER_NAME is placed only in the encrypted body, and PUID
     * carries the current account's user id.
     */
    public class AuthParamKeys {
        public static final String USER_NAME = "user_name";
        public static final String AUTH_CODE = "auth_code";
        public static final String IMEI = "imei";
        public static final String DEVICE = "device"; // 设备信息
        public static final String CHANNEL_ID = "channel_id"; // channelid
        public static final String VERSION_ID = "version_id";// app版本
        public static final String VER = "ver";
        public static final String REFRESH_MYTOKEN = "refresh_mytoken";
        public static final String IS_MERGE_ME = "is_mergeme";
        public static final String PUID = "p1";
    }

    public static final String TAG = "AccountLoginer";
 // 记录请求url用
    public String requestUrl;
    /**
     * Set through setFastLogin and sent as verify_id only in one-click mode.
     */
    public String verifyId;
    public AccountLoginListener listener;
    /**
     * The form from the last buildParams call, kept so getParams can return it. A login that goes
     * through PhoneLoginHelper leaves it as it was.
     */
    public Map<String, String> params;
    /**
     * Merged in after the built fields, so a key with the same name replaces the built value.
     */
    public Map<String, String> extraParams;
    /**
     * Set true by a Forget login; buildParams then sends is_bindme as 0 instead of 1.
     */
    public boolean isForget;
    public boolean isFastLogin;
    public boolean isMergeMe;
    /**
     * Task of the latest form post; its status code is read when that post fails.
     */
    public HttpTask httpTask;

    /**
     * Builds the form for one login type. Phone-family types send either the one-click token
     * fields or an RSA-encrypted phone number, then device fields. Outside one-click mode they
     * also wrap the user name and code in an encrypted data object. Password and auth-code types
     * wrap their own fields the same way. Any other type gets only encrypt_method, the extra
     * parameters and the signature.
     */
    private Map<String, String> buildParams(LoginType loginType, String loginId, String loginPassword, String loginUserName) {
        Map<String, String> params = new ArrayMap<String, String>();
        switch (loginType) {
            case Phone:
            case Forget:
            case ChangePwd:
            case BundPhone:
            case NeedBindPhone:
            case NeedVerify:
                // In one-click mode loginId carries the token and loginPassword carries the
                // package name, so both arguments mean something different here.
                if (isFastLogin) {
                	params.put(LoginParamKeys.AUTH_TOKEN, loginId);
                	params.put(LoginParamKeys.PKG_NAME, loginPassword);
                	params.put(LoginParamKeys.VERIFY_ID, verifyId);
                }else {
                	params.put(LoginParamKeys.PHONE, RsaUtil.encryptRsaPublic(loginId, ZYPlatformUtil.getZysidRSAPubKey()));
				}
                params.put(LoginParamKeys.VER, "1.0");
                params.put(LoginParamKeys.CHANNEL_ID, Device.getChannelId());
                params.put(LoginParamKeys.VERSION_ID, Device.APP_UPDATE_VERSION);
                params.put(LoginParamKeys.IMEI, DeviceInfor.getEncryptDeviceId());
                params.put(LoginParamKeys.DEVICE, DeviceInfor.mModelNumber);
                // A Forget login sends 0; every other phone-family login sends 1.
                params.put(LoginParamKeys.IS_BINDME, isForget ? "0" : "1");
                if (isMergeMe) {
                    params.put(LoginParamKeys.IS_MERGE_ME, "1");
                }
                String userName;
                // Verification logins use the user name passed in; the other phone-family types
                // take it from the current Account.
                if (loginType == LoginType.NeedBindPhone
                		|| loginType == LoginType.NeedVerify) {
                	params.put(LoginParamKeys.VERIFY_LOGIN, "1");
                    userName = loginUserName;
                } else {
                    userName = Account.getInstance().getUserName();
                }
                if (isFastLogin) {
                    params.put(LoginParamKeys.USER_NAME, userName);
                }else {
                	// If an exception is thrown before dataObj is created, no data field is sent.
                	// If it is thrown later, data holds only what was added before the throw, for
                	// example the AesKey entry alone.
                	JSONObject dataObj = null;
                	try {
                		// Each call makes a new AES key. The JSON body is encrypted with it and
                		// sent under Data, and the key is sent RSA-encrypted under AesKey. For
                		// example, body {"user_name":"u","pcode":"1234"} becomes data =
                		// {"AesKey":rsa(key),"Data":base64(aes(body))}.
                		String aesKey = AesUtil.generateAesKey();
                		String aesKeyRsa = RsaUtil.encryptRsaPublic(aesKey,
                				ZYPlatformUtil.getZysidRSAPubKey());

                		dataObj = new JSONObject();
                		dataObj.put(LoginParamKeys.AES_KEY, aesKeyRsa);

                		JSONObject body = new JSONObject();
                		body.put(LoginParamKeys.USER_NAME, userName);
                		body.put(LoginParamKeys.PCODE, loginPassword);

                		String dataStr = AesUtil.encryptAesBase64(body.toString(), aesKey);
                		dataObj.put("Data", dataStr);

                } catch (Exception e) {
                    LOG.D("加密失败", "--->" + e.getMessage());
                }
                	if (null != dataObj) {
                		params.put("data", dataObj.toString());
                	}
                }
                break;
            // Here loginId is the user name and loginPassword the password, and both appear only
            // inside the encrypted body. If encryption throws, no data field is added, but the
            // device fields below are still sent.
            case TorbedorId:

            	try {
            		String aesKey = AesUtil.generateAesKey();
            		String aesKeyRsa = RsaUtil.encryptRsaPublic(aesKey, ZYPlatformUtil.getZysidRSAPubKey());

            		JSONObject dataObj = new JSONObject();
            		dataObj.put(LoginParamKeys.AES_KEY, aesKeyRsa);

            		JSONObject body = new JSONObject();
            		body.put(TorbedorIdParamKeys.PWD, loginPassword);
            		body.put(TorbedorIdParamKeys.USER_NAME, loginId);

            		String dataStr = AesUtil.encryptAesBase64(body.toString(), aesKey);
            		dataObj.put("Data", dataStr);
            		params.put(TorbedorIdParamKeys.DATA, dataObj.toString());

            	} catch (Exception e) {

                }

                params.put(TorbedorIdParamKeys.IMEI, DeviceInfor.getEncryptDeviceId());
                params.put(TorbedorIdParamKeys.VER, "1.0");
                params.put(TorbedorIdParamKeys.CHANNEL_ID, Device.getChannelId());
                params.put(TorbedorIdParamKeys.VERSION_ID, Device.APP_UPDATE_VERSION);
                params.put(TorbedorIdParamKeys.DEVICE, DeviceInfor.mModelNumber);
                if (isMergeMe) {
                    params.put(TorbedorIdParamKeys.IS_MERGE_ME, "1");
                }
                break;
            // loginId is sent only encrypted as user_name, while loginPassword goes in plain text
            // as auth_code.
            case AuthCode:

            	try {

            		String aesKey = AesUtil.generateAesKey();
            		String aesKeyRsa = RsaUtil.encryptRsaPublic(aesKey, ZYPlatformUtil.getZysidRSAPubKey());
            		JSONObject authObj = new JSONObject();
            		authObj.put(LoginParamKeys.AES_KEY, aesKeyRsa);

            		JSONObject body = new JSONObject();
            		body.put(AuthParamKeys.USER_NAME, loginId);
            		String dataStr = AesUtil.encryptAesBase64(body.toString(), aesKey);
            		authObj.put("Data", dataStr);
            		params.put("data", authObj.toString());

            	} catch (Exception e) {

            }
                params.put(AuthParamKeys.AUTH_CODE, loginPassword);
                params.put(AuthParamKeys.IMEI, DeviceInfor.getEncryptDeviceId());
                params.put(AuthParamKeys.VER, "1.0");
                params.put(AuthParamKeys.CHANNEL_ID, Device.getChannelId());// channelid
                params.put(AuthParamKeys.VERSION_ID, Device.APP_UPDATE_VERSION);// app版本
                params.put(AuthParamKeys.REFRESH_MYTOKEN, "0");
                params.put(AuthParamKeys.IS_MERGE_ME, "1");
                // The id of the account signed in when the form is built.
                params.put(AuthParamKeys.PUID, Account.getInstance().getUserId());
                break;
            default:
                break;
        }

        // Added for every type, including the default case.
        params.put("encrypt_method", "1");

        // 额外附加参数
        if (extraParams != null && !extraParams.isEmpty()) {
            // Added before addSignParam runs, so the extra fields are already in the map it
            // receives.
            params.putAll(extraParams);
        }

        addSignParam(params);
        return params;
    }

    /**
     * Returns null until the first form post has been built.
     */
    public Map<String, String> getParams() {
        return params;
    }

     
    /**
     * An empty id or password returns at once, with no request and no listener call. Each type
     * records mLoginType. AuthCode does not set mLoginId, and only NeedBindPhone sets
     * mLoginUserName. Phone picks the one-click or phone-number endpoint by isFastLogin. The
     * change, bind, forget and verify types all share the phone-number endpoint.
     */
    public void login(final LoginType loginType, String loginId, final String loginPassword, String loginUserName) {
        if (TextUtils.isEmpty(loginId) || TextUtils.isEmpty(loginPassword)) {
            return;
        }
        // 每次创建新的请求
        newTask();
        String url = null;
        switch (loginType) {
            case Phone:
                mLoginId = loginId;
                mLoginType = LoginType.Phone;
                if (isFastLogin) {
                	url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_FAST_LOGIN);
                }else {
                	url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PHONENUM_LOGIN);
				}
                break;
            case TorbedorId:
                mLoginId = loginId;
                mLoginType = LoginType.TorbedorId;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_LOGIN);
                break;
            case AuthCode:
                mLoginType = LoginType.AuthCode;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHCODE_LOGIN);
                break;
            case ChangePwd:
                mLoginId = loginId;
                mLoginType = LoginType.ChangePwd;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PHONENUM_LOGIN);
                break;
            case BundPhone:
                mLoginId = loginId;
                mLoginType = LoginType.BundPhone;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PHONENUM_LOGIN);
                break;
            case Forget:
                mLoginId = loginId;
                isForget = true;
                mLoginType = LoginType.Forget;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PHONENUM_LOGIN);
                break;
            case NeedBindPhone:
            	mLoginId = loginId;
                mLoginUserName = loginUserName;
                mLoginType = LoginType.NeedBindPhone;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PHONENUM_LOGIN);
                break;
            case NeedVerify:
                mLoginId = loginId;
                mLoginType = LoginType.NeedVerify;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PHONENUM_LOGIN);
                break;
            default:
                break;
        }
        // Reset so an alarm from this login never carries the previous call's address. It is
        // filled only when onRequestUrl runs, and both alarm reports attach it as req_url.
        requestUrl = "";
        final PhoneLoginHelper.PhoneLoginCallback callback = new PhoneLoginHelper.PhoneLoginCallback() {

            @Override
            public void onRequestUrl(String url) {
                requestUrl = url;
            }

            @Override
            public void onSuccess(ZYUserInfo userInfo, String response) {
                LOG.E(TAG, "LoginLoader#loginBySMS()  " + response);
                // When the inherited isVaild check fails, the reply is dropped before parsing and
                // the listener hears nothing.
                if (!isVaild()) {
                    return;
                }
                // userInfo is null for a reply to the form that buildParams made; its fields are in its body.
                boolean result = userInfo != null ? parseResponse(userInfo, response) : parseResponse(response);
                // 上报非预期的错误码
                if (!(mErrorno == 0
                        || mErrorno == ERR_CODE_FORBID_USR_SWITCH || ignoredErrnos.contains(mErrorno))) {
                    // Reached for a nonzero code that is not ERR_CODE_FORBID_USR_SWITCH and not in
                    // ignoredErrnos. For example, 30000 is in the set and is not reported, while
                    // 30100 is reported with the request address and the raw reply.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("req_url", requestUrl);
                    map.put("resp_data", response);
                    PluginRely.captureSpecialEvent("接口报警:code错误:登录相关接口:" + mErrorno, "http_error", map);
                }

                // The listener is called even when result is false, and before the usage event
                // below.
                if (listener != null) {
                    listener.onResult(result, response, mErrorno, mErrorMsg, mUserPSid, mIsNewPhone, mIsMerged);
                }
                // Only a successful login is counted. One-click mode takes precedence over the
                // login type, and a type other than Phone or TorbedorId leaves reportType empty,
                // so no event is sent.
                if (result) {
                    // If the event report throws, the error is logged and does not touch the
                    // result already delivered.
                    try {
                        String reportType = "";
                        if (isFastLogin) {
                            reportType = "一键登录";
                        } else if (mLoginType == LoginType.Phone) {
                            reportType = "验证码登录";
                        } else if (mLoginType == LoginType.TorbedorId) {
                            reportType = "账号登录";
                        }
                        if (!TextUtils.isEmpty(reportType)) {
                            ReadEventStat.reportEvent(reportType);
                        }
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                int responseCode = statusCode;
                // Statuses of 400 and above are reported, except 699. This runs before the isVaild
                // check, so the alarm is sent even when the listener is skipped.
                if (responseCode >= 400 && responseCode != 699) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("req_url", requestUrl);
                    map.put("resp_data", errorMsg);
                    PluginRely.captureSpecialEvent("接口报警:响应码错误:登录相关接口:" + responseCode, "http_error", map);
                }

                if (!isVaild()) {
                    return;
                }
                if (listener != null) {
                    // A failure always reports errno -1, a null response and false flags, and
                    // passes on whatever mErrorMsg currently holds.
                    listener.onResult(false, null, -1, mErrorMsg, null, false, false);
                }
            }
        };
        // One-click, password and auth-code sign-in post the form that buildParams makes to the
        // address picked above; the phone-code types sign in through the phone login.
        if (isFastLogin || loginType == LoginType.TorbedorId || loginType == LoginType.AuthCode) {
            // The form is built only on this path; PhoneLoginHelper receives the raw id and
            // password instead.
            params = buildParams(loginType, loginId, loginPassword, loginUserName);
            // Records the address here so that an alarm from this post carries it.
            callback.onRequestUrl(url);
            // Event 5 is passed on as a reply with a null ZYUserInfo, and event 0 as a failure
            // with the task's status code. Other events are ignored.
            httpTask = new HttpTask((type, result) -> {
                if (type == 5) {
                    callback.onSuccess(null, (String) result);
                } else if (type == 0) {
                    callback.onFailure(httpTask.getStatusCode(), String.valueOf(result));
                }
            });
            httpTask.post(url, params);
        } else {
            // Phone-code types pass the raw id and code to PhoneLoginHelper with the same
            // callback. params and httpTask are not updated on this path.
            PhoneLoginHelper.loginByPhone(loginId, loginPassword, callback);
        }
    }

    public void setListener(AccountLoginListener listener) {
        this.listener = listener;
    }

    /**
     * Switches Phone logins to the one-click endpoint and to the token fields in buildParams.
     */
    public void setFastLogin(boolean isFastLogin, String verifyId) {
        this.isFastLogin = isFastLogin;
        this.verifyId = verifyId;
    }

    /**
     * When true, the phone and password forms send is_mergeme as 1. The auth-code form always
     * sends it.
     */
    public void setMergeMe(boolean isMergeMe) {
        this.isMergeMe = isMergeMe;
    }

    /**
     * Only the reference is stored and the map is read at build time, so entries changed after
     * this call but before login still take effect.
     */
    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }
}
