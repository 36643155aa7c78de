package com.torbedor.iReader.account.taiji.bean;

/**
 * The user that the login platform (/taiji_user/open/...) answers with in a reply's body, read
 * with fastjson: the user id (the account's user name), its device id, profile, and the token
 * whose AES-wrapped data carries the session id. zysid is filled by the client from the token.
 */
public class ZYUserInfo {
    public String user_id;
    public String zyeid;
    public String nick;
    public String avatar;
    public String phone;
    public Token token;
    public String zysid;

    /** The encrypted session: aes_key (RSA-wrapped, Base64) and data (AES, Base64). */
    public static class Token {
        public String aes_key;
        public String data;
    }

    @Override
    public String toString() {
        return "ZYUserInfo{user_id=" + user_id + ", zyeid=" + zyeid + ", nick=" + nick + ", avatar=" + avatar
                + ", phone=" + phone + ", zysid=" + zysid + "}";
    }
}
