package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): visitor accounts, sms
 * codes, sign-in by phone, password and auth code, and the user's profile. Accounts are checked
 * against the stored ones (stubs/data/accounts.json plus those made while running).
 */
final class AccountApi {

    static final int ERR_NO_DEVICE = 40001;
    static final int ERR_PHONE = 40002;
    static final int ERR_SMS_CODE = 40003;
    static final int ERR_PASSWORD = 40004;
    static final int ERR_SESSION = 40005;
    static final int ERR_AUTH_CODE = 40006;

    private AccountApi() {
    }

    /** The visitor account of a device: the same device gets the same account back. */
    static Map<String, Object> visitorOf(String deviceKey) {
        Store s = StubServer.store();
        synchronized (s.visitors) {
            String name = s.visitors.get(deviceKey);
            Map<String, Object> a = name == null ? null : s.users.get(name);
            if (a == null) {
                a = s.newUser("7", null);
                s.visitors.put(deviceKey, (String) a.get("userName"));
            }
            return a;
        }
    }

    /** /taiji_user/open/user/getVisitor: body {user_id, zyeid, name, accessToken, sex, status}. */
    static Reply visitor(Request req) {
        if (!Sign.header(req)) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        String device = req.firstParam("p7", "p2", "imei", "client_id", "p1");
        if (device.isEmpty()) {
            return Reply.fail(ERR_NO_DEVICE, "缺少设备标识");
        }
        Map<String, Object> a = visitorOf(device);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("user_id", a.get("userName"));
        body.put("zyeid", a.get("zyeid"));
        body.put("name", a.get("nick"));
        body.put("accessToken", StubServer.store().openSession((String) a.get("userName")));
        body.put("sex", a.get("sex"));
        body.put("status", 1);
        return Reply.ok(body);
    }

    /**
     * URL_AUTO_REGISTER (AccountRegister), form imei, client_id, channel_id, version_id, device,
     * is_create_zyeid, timestamp, sign (over the whole form): the device's account, as
     * {"Status":"OK","Data":{UserName, Rgt, NickName, UserToken, zyeid, userInfo:{phone}}}.
     */
    static Reply autoRegister(Request req) {
        String device = req.firstParam("imei", "client_id", "p7", "p2");
        Map<String, Object> reply = new LinkedHashMap<>();
        if (device.isEmpty() || !Sign.form(req)) {
            reply.put("Status", "FAIL");
            reply.put("Msg", device.isEmpty() ? "缺少设备标识" : "签名错误");
            return Reply.json(reply);
        }
        Map<String, Object> a = visitorOf(device);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("UserName", a.get("userName"));
        data.put("Rgt", a.get("regType"));
        data.put("NickName", a.get("nick"));
        data.put("UserToken", StubServer.store().openSession((String) a.get("userName")));
        data.put("zyeid", a.get("zyeid"));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("phone", a.get("phone"));
        data.put("userInfo", info);
        reply.put("Status", "OK");
        reply.put("Data", data);
        return Reply.json(reply);
    }

    /** Sends a 6-digit code to the phone (into the outbox, see StubServer.smsCode). */
    static Reply sendSms(Request req) {
        if (!Sign.header(req)) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        String phone = req.param("phone");
        if (!phone.matches("1\\d{10}")) {
            return Reply.fail(ERR_PHONE, "手机号格式不正确");
        }
        StubServer.store().smsOutbox.put(phone, Store.randomDigits(6));
        return Reply.ok("");
    }

    /**
     * Signs in with phone and the code sent to it; a phone that has no account yet gets one.
     * Body: the account (user_id, zyeid, name, nick, avatar, phone, sex, accessToken).
     */
    static Reply loginByPhone(Request req) {
        if (!Sign.header(req)) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        Store s = StubServer.store();
        String phone = req.param("phone");
        String code = req.param("p_code");
        String sent = s.smsOutbox.get(phone);
        if (sent == null || !sent.equals(code)) {
            return Reply.fail(ERR_SMS_CODE, "验证码错误");
        }
        s.smsOutbox.remove(phone);
        Map<String, Object> a;
        synchronized (s.users) {
            a = s.userByPhone(phone);
            if (a == null) {
                a = s.newUser("3", phone);
            }
        }
        return platformLogin(s, a);
    }

