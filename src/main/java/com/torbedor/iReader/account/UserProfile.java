/*
 * Holds the user's identity and linked phone, WeChat and QQ bindings as public string fields that
 * start empty. fillFromJson fills the display fields from a reply body, and copyBindings takes uid
 * and bindings from another profile. clear wipes the session fields, the saved login preferences
 * and the backup database file.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

public class UserProfile {
    public static final String NICK_JSON_KEY = "nick";
    public static final String AVATAR_KEY = "avatar";
    public static final String BIND_PHONE_JSON_KEY = "bindPhone";
    public static final String BIND_WECHAT_KEY = "bindWechat";
    public static final String BIND_QQ_KEY = "bindQQ";

    public boolean valid = true;
    public String uid = "";
    public String bindPhone = "";
    public String bindWechat = "";
    public String bindQQ = "";

    public String userName = "";
    public String sessionId = "";
    public String NICK_KEY = "";
    public String avatar = "";
    public String BIND_PHONE_KEY = "";
    public String openUid = "";

    /**
     * Writes into and returns the given profile; optString gives "" for a missing key, so absent
     * fields are blanked. Invalid JSON leaves the profile unchanged, and a null profile is caught
     * and returned as null.
     */
    public static UserProfile fillFromJson(String bodyString, UserProfile profile) {
        try {
            JSONObject root = new JSONObject(bodyString);
            profile.avatar = Util.convertAvatar(root.optString(AVATAR_KEY));
            profile.NICK_KEY = root.optString(NICK_JSON_KEY);
            profile.bindPhone = root.optString(BIND_PHONE_JSON_KEY);
            profile.bindQQ = root.optString(BIND_QQ_KEY);
            profile.bindWechat = root.optString(BIND_WECHAT_KEY);
        } catch (Throwable e) {
            LOG.e(e);
        }
        return profile;
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(uid);
    }

    /**
     * Depends on BIND_PHONE_KEY, which fillFromJson does not set; that method fills bindPhone
     * instead.
     */
    public boolean isComplete() {
        return (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(BIND_PHONE_KEY));
    }

    /**
     * uid, userName, bindWechat and bindQQ are not reset, so isLoggedIn() gives the same answer
     * after clear().
     */
    public void clear() {
        this.sessionId = "";
        this.BIND_PHONE_KEY = "";
        this.NICK_KEY = "";
        this.avatar = "";
        this.openUid = "";
        this.bindPhone = "";

        SPHelper.getInstance().setString("UserName", "");
        SPHelper.getInstance().setString("Password", "");
        SPHelper.getInstance().setString("UserType", "");
        SPHelper.getInstance().setString("Nickname", "");
        SPHelper.getInstance().setString("UserAvatar", "");
        SPHelper.getInstance().setString("UserPhone", "");
        SPHelper.getInstance().setString("UserZy", "");

        FILE.delete(Account.getInstance().getBackupDbPath());
    }

    /**
     * A null profile is ignored; only uid and the three bindings are copied.
     */
    public void copyBindings(UserProfile profile) {
        if (profile != null) {
            uid = profile.uid;
            bindPhone = profile.bindPhone;
            bindWechat = profile.bindWechat;
            bindQQ = profile.bindQQ;
        }
    }
}
