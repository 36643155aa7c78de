/*
 * Signs a user in through an external platform: loginPlatform checks the platform, uid and token,
 * then builds a signed parameter map and posts it through an HttpCacheRequest. In that map the
 * login data is DES-encrypted with a random eight-digit key, and the key itself is RSA-encrypted.
 * The shared httpListener turns the HTTP reply into a callback on listener, or into a cancel when
 * isUpToDate fails after updateCheckpoint. handleLoginResponse applies an already decoded reply to
 * the Account singleton, and onLoginResponse reports its result. setNick, setAvatar and setMergeMe
 * take effect only if called before loginPlatform, because buildLoginParams reads those fields
 * while building the request.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.DesUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RsaUtil;
import com.torbedor.net.HttpCacheRequest;
import com.torbedor.net.HttpEventListener;

import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONObject;

public class K12LoginManager extends BaseAccountHandler {
    /**
     * Optional profile values; each is written into the encrypted login data only when non-empty.
     */
    private String nick;
    private String avatar;
    /**
     * When true, the bind request also carries is_mergeme=1.
     */
    private boolean mergeMe;

    public AuthorCallback listener;
    /**
     * Holds the latest login request; each loginPlatform call that gets past validation and
     * parameter building replaces it.
     */
    private HttpCacheRequest request;

    /**
     * 登录参数键
     */
    class LoginParams {
        // data
        static final String PKG_NAME      = "pkg_name";
        static final String PLATFORM      = "platform";
        static final String UID           = "uid";
        static final String NICK          = "nick";
        static final String AVATAR        = "avatar";
        static final String AUTH_TOKEN    = "auth_token";
        static final String EXPIRES_IN    = "expires_in";
        // refresh
        static final String REFRESH_TOKEN       = "refresh_token";
        static final String REFRESH_EXPIRES_IN  = "refresh_expires_in";
        // request
        static final String AUTH_MODE     = "auth_mode";
        static final String DATA          = "Data";
        static final String DES_KEY       = "DesKey";
    }


    /**
     * Keys of the form fields posted to the platform login endpoint; bindinfo carries the
     * encrypted JSON built by buildLoginParams.
     */
    class BindParams{
        static final String BIND_INFO   = "bindinfo";
        static final String VER         = "ver";
        static final String CHANNEL_ID  = "channel_id";
        static final String VERSION_ID  = "version_id";
        static final String DEVICE      = "device";
        static final String IMEI        = "imei";
        static final String USER_NAME   = "user_name";
        static final String IS_BINDME   = "is_bindme";
        static final String IS_MERGEME  = "is_mergeme"; // 合并
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * 登录参数构建，登录数据以随机密钥加密后放入 bindinfo
     */
    private Map<String, String> buildLoginParams(String platform, int authMode, String uid, String token, String expires, String refreshToken, String refreshExpiresIn){
        Map<String, String> params = new ArrayMap<>();
        try {

            SecureRandom random = new SecureRandom();
            // data
            JSONObject json = new JSONObject();
            json.put(LoginParams.PKG_NAME, DeviceInfor.getApkPackageName());
            json.put(LoginParams.PLATFORM, platform);
            json.put(LoginParams.AUTH_MODE, authMode);
            json.put(LoginParams.UID, uid);
            json.put(LoginParams.AUTH_TOKEN, token);
            json.put(LoginParams.EXPIRES_IN, expires);
            // TextUtils.isEmpty treats null and empty alike, so the null refresh values from
            // loginPlatformBasic leave both refresh keys out.
            if (!TextUtils.isEmpty(nick)) {
                json.put(LoginParams.NICK, nick);
            }
            if (!TextUtils.isEmpty(avatar)) {
                json.put(LoginParams.AVATAR, avatar);
            }
            if (!TextUtils.isEmpty(refreshToken)) {
                json.put(LoginParams.REFRESH_TOKEN, refreshToken);
            }
            if (!TextUtils.isEmpty(refreshExpiresIn)) {
                json.put(LoginParams.REFRESH_EXPIRES_IN, refreshExpiresIn);
            }
            String data = json.toString();

            // nextInt(89999999) yields 0 to 89999998, so the key is always eight digits: 0 gives
            // 10000000 and 89999998 gives 99999998.
            String desKeyRaw = String.valueOf(random.nextInt(89999999) + 10000000);
            // Only the RSA-encrypted form of the DES key goes into the request; the raw key stays
            // local and encrypts the data below.
            String desKey = RsaUtil.encrypt(desKeyRaw, "MIGfMA0GCSsYWKv2FZVRWAQCI5FDEMCLoRBIiDKKai2jk2umaLV3KNImPHTgQrSe1kXRGd2hG/aoZuuR5Z+gMzf70NsbiBZZrTUZReTgvkWyH2ILP04DE7t3u/kecCBtMikeoC2gOsg64KBMF9qYLZfylVW/wxmYZCTBmfv5nlh4glHUVe4VGeKh8eSnP43BrzOAvuS+Wi9ejReB2JZWHBYD");
            JSONObject desJson = new JSONObject();
            desJson.put(LoginParams.DES_KEY, desKey);
            // The data is the JSON text as UTF-8 bytes, DES-encrypted with the raw key and then
            // Base64-encoded so it fits in a JSON string.
            desJson.put(LoginParams.DATA, BASE64.encode(DesUtil.encrypt(data.getBytes("UTF-8"), desKeyRaw)));

            // build params
            params.put(BindParams.BIND_INFO, desJson.toString());
            params.put(BindParams.IMEI, DeviceInfor.getIMEI());
            params.put(BindParams.VER, "1.0");
            params.put(BindParams.CHANNEL_ID, Device.CHANNEL_ID);
            params.put(BindParams.VERSION_ID, Device.APP_UPDATE_VERSION);
            params.put(BindParams.DEVICE, DeviceInfor.mModelNumber);
            params.put(BindParams.USER_NAME, Account.getInstance().getUserName());
            params.put(BindParams.IS_BINDME, "1");
            if (mergeMe)
            {
                params.put(BindParams.IS_MERGEME, "1");
            }
            // Signing runs after every entry, including the optional is_mergeme, has been put, so
            // the signature step sees the complete map.
            BaseAccountHandler.addHashSignature(params);
            return params;
        } catch (Exception e) {
            LOG.I("LOG", "buildLoginParams error: " + e);
        }
        return null;
    }


    public void setListener(AuthorCallback authorCallback)
    {
        this.listener = authorCallback;
    }

    /**
     * Shared by every request of this manager; message type 0 is handled as an error and 5 as a
     * result, and other types are ignored.
     */
    private HttpEventListener httpListener = new HttpEventListener() {

    	@Override
    	public void onHttpEvent(int msgType, Object eventData)
    	{
    		switch (msgType) {
    		case 0: // error
    		{
    			LOG.I("LOG", "---HTTP.EVENT_ON_ERROR---");

                // A reply that is no longer up to date is reported as a cancel rather than a
                // failure.
                if(!isUpToDate()){
                    if(listener != null){
                        listener.onCancel();
                    }
					return;
				}
    			if(listener != null){
    				// A network error carries no server code, so -1 and an empty message are
    				// reported.
    				listener.onResult(false, -1, "");
    			}
    		    break;
    		}
    		case 5: // result
            {
                if(!isUpToDate()){
                    if(listener != null){
                        listener.onCancel();
                    }

                    return;
                }

                // The boolean comes from parseLoginResponse; the resultCode and message passed
                // below are the inherited fields as they stand after that call.
                boolean result = parseLoginResponse((String)eventData);

                LOG.I("LOG", "Ret:" + result + " mErrorno:" + resultCode);

                if(listener != null)
                {
                    listener.onResult(result, resultCode, message);
                }
            }
    			break;
    		}
    	}
    };

    /**
     * Applies a decoded login reply: builds a UserProfile from usrMsg with the token as uid,
     * checks whether the account may change, then saves it. Returns false with resultCode -2 when
     * a non-regular login would switch to another user name, false when changeCallback vetoes a
     * regular login, and false on any exception.
     */
    private boolean handleLoginResponse(JSONObject result)
    {
        try
        {
            String userName = result.optString("userName");
            String userToken = result.optString("token");
            String zyeid = result.optString("zyeId");
            String userInfo = result.optString("usrMsg");
            String regType = result.optString("regType");

            UserProfile userProfile = new UserProfile();
            UserProfile.fillFromJson(userInfo, userProfile);
            userProfile.uid = userToken;

            if (!isRegularLogin() && isAccountChanged(userName))
            {
                resultCode = -2;
                return false;
            }

            if (changeCallback != null && isRegularLogin())
            {
                boolean allowChange = changeCallback.onBeforeAccountChange(Account.getInstance().getUserName(), userName);
                if (!allowChange)
                {
                    return false;
                }
            }

            // A Forget login, or one with skipAccountSave set, still returns true but leaves the
            // stored account and login record untouched.
            if (loginType != LoginType.Forget && !skipAccountSave)
            {
                Account.getInstance().updateAccountInfo(userProfile, userName, regType, userProfile.NICK_KEY,
                        userProfile.avatar, "", zyeid);
                // 保存成功的登录记录
                Account.getInstance().saveLoginRecord(loginKey, loginType);
                checkAccountState();
            }

            return true;
        }
        catch (Exception e)
        {
            return false;
        }

    }

    /**
     * Reports success unconditionally, with whatever resultCode and message are currently held.
     */
    public void notifyResult()
    {
        if(listener != null)
        {
            listener.onResult(true, resultCode, message);
        }
    }

    /**
     * 登录
     */
    public void loginPlatform(final String auth, int authMode, final String uid, String token, String expires, String refreshToken, String refreshExpiresIn) {
        // auth, uid and token are required, and a missing one cancels before any request is made;
        // expires and the refresh values may be empty.
        if(TextUtils.isEmpty(auth) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            if(listener != null)
            {
                listener.onCancel();
            }
            return;
        }
        // The checkpoint is taken before the request is built and posted; the listener's
        // isUpToDate checks then run against it.
        updateCheckpoint();
        Map<String, String> params = buildLoginParams(auth, authMode, uid, token, expires, refreshToken, refreshExpiresIn);
        if (params == null) {
            if(listener != null)
            {
                listener.onResult(false, -1, "");
            }
            return;
        }
        // A fresh request is made for each call, all sharing httpListener; onBegin fires only
        // after the parameters were built.
        request = new HttpCacheRequest(httpListener);
        if(listener != null)
        {
        	listener.onBegin();
		}
        request.post(URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_PLATFORM_LOGIN), params);
    }

    /**
     * For a reply already decoded to JSON: null is treated as a cancel, otherwise the
     * handleLoginResponse result and the current resultCode and message go to the listener.
     */
    public void onLoginResponse(JSONObject jsonObject){
        if (jsonObject == null){
            if (listener != null){
                listener.onCancel();
            }
            return;
        }
        boolean result = handleLoginResponse(jsonObject);
        if (listener != null){
            listener.onResult(result, resultCode, message);
        }
    }

    /**
     * Same as loginPlatform with no refresh token, so both refresh keys are left out of the data
     * JSON.
     */
    public void loginPlatformBasic(final String auth, int authMode, final String uid, String token, String expires) {
        loginPlatform(auth, authMode, uid, token, expires, null, null);
    }

    public void setMergeMe(boolean merge){
        mergeMe = merge;
    }
}
