/*
 * Parses account-server replies after a login, bind or password flow, decides whether the returned
 * user may replace the current one, and writes the accepted account into the Account singleton.
 * Both parseResponse overloads follow the same order: read code and msg, check the user-switch
 * rule from canChangeAccount and hasChangeAccount, run the bind-phone hook, let the change
 * callback veto, then persist unless the flow is a forgotten-password one. One static timestamp is
 * shared by all instances under the class lock: newTask stamps it and the instance, clearTask
 * moves only the static copy, and isVaild reports whether this handler's task is still the latest.
 * Static helpers sign request maps by adding a timestamp and a hash of the sorted parameters.
 */
package account.auth;

import android.os.SystemClock;

import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.account.taiji.bean.ZYUserInfo;
import com.torbedor.iReader.app.identity.account.AccountRegister;
import com.torbedor.iReader.tools.Util;

import app.crypto.StringChecker;
import v4.BindPhoneHelper;

import java.util.Map;

import org.json.JSONObject;

public abstract class AccountResponseHandler implements SessionValidator {
    /**
     * Selects the switch rule in canChangeAccount and, for NeedBindPhone, makes getLoginUserName
     * use mLoginUserName.
     */
    public LoginType mLoginType;
    /**
     * Holds the server code after parsing (0 means success), or ERR_CODE_FORBID_USR_SWITCH when
     * the switch guard rejects the returned user.
     */
    public int mErrorno;
    public String mErrorMsg;

    /**
     * Stamped by newTask; isVaild compares it with sCurrentTaskTime.
     */
    public long mTaskStartTime;

    public boolean mIsThirdBind;

    public String mLoginId;
    public boolean mIsForget;

    public IAccountChangeCallback mAccountChangeCallback;

    /**
     * Reset on every successful parse: the user-info overload sets "" and false, while the JSON
     * overload reads the body, where a missing pcode_sid leaves null.
     */
    public String mUserPSid;
    public boolean mIsNewPhone;
    public boolean mIsMerged;

    /**
     * Compared against the returned user name only when mLoginType is NeedBindPhone.
     */
    public String mLoginUserName = "";

    /**
     * Uptime of the most recent newTask or clearTask, shared by every handler and read or written
     * only under the class lock.
     */
    public static long sCurrentTaskTime;

    public static final int ERR_CODE_NET_IO = -1;
    public static final int ERR_CODE_FORBID_USR_SWITCH = -2;
    public static final int ERR_CODE_USR_CANCEL = -10;

    public static final String TIMESTAMP_PARAM = "timestamp";
    public static final String SIGN_PARAM = "sign";

    /**
     * Example: with NeedBindPhone and mLoginUserName "a", "a" is returned even if Account holds
     * "b"; any other type returns Account's current name.
     */
    private String getLoginUserName() {
        return mLoginType == LoginType.NeedBindPhone ? mLoginUserName : Account.getInstance().getUserName();
    }

    public class ResponseKeys {
        //服务器返回的json报文标签
        public static final String KEY_CODE = "code";
        public static final String KEY_MSG = "msg";
        public static final String KEY_BODY = "body";
        public static final String KEY_NAME = "name";
        public static final String KEY_REG_TYPE = "reg_type";
        public static final String KEY_NICK = "nick";
        public static final String KEY_AVATAR = "avatar";
        public static final String KEY_TOKEN = "token";
        public static final String KEY_NEWPHONE = "newphone";
        public static final String KEY_PCODE_SID = "pcode_sid";
        public static final String KEY_IS_NEWLY_BIND = "is_newly_bind";
        public static final String KEY_MERGED_FLAG = "merged_flag";
        public static final String KEY_ZYEID = "zyeid";
        public static final String KEY_PHONE = "phone";
    }

    /**
     * The timestamp is put before the sorted string is built, so it is part of what gets signed,
     * and the sign entry is added afterwards, so it is not part of its own input. The caller's map
     * is changed in place.
     */
    public static void addSignParam(Map<String, String> params) {
        params.put(TIMESTAMP_PARAM, String.valueOf(System.currentTimeMillis()));

        String sign = Util.getSortedParamStr(params);
        String encrypt = Security.hash(sign);
        params.put(SIGN_PARAM, encrypt);

    }

    /**
     * Same order as addSignParam, but the sorted string is encrypted by the current Account, so
     * the signature depends on who is logged in.
     */
    public static void addUserSignParam(Map<String, String> params) {
        params.put(TIMESTAMP_PARAM, String.valueOf(System.currentTimeMillis()));
        String sign = Util.getSortedParamStr(params);
        String encrypt = Account.getInstance().encryptString(sign);
        params.put(SIGN_PARAM, encrypt);

    }

