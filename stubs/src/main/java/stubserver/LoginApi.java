package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the sign-ins beside
 * AccountApi's (a scanned QR code confirmed by the signed-in app, third-party OAuth codes), the
 * account's password change and phone binding, the mine page's account summary and the sign-in
 * calendar's state. Accounts are AccountApi's (Store.users), checked the same way.
 */
final class LoginApi {

    static final int ERR_QR = 40007;
    static final int ERR_OLD_PASSWORD = 40008;
    static final int ERR_PHONE_TAKEN = 40009;
    static final int ERR_OAUTH = 40010;
    static final int ERR_USER = 40011;

    /** The keys QrLoginTask adds to the scanned code's own parameters. */
    private static final String[] QR_OWN = {"user_name", "session_id", "timestamp", "sign"};

    /** Confirmed QR codes (their parameters, sorted as "k=v&k=v") -> user name. */
    static final Map<String, String> qrLogins = new ConcurrentHashMap<>();
    /** Third-party identities ("platform|code" or "platform|openId") -> user name. */
    static final Map<String, String> oauthUsers = new ConcurrentHashMap<>();
    /** Sign-in codes a third party handed its app (code -> "platform|openId"), each good once. */
    static final Map<String, String> oauthCodes = new ConcurrentHashMap<>();
    /** Days (yyyyMMdd) each user has signed in on the sign-in calendar. */
    static final Map<String, Set<String>> signDays = new ConcurrentHashMap<>();

    private LoginApi() {
    }

    /** The days account has signed in on: those of its stored "signDays" until the server adds one. */
    @SuppressWarnings("unchecked")
    static Set<String> signDays(Map<String, Object> account) {
        return signDays.computeIfAbsent((String) account.get("userName"), u -> new java.util.HashSet<>(
                (java.util.List<String>) account.getOrDefault("signDays", java.util.Collections.emptyList())));
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyuc/account/login/qr", LoginApi::qrLogin);                          // URL_ACCOUNT_QR_LOGIN
        routes.put("/zyuc/account/password/change", LoginApi::changePassword);            // URL_ACCOUNT_PWD_CHANGE_PWD
        routes.put("/zyuc/k12/phone/bind", LoginApi::bindPhone);                          // URL_ACCOUNT_K12_BINDPHONE
        routes.put("/zyuc/k12/phone/new", LoginApi::bindPhone);                           // URL_ACCOUNT_K12_CHANGE_PHONE_NEW
        routes.put("/zyuc/k12/userinfo", AccountApi::userInfo);                           // URL_ACCOUNT_K12_USER_INFO
        routes.put("/taiji_user/open/login/loginByOAuthWithCode", LoginApi::oauthLogin);  // OAuthLoginHelper
        routes.put("/zyuc/account/login/oauth", LoginApi::loginByOAuth);                // URL_ACCOUNT_LOGINBYOAUTH
        routes.put("/zyapi/mine/info", LoginApi::mineInfo);                               // URL_MINE_INFO
        routes.put("/zyapi/sign/data", LoginApi::signData);                               // URL_SIGN_DATA
    }