    /** The platform sign-in's answer for account a: its profile and a new session token. */
    static Reply platformLogin(Store s, Map<String, Object> a) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("user_id", a.get("userName"));
        body.put("zyeid", a.get("zyeid"));
        body.put("name", a.get("userName"));
        body.put("nick", a.get("nick"));
        body.put("avatar", a.get("avatar"));
        body.put("phone", a.get("phone"));
        body.put("sex", a.get("sex"));
        body.put("accessToken", s.openSession((String) a.get("userName")));
        body.put("zysid", body.get("accessToken"));   // the session id, which the real token carries encrypted
        return Reply.ok(body);
    }

    /** What LoginRequest adds to a sign-in form after signing it. */
    private static final String[] LOGIN_UNSIGNED = {"pInfo", "smboxid", "loginSource", "utdId"};

    /**
     * URL_ACCOUNT_PWD_LOGIN (LoginRequest), form user_name + password (and device fields), signed:
     * checked against the stored account.
     */
    static Reply loginByPassword(Request req) {
        if (!Sign.form(req, LOGIN_UNSIGNED)) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        Map<String, Object> a = StubServer.store().users.get(req.firstParam("user_name", "userName"));
        if (a == null || a.get("password") == null || !a.get("password").equals(req.param("password"))) {
            return Reply.fail(ERR_PASSWORD, "用户名或密码错误");
        }
        return Reply.ok(loginBody(a));
    }

    /**
     * URL_ACCOUNT_AUTHCODE_LOGIN (LoginRequest), form user_name + auth_code, signed: the code issued
     * to that user by authCode(); each code works once.
     */
    static Reply loginByAuthCode(Request req) {
        if (!Sign.form(req, LOGIN_UNSIGNED)) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        String name = req.param("user_name");
        String owner = StubServer.store().authCodes.remove(req.param("auth_code"));
        Map<String, Object> a = owner == null || !owner.equals(name) ? null : StubServer.store().users.get(owner);
        if (a == null) {
            return Reply.fail(ERR_AUTH_CODE, "授权码无效");
        }
        return Reply.ok(loginBody(a));
    }

    /**
     * URL_ACCOUNT_AUTH_CODE (AuthCodeFetcher), user_name, session_id, app_id: issues a one-time
     * auth code to the signed-in user for an app. Body {auth_code}. (The sign is the account's own
     * key-pair sign, Account.Q, which the server can't check.)
     */
    static Reply authCode(Request req) {
        return issueCode(req, "auth_code");
    }

    /**
     * URL_ACCOUNT_AUTHOPEN_CODE (AuthCodeRequester), user_name, session_id, app_id: an open-platform
     * authorization code of the signed-in user for that app, redeemable once at
     * URL_ACCOUNT_AUTHCODE_LOGIN. Body {authorization_code}.
     */
    static Reply openCode(Request req) {
        return issueCode(req, "authorization_code");
    }

    /** A one-time code for the session's user and an app, under the body key the caller reads. */
    private static Reply issueCode(Request req, String bodyKey) {
        Map<String, Object> a = StubServer.store().sessionUser(req.param("user_name"), req.param("session_id"));
        if (a == null || req.param("app_id").isEmpty()) {
            return Reply.fail(ERR_SESSION, "登录已失效");
        }
        String code = Store.randomHex(12);
        StubServer.store().authCodes.put(code, (String) a.get("userName"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put(bodyKey, code);
        return Reply.ok(body);
    }

    /** Seconds an open-platform access token lasts. */
    static final long OPEN_TOKEN_SECONDS = 30L * 24 * 3600;

    /**
     * URL_ACCOUNT_AUTHOPEN_TOKEN (AuthTokenRequester), user_name, session_id, app_id, package_name,
     * package_hash: a fresh access token of the signed-in user for the app (the earlier one of that
     * user and app stops working: the refresh). open_uid is the user's stable id for that app.
     * Body {open_uid, access_token, expires_in}.
     */
    static Reply openToken(Request req) {
        Store s = StubServer.store();
        Map<String, Object> a = s.sessionUser(req.param("user_name"), req.param("session_id"));
        String app = req.param("app_id");
        if (a == null || app.isEmpty()) {
            return Reply.fail(ERR_SESSION, "登录已失效");
        }
        String owner = a.get("userName") + "|" + app;
        s.openTokens.values().removeIf(owner::equals);
        String token = Store.randomHex(16);
        s.openTokens.put(token, owner);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("open_uid", Sign.md5(owner));
        body.put("access_token", token);
        body.put("expires_in", OPEN_TOKEN_SECONDS);
        return Reply.ok(body);
    }

    /** The profile fields that the app's user-info parsers read. */
    private static Map<String, Object> profile(Map<String, Object> a) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("userName", a.get("userName"));
        body.put("nick", a.get("nick"));
        body.put("avatar", a.get("avatar"));
        body.put("phone", a.get("phone"));
        body.put("bindPhone", a.get("phone"));
        body.put("bindWechat", "");
        body.put("bindQQ", "");
        body.put("SEX", a.get("sex"));
        return body;
    }

    /**
     * URL_ACCOUNT_USER_INFO (UserInfoRequester, AccountInfoLoader) and URL_ACCOUNT_K12_USER_INFO
     * (AccountInfoLoader.fetchK12UserInfo: userName + token), user_name + session_id: the
     * signed-in user's profile. Body {userName, nick, avatar, phone, bindPhone, bindWechat, bindQQ,
     * SEX}.
     */
    static Reply userInfo(Request req) {
        Map<String, Object> a = StubServer.store().sessionUser(req.firstParam("user_name", "usr", "userName"),
                req.firstParam("session_id", "token"));
        if (a == null) {
            return Reply.fail(ERR_SESSION, "登录已失效");
        }
        return Reply.ok(profile(a));
    }

    /** Account.requestUserInfo reads this code as "the account is gone: log out". */
    static final int CODE_ACCOUNT_GONE = 200;

    /**
     * URL_USER_INFOR (Account.requestUserInfo), usr: code 200 when the named account is not (or no
     * longer) on the server, so that the app logs out; else code 0 and the profile. Without usr the
     * request names no one and fails.
     */
    static Reply userInfoCheck(Request req) {
        String usr = req.param("usr");
        if (usr.isEmpty()) {
            return Reply.fail(ERR_SESSION, "未登录");
        }
        Map<String, Object> a = StubServer.store().users.get(usr);
        if (a == null) {
            return Reply.fail(CODE_ACCOUNT_GONE, "账号不存在");
        }
        return Reply.ok(profile(a));
    }

    /**
     * The body of a sign-in, in both forms that the app's login parsers read: name / reg_type /
     * zyeid / token and userName / regType / zyeId / usrMsg (the profile as a JSON string).
     */
    static Map<String, Object> loginBody(Map<String, Object> a) {
        String token = StubServer.store().openSession((String) a.get("userName"));
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("nick", a.get("nick"));
        profile.put("avatar", a.get("avatar"));
        profile.put("bindPhone", a.get("phone"));
        profile.put("bindWechat", "");
        profile.put("bindQQ", "");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("name", a.get("userName"));
        body.put("userName", a.get("userName"));
        body.put("reg_type", a.get("regType"));
        body.put("regType", a.get("regType"));
        body.put("zyeid", a.get("zyeid"));
        body.put("zyeId", a.get("zyeid"));
        body.put("token", token);
        body.put("nick", a.get("nick"));
        body.put("avatar", a.get("avatar"));
        body.put("phone", a.get("phone"));
        body.put("usrMsg", Json.write(profile));
        return body;
    }
}