    /**
     * Moves the shared time without touching any instance, so a handler stamped by an earlier
     * newTask now fails isVaild.
     */
    public static void clearTask() {
        synchronized (AccountResponseHandler.class) {
            sCurrentTaskTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * False for ChangePwd and NeedBindPhone, and for BundPhone unless mIsMerged. Because
     * parseResponse sets mIsMerged before calling this, the user-info overload (which forces
     * false) always blocks switching for BundPhone.
     */
    public boolean canChangeAccount() {
        return mLoginType != LoginType.ChangePwd
                && !(mLoginType == LoginType.BundPhone && !mIsMerged)
                && mLoginType != LoginType.NeedBindPhone;
    }

    /**
     * A null login name throws here; inside parseResponse that is caught and yields false.
     */
    public boolean hasChangeAccount(String userName) {
        return !getLoginUserName().equals(userName);
    }

    public void setIsThirdBind(boolean isThirdBind) {
        this.mIsThirdBind = isThirdBind;
    }

    public void setAccountChangeCallback(IAccountChangeCallback callback) {
        mAccountChangeCallback = callback;
    }

    public void setIsForget(boolean isForget) {
        this.mIsForget = isForget;
    }

    public static void tryFixAccount() {
        AccountRegister.tryFixAccount();
    }

    /**
     * True only while no newTask or clearTask has run since this instance's newTask.
     */
    @Override
    public boolean isVaild() {
        synchronized (AccountResponseHandler.class) {
            return sCurrentTaskTime == mTaskStartTime;
        }
    }

    @Override
    public void newTask() {
        synchronized (AccountResponseHandler.class) {
            sCurrentTaskTime = mTaskStartTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * Only code and msg come from the response string; user data comes from userInfo. Any
     * exception, such as missing code or msg or a null userInfo, is printed and yields false.
     */
    public boolean parseResponse(ZYUserInfo userInfo, String response) {
        try {
            JSONObject json = new JSONObject(response);
            mErrorno = json.getInt(ResponseKeys.KEY_CODE);
            mErrorMsg = json.getString(ResponseKeys.KEY_MSG);
            if (mErrorno == 0) {
                String userName = userInfo.user_id;

                // Yields "{}" when userInfo has no token, otherwise an object with AesKey and
                // Data.
                JSONObject tokenObj = new JSONObject();
                if (userInfo.token != null) {
                    tokenObj.put("AesKey", userInfo.token.aes_key);
                    tokenObj.put("Data", userInfo.token.data);
                }
                String token = tokenObj.toString();

                String regType = "7";
                String nickName = userInfo.nick;
                String iconUrl = userInfo.avatar;
                String zyeid = userInfo.zyeid;
                mUserPSid = "";
                mIsNewPhone = false;
                mIsMerged = false;
                String mPhone = userInfo.phone;

                // Example: type ChangePwd, current user "a", returned "b": switching is not
                // allowed and names differ, so mErrorno becomes -2 and nothing is saved.
                if (!canChangeAccount() && hasChangeAccount(userName)) {
                    mErrorno = ERR_CODE_FORBID_USR_SWITCH;
                    return false;
                }
                // Runs before the callback veto, so it fires even if the callback later stops the
                // account update.
                if (mLoginType == LoginType.BundPhone) {
                    BindPhoneHelper.onBindPhone();
                }

                // When the callback refuses, nothing is persisted. For a third-party bind the
                // result is true only if either name is empty or both are equal.
                if (mAccountChangeCallback != null) {
                    if (canChangeAccount() && !mAccountChangeCallback.onBeforeAccountChange(Account.getInstance().getUserName(), userName)) {
                        if (!mIsThirdBind) {
                            return false;
                        } else {
                            return StringChecker.isEmpty(Account.getInstance().getUserName()) || StringChecker.isEmpty(userName) || Account.getInstance()
                                    .getUserName().equals(userName);
                        }
                    }
                }

                // 如果是忘记密码，则不需要释放账号信息
                if (mLoginType != LoginType.Forget && !mIsForget) {
                    Account.getInstance().updateFullAccount("", userInfo.zysid, iconUrl, userName, regType, nickName, token, mPhone, zyeid);
                    Account.getInstance().saveLoginRecord(mLoginId, mLoginType);
                    tryFixAccount();
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * name and reg_type are required in body (getString throws, giving false); the other fields
     * fall back to "", null or false.
     */
    public boolean parseResponse(String response) {

        try {
            JSONObject json = new JSONObject(response);
            mErrorno = json.getInt(ResponseKeys.KEY_CODE);
            mErrorMsg = json.getString(ResponseKeys.KEY_MSG);
            if (mErrorno == 0) {

                JSONObject body = json.getJSONObject(ResponseKeys.KEY_BODY);
                String userName = body.getString(ResponseKeys.KEY_NAME);
                String regType = body.getString(ResponseKeys.KEY_REG_TYPE);
                String token = body.optString(ResponseKeys.KEY_TOKEN, "");
                String nickName = body.optString(ResponseKeys.KEY_NICK, "");
                String iconUrl = body.optString(ResponseKeys.KEY_AVATAR, "");
                String zyeid = body.optString(ResponseKeys.KEY_ZYEID, "");
                mUserPSid = body.optString(ResponseKeys.KEY_PCODE_SID, null);
                mIsNewPhone = body.optBoolean(ResponseKeys.KEY_IS_NEWLY_BIND, false);
                mIsMerged = body.optBoolean(ResponseKeys.KEY_MERGED_FLAG, false);
                String mPhone = body.optString(ResponseKeys.KEY_PHONE, "");

                if (!canChangeAccount() && hasChangeAccount(userName)) {
                    mErrorno = ERR_CODE_FORBID_USR_SWITCH;
                    return false;
                }
                if (mLoginType == LoginType.BundPhone) {
                    BindPhoneHelper.onBindPhone();
                }

                if (mAccountChangeCallback != null) {
                    if (canChangeAccount() && !mAccountChangeCallback.onBeforeAccountChange(Account.getInstance().getUserName(), userName)) {
                        if (!mIsThirdBind) {
                            return false;
                        } else {
                            return StringChecker.isEmpty(Account.getInstance().getUserName()) || StringChecker.isEmpty(userName) || Account.getInstance()
                                    .getUserName().equals(userName);
                        }
                    }
                }

                // 如果是忘记密码，则不需要释放账号信息
                if (mLoginType != LoginType.Forget && !mIsForget) {
                    // Unlike the user-info overload, the session key is kept from the current
                    // Account rather than taken from the response.
                    Account.getInstance().updateFullAccount("", Account.getInstance().getSessionKey(), iconUrl, userName, regType, nickName, token, mPhone, zyeid);
                    Account.getInstance().saveLoginRecord(mLoginId, mLoginType);
                    tryFixAccount();
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