    /**
     * URL_ACCOUNT_QR_LOGIN (QrLoginTask): the scanned code's parameters plus user_name, session_id:
     * the signed-in user confirms the sign-in that the code stands for. A code is confirmed once.
     * (The sign is the account's key-pair sign, which the server can't check.) Body {user_name}.
     */
    static Reply qrLogin(Request req) {
        Map<String, Object> a = StubServer.store().sessionUser(req.param("user_name"), req.param("session_id"));
        if (a == null) {
            return Reply.fail(AccountApi.ERR_SESSION, "登录已失效");
        }
        Map<String, String> code = new TreeMap<>(req.form);
        for (String k : QR_OWN) {
            code.remove(k);
        }
        if (code.isEmpty()) {
            return Reply.fail(ERR_QR, "二维码无效");
        }
        String user = (String) a.get("userName");
        if (qrLogins.putIfAbsent(code.toString(), user) != null) {
            return Reply.fail(ERR_QR, "二维码已使用");
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("user_name", user);
        return Reply.ok(body);
    }

    /**
     * URL_ACCOUNT_PWD_CHANGE_PWD (AccountPWDChanger.changePassword), form user_name, old_pwd,
     * new_pwd, session_id, signed: the old password must be the account's. Body: a sign-in body
     * (AccountApi.loginBody), which the app reads as after a password sign-in.
     */
    static Reply changePassword(Request req) {
        if (!Sign.form(req)) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        Map<String, Object> a = StubServer.store().sessionUser(req.param("user_name"), req.param("session_id"));
        if (a == null) {
            return Reply.fail(AccountApi.ERR_SESSION, "登录已失效");
        }
        Object old = a.get("password");
        if (old == null || !old.equals(req.param("old_pwd"))) {
            return Reply.fail(ERR_OLD_PASSWORD, "原密码错误");
        }
        a.put("password", req.param("new_pwd"));
        return Reply.ok(AccountApi.loginBody(a));
    }

    /**
     * URL_ACCOUNT_K12_BINDPHONE and URL_ACCOUNT_K12_CHANGE_PHONE_NEW (BindPhoneRequester), form
     * phone, pCode, userName, token, signed: binds the phone to the signed-in account in place of
     * its phone, with the code sent to that phone; a phone bound to another account is refused.
     * Body: the profile (nick, avatar, bindPhone...).
     */
    static Reply bindPhone(Request req) {
        if (!Sign.form(req)) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        Store s = StubServer.store();
        Map<String, Object> a = s.sessionUser(req.param("userName"), req.param("token"));
        if (a == null) {
            return Reply.fail(AccountApi.ERR_SESSION, "登录已失效");
        }
        String phone = req.param("phone");
        String sent = s.smsOutbox.get(phone);
        if (sent == null || !sent.equals(req.param("pCode"))) {
            return Reply.fail(AccountApi.ERR_SMS_CODE, "验证码错误");
        }
        synchronized (s.users) {
            Map<String, Object> owner = s.userByPhone(phone);
            if (owner != null && owner != a) {
                return Reply.fail(ERR_PHONE_TAKEN, "该手机号已绑定其他账号");
            }
            s.smsOutbox.remove(phone);
            a.put("phone", phone);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("nick", a.get("nick"));
        body.put("avatar", a.get("avatar"));
        body.put("bindPhone", phone);
        body.put("bindWechat", "");
        body.put("bindQQ", "");
        return Reply.ok(body);
    }

    /**
     * OAuthLoginHelper: platform + code (the third party's sign-in code) and visitor_id (the user
     * signed in now). An identity seen before signs in to its account; a new one is bound to the
     * visitor's account when that exists, else gets a new account. Body as AccountApi.loginByPhone.
     */
    static Reply oauthLogin(Request req) {
        if (!Sign.header(req)) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        String platform = req.param("platform");
        String code = req.param("code");
        if (platform.isEmpty() || code.isEmpty()) {
            return Reply.fail(ERR_OAUTH, "授权失败");
        }
        Store s = StubServer.store();
        return AccountApi.platformLogin(s, oauthAccount(s, platform + "|" + code, req.param("visitor_id")));
    }

    /**
     * The account of a third-party identity: the one it signed in to before, else the visitor's
     * (bound to it now) or, without one, a new account.
     */
    private static Map<String, Object> oauthAccount(Store s, String identity, String visitor) {
        synchronized (oauthUsers) {
            String name = oauthUsers.get(identity);
            Map<String, Object> a = name == null ? null : s.users.get(name);
            if (a == null) {
                a = s.users.get(visitor);
                if (a == null) {
                    a = s.newUser("4", null);
                }
                oauthUsers.put(identity, (String) a.get("userName"));
            }
            return a;
        }
    }

    /** Stands for a third party (WeChat) giving its app a sign-in code for its user openId. */
    static String issueOauthCode(String platform, String openId) {
        String code = Store.randomHex(16);
        oauthCodes.put(code, platform + "|" + openId);
        return code;
    }

    /**
     * URL_ACCOUNT_LOGINBYOAUTH (ThirdPartyLogin.loginByOAuth), form platform, uid, authToken (the
     * third party's sign-in code), signed (userName, authMode, loginSource, utdId and smboxid are
     * added after the sign): the code must be one handed out for this platform, and is good once;
     * its user signs in as in oauthLogin, userName being the visitor. Body: AccountApi.loginBody.
     */
    static Reply loginByOAuth(Request req) {
        if (!Sign.form(req, "userName", "authMode", "loginSource", "utdId", "smboxid")) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        String identity = oauthCodes.remove(req.param("authToken"));
        if (identity == null || !identity.startsWith(req.param("platform") + "|")) {
            return Reply.fail(ERR_OAUTH, "授权失败");
        }
        return Reply.ok(AccountApi.loginBody(oauthAccount(StubServer.store(), identity, req.param("userName"))));
    }

    /** The user a signed usr + timestamp query names, or null. */
    private static Map<String, Object> signedUser(Request req) {
        if (!Sign.over(req, "usr", "timestamp")) {
            return null;
        }
        return StubServer.store().users.get(req.param("usr"));
    }

    /**
     * URL_MINE_INFO (MinePresenter, VipInfoFetcher), usr + timestamp, signed: the user's profile,
     * coin balance and membership, as the stored account holds them (level, vipType, vipValue,
     * voucherCount; 0 or "" when not stored). Body {userInfo{userName, nick,
     * avatar, level, vipInfo{vipType}}, balanceInfo{value, voucherCount}, vipInfo{value}}.
     */
    static Reply mineInfo(Request req) {
        Map<String, Object> a = signedUser(req);
        if (a == null) {
            return Reply.fail(ERR_USER, "用户不存在或签名错误");
        }
        String user = (String) a.get("userName");
        Map<String, Object> vip = new LinkedHashMap<>();
        vip.put("vipType", a.getOrDefault("vipType", 0));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userName", user);
        info.put("nick", a.get("nick"));
        info.put("avatar", a.get("avatar"));
        info.put("level", a.getOrDefault("level", 0));
        info.put("vipInfo", vip);
        Map<String, Object> balance = new LinkedHashMap<>();
        balance.put("value", String.valueOf(StubServer.store().coins.getOrDefault(user, 0L)));
        balance.put("voucherCount", a.getOrDefault("voucherCount", 0));
        Map<String, Object> vipSummary = new LinkedHashMap<>();
        vipSummary.put("value", a.getOrDefault("vipValue", ""));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("userInfo", info);
        body.put("balanceInfo", balance);
        body.put("vipInfo", vipSummary);
        return Reply.ok(body);
    }

    /**
     * URL_SIGN_DATA (ShelfSignFetcher), usr + timestamp, signed: the user's sign-in calendar today,
     * the minutes read today (RecBookApi.minutesRead, from the app's reports) and the account's
     * stored unclaimedCoin.
     * Body {sign{isSigned, desc, status}, read{time}, buttonNameNew, unclaimedCoin}.
     */
    static Reply signData(Request req) {
        Map<String, Object> a = signedUser(req);
        if (a == null) {
            return Reply.fail(ERR_USER, "用户不存在或签名错误");
        }
        Set<String> days = signDays(a);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        boolean signed = days.contains(today);
        Map<String, Object> sign = new LinkedHashMap<>();
        sign.put("isSigned", signed ? 1 : 0);
        sign.put("desc", "已签到" + days.size() + "天");
        sign.put("status", signed ? 1 : 0);
        Map<String, Object> read = new LinkedHashMap<>();
        read.put("time", RecBookApi.minutesRead((String) a.get("userName"), new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("sign", sign);
        body.put("read", read);
        body.put("buttonNameNew", days.isEmpty() ? "签到" : "已签到" + days.size() + "天");
        body.put("unclaimedCoin", a.getOrDefault("unclaimedCoin", 0));
        return Reply.ok(body);
    }
}
