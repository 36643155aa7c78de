package com.torbedor.iReader.app;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's server addresses and the helpers that finish a request URL.
 * <p>
 * The constants are built on logical hosts under the reserved ".example" domain, which never
 * resolve. {@link #resolve(String)} swaps such a host for the server that the system property
 * {@value #SERVER_URL_PROPERTY} names (e.g. "http://127.0.0.1:8080"), read at call time; the
 * appendURLParam helpers and the HTTP channel apply it. Without the setting the URL is left as
 * it is and a request to it fails.
 */
public class URL {

    /** The setting that names the server, "scheme://host[:port]". */
    public static final String SERVER_URL_PROPERTY = "zyts.server.url";

    private static final String LOGICAL_DOMAIN = ".example";
    private static final Pattern ORIGIN = Pattern.compile("^(https?)://([^/?#@]*@)?([^/?#:@]+)(:\\d+)?(.*)$", Pattern.CASE_INSENSITIVE);

    public static final String URL_BASE_PHP = "https://ah2.novelsite.example";
    public static final String URL_UC_BASE = "https://uc.novelsite.example";
    public static final String URL_BASE_ZY_SENSORS_LOG = "https://log.novelsite.example";

    private static final String APP_PHP = URL_BASE_PHP + "/zybook3/app/app.php?ca=";
    private static final String API = URL_BASE_PHP + "/zyapi";
    private static final String UC = URL_UC_BASE + "/zyuc";
    private static final String PAGE = URL_BASE_PHP + "/fe3/zybook";

    // ---- account (form POSTs; parameters in the body) ----
    public static final String URL_AUTO_REGISTER = UC + "/account/register/auto";
    public static final String URL_ACCOUNT_FAST_LOGIN = UC + "/account/login/fast";
    public static final String URL_ACCOUNT_PHONENUM_LOGIN = UC + "/account/login/phone";
    public static final String URL_ACCOUNT_PWD_LOGIN = UC + "/account/login/password";
    public static final String URL_ACCOUNT_AUTHCODE_LOGIN = UC + "/account/login/authcode";
    public static final String URL_ACCOUNT_LOGIN_UM_VERIFY = UC + "/account/login/verify";
    public static final String URL_ACCOUNT_LOGINBYOAUTH = UC + "/account/login/oauth";
    public static final String URL_ACCOUNT_BINDBYOAUTH = UC + "/account/bind/oauth";
    public static final String URL_ACCOUNT_QR_LOGIN = UC + "/account/login/qr";
    public static final String URL_ACCOUNT_AUTH_CODE = UC + "/account/authcode";
    public static final String URL_ACCOUNT_AUTHOPEN_CODE = UC + "/account/open/code";
    public static final String URL_ACCOUNT_AUTHOPEN_TOKEN = UC + "/account/open/token";
    public static final String URL_ACCOUNT_USER_INFO = UC + "/account/userinfo";
    public static final String URL_USER_INFOR = UC + "/account/userinfo/detail";
    public static final String URL_ACCOUNT_PASSWORD_REST = UC + "/account/password/reset";
    public static final String URL_ACCOUNT_PWD_CHANGE_SID = UC + "/account/password/sid";
    public static final String URL_ACCOUNT_PWD_CHANGE_PWD = UC + "/account/password/change";
    public static final String URL_ACCOUNT_K12_REGIST = UC + "/k12/register";
    public static final String URL_ACCOUNT_K12_PHONENUM_LOGIN = UC + "/k12/login/phone";
    public static final String URL_ACCOUNT_K12_PLATFORM_LOGIN = UC + "/k12/login/platform";
    public static final String URL_ACCOUNT_K12_PCODE_GET = UC + "/k12/pcode";
    public static final String URL_ACCOUNT_K12_USER_INFO = UC + "/k12/userinfo";
    public static final String URL_ACCOUNT_K12_BINDPHONE = UC + "/k12/phone/bind";
    public static final String URL_ACCOUNT_K12_CHANGE_PHONE_ORIGIN = UC + "/k12/phone/origin";
    public static final String URL_ACCOUNT_K12_CHANGE_PHONE_NEW = UC + "/k12/phone/new";
    public static final String URL_ACCOUNT_AUTH = UC + "/account/auth?from=client";
    public static final String URL_K12_ACCOUNT_AUTH = UC + "/k12/auth?from=client";
    public static final String URL_UPLOAD_EXPERIENCE_READ = UC + "/experience/read/upload";
    public static final String URL_EXP_UPLOAD = UC + "/experience/upload";
    public static final String URL_EXP_DOWN = UC + "/experience/download";
    public static final String URL_DRM_TOKEN_CARTOON_DOWNLOAD = API + "/drm/cartoon/token";
    // The cartoon reader: a book's chapter ("paint") list, a chapter's head (its pages), a paid
    // chapter's sale info, a page's bullet comments (danmu).
    public static final String URL_CARTOON_PAINT_LIST = API + "/cartoon/paints?";
    public static final String URL_CARTOON_PAINT_HEAD = API + "/cartoon/head?";
    public static final String URL_CARTOON_SALE_INFO = API + "/cartoon/sale?";
    public static final String URL_CARTOON_DANMU = API + "/cartoon/danmu?";

    // ---- JSON APIs whose parameters follow ("...?") ----
    public static final String URL_NEW_USER_PROMOTE = API + "/user/promote?";
    public static final String URL_NEW_USER = API + "/user/new/books?";
    public static final String URL_READ_RECOMMEND = API + "/read/recommend?";
    public static final String URL_BOOK_FREE_STATUS = API + "/book/free/status?";
    public static final String URL_TTS_GET_RELATION_INFO = API + "/tts/relation?";
    public static final String URL_TTS_GIVE_FREE_DURATION = API + "/tts/free/give?";
    public static final String URL_TTS_GIVE_TODAY_FREE_DURATION = API + "/tts/free/today?";
    public static final String URL_SIGN_DATA = API + "/sign/data?";
    public static final String URL_SHELF_ALBUM = API + "/bookshelf/album?";
    public static final String URL_SET_PUSH_SWITCH = API + "/push/switch/set?";
    public static final String URL_GET_PUSH_SWITCH = API + "/push/switch/get?";
    public static final String URL_REWARD_VIDEO_REPORT = API + "/video/reward/report?";
    public static final String URL_VIDEO_UNLOCK = API + "/video/unlock?";
    public static final String URL_VIDEO_CLICK = API + "/video/click?";
    public static final String VIDEO_WITHDRAWAL = API + "/video/withdrawal?";
    public static final String VIDEO_STATUS = API + "/video/status?";
    public static final String USER_RETAIN = API + "/user/retain?";
    public static final String USER_RETAIN_REPORT = API + "/user/retain/report?";
    public static final String URL_VIP_EXPIRED_TITLE = API + "/vip/expired/title?";
    public static final String URL_GOLD_PUSH = API + "/gold/push?";
    public static final String URL_GOLD_STATUS = API + "/gold/status?";
    public static final String URL_GOLD_CONFIG = API + "/gold/config?";
    public static final String URL_GOLD_RECOMMEND_BOOK_PUSH = API + "/gold/recommend/push?";
    public static final String URL_QUERY_GOLD_DRAW_INFO = API + "/gold/draw/info?";
    public static final String URL_QUERY_FINISH_READ_RC_BOOKS = API + "/read/finish/books?";
    public static final String URL_QUERY_FLOAT_TASK_STATUS = API + "/task/float/status?";
    public static final String URL_RECOMMEND_BOOKS = API + "/read/recommend/books?";
    public static final String URL_OPEN_BOOK_CONFIG = API + "/read/openbook/config?";
    public static final String URL_THIRTY_GIFT_INFO = API + "/task/thirty/gift?";
    public static final String URL_GUIYIN_RIHUO = API + "/user/attribution/active?";
    public static final String URL_COLD_START_REC_BOOK = API + "/book/coldstart/recommend?";
    public static final String URL_BOOK_DETAIL_URL = API + "/book/detail?";
    public static final String URL_BOOK_DETAIL_CHAPTER = API + "/book/detail/chapter?";
    public static final String URL_EMOJI_SELECTED = API + "/emoji/select?";
    public static final String URL_EMOJI_NUM_PARAGRAPH = API + "/emoji/num/paragraph?";
    public static final String URL_EMOJI_NUM_CHAPTER = API + "/emoji/num/chapter?";
    public static final String URL_CHAP_LIKE_NUM = API + "/chapter/like/num?";
    public static final String URL_CHAP_COMMENT_NUM = API + "/chapter/comment/num?";
    public static final String URL_CHAP_COMMENT_ADD = API + "/chapter/comment/add?";
    public static final String URL_BOOK_CHAPTER_LIKE = API + "/chapter/like?";
    public static final String URL_BROWSER_NOTICE_BAR = API + "/notice/bar?";
    public static final String URL_INSERT_PAGE = API + "/read/insert/page?";
    public static final String URL_CHAPTER_END_RECOMMEND = API + "/chapter/end/recommend?";
    public static final String URL_RETENTION_RECOMMEND_BOOK = API + "/retention/recommend?";
    public static final String URL_DESKTOP_MENU = API + "/desktop/menu?";

    // ---- JSON APIs with a query already started ("...?x=" or "...&") ----
    public static final String URL_VOICE_COVER = API + "/voice/cover?bookId=";
    public static final String URL_COVER_DOWNLOAD = API + "/book/cover?bookId=";
    public static final String URL_CHAP_FEE_PREVIEW = API + "/chapter/fee/preview?bookId=";
    public static final String URL_GET_UPDATE_NOTIFY = API + "/book/update/notify?op=get";
    public static final String URL_CHANGE_UPDATE_NOTIFY = API + "/book/update/notify?op=set";
    public static final String URL_CHAP_GIFT = API + "/chapter/gift?from=client";
    public static final String URL_EDITOR_EMOT = API + "/editor/emot?from=client";

    // ---- JSON APIs without parameters of their own ----
    public static final String URL_MINE_INFO = API + "/mine/info";
    public static final String URL_MINE_RECOMMEND = API + "/mine/recommend";
    public static final String URL_SM_REPORT = API + "/device/sm/report";
    public static final String URL_GET_OPEN_VIP_TAG = API + "/vip/open/tag";
    public static final String URL_GET_ALI_AUTHOR_INFO = API + "/withdraw/ali/author";
    public static final String URL_BIND_AUTHOR_INFO = API + "/withdraw/ali/bind";
    public static final String URL_GET_READ_Money = API + "/read/money";
    public static final String URL_GET_READ_DURATION = API + "/read/duration";
    public static final String URL_READ_TIME_DAY_INFO = API + "/read/time/day";
    public static final String URL_RECEIVE_SUMMER_TASK = API + "/task/summer/receive";
    public static final String URL_GET_USER_ABGROUP = API + "/user/abgroup";
    public static final String URL_CHECK_TARGET_USER = API + "/user/target/check";
    public static final String URL_FREE_SHELF_REC_BOOK = API + "/bookshelf/free/recommend";
    public static final String URL_BOOKSHELF_GUIDE = API + "/bookshelf/guide";
    public static final String URL_BKSHELF_RECOMMEND_STATE = API + "/bookshelf/recommend/state";
    public static final String URL_BUTTONINFO = API + "/book/button/info";
    public static final String URL_ALREBEX_DETAIL = API + "/cloud/book/detail";
    public static final String URL_IDEA_NUM_PARAGRAPH = API + "/idea/num/paragraph";
    public static final String URL_IDEA_LIST_PARAGRAPH_V720 = API + "/idea/list/paragraph";
    public static final String URL_CLOUD_DEL = API + "/cloud/note/delete";
    public static final String URL_BACKUP = API + "/cloud/note/backup";
    public static final String URL_READ_REPORT = API + "/read/report";
    public static final String URL_CHAPTER_GIFT = API + "/chapter/gift/send";
    public static final String URL_REC_BOOK = API + "/read/rec/book";
    public static final String URL_CHAPTER_END_CONFIG = API + "/chapter/end/config";
    public static final String URL_GIFT_REWARDS_CONFIG = API + "/retention/gift/config";
    public static final String URL_RETENTION_CONFIG = API + "/retention/config";
    public static final String URL_RETENTION_ADD_BOOK_SELF = API + "/retention/bookshelf/add";
    public static final String URL_GET_MSG_NUM_NEW = API + "/message/num";
    /** A page of a message list (type, lastId, size), deleting messages (ids) and marking them read (ids, or all of a type). */
    public static final String URL_MSG_LIST = API + "/message/list";
    public static final String URL_MSG_DELETE = API + "/message/delete";
    public static final String URL_MSG_READ = API + "/message/read";
    public static final String URL_MAGAZINE_BOOK_RECOMEND = API + "/magazine/recommend";
    public static final String URL_THEME = API + "/theme/list";
    public static final String URL_LOG_AGENT = URL_BASE_ZY_SENSORS_LOG + "/log-agent/upload";
    /** One user-center event sent at once (RealtimeEventUploader). */
    public static final String URL_REALTIME_BEHAVIOR_UPLOAD_USER_CENTER = UC + "/behavior/realtime";
    private static final String URL_SOFT_UPDATE = API + "/app/update";

    // ---- web pages ----
    public static final String URL_ONLINE_HOMEPAGE = APP_PHP + "Bookstore.Index";
    public static final String URL_ONLINE_CATEGORY = APP_PHP + "Category.Index";
    public static final String URL_CHANNEL_VIP = APP_PHP + "Channel.Vip";
    public static final String URL_CHANNEL_LISTEN_BOOK = APP_PHP + "Channel.Listen";
    public static final String URL_ONLINE_WELFARE = APP_PHP + "Welfare.Index";
    public static final String URL_WELFARE_DEFAULT = APP_PHP + "Welfare.Gold";
    public static final String URL_ONLINE_SHOP_ENTRANCE = APP_PHP + "Shop.Index&usr=";
    public static final String URL_MY_FEEDBACK = APP_PHP + "Feedback.Index";
    public static final String URL_PACKORDER = APP_PHP + "Order.Pack";
    /** The floating pendant of a page (position=1: the shelf): body = the pendant, or {} for none. */
    public static final String URL_PENDANT_INFO = API + "/pendant/info";
    /** The audio edition of a book (bid): body {audioBookId} or {} when it has none. */
    public static final String URL_SAME_AUDIO_INFO = API + "/book/audio/same";
    /** The authors of books by id (bids=1,2,3): body {id: author}. */
    public static final String URL_SHELF_BOOK_AUTHORS = API + "/book/authors";
    /** The extra information of books by id (bids=1,2,3): body {id: {finished, cover}}. */
    public static final String URL_BOOKS_EXTRA_INFO = API + "/book/extra";
    public static final String URL_BOOK_ONLINE_DETAIL = APP_PHP + "Detail.Index&bid=";
    public static final String URL_BOOK_ONLINE_DETAIL3 = APP_PHP + "Detail.Index&v=3&bid=";
    public static final String URL_BOOK_REWARD = APP_PHP + "Reward.Index&bid=";
    public static final String URL_BOOKLIST_SHARE = APP_PHP + "Booklist.Share&blid=";
    public static final String URL_SIGN_DEFAULT = APP_PHP + "Sign.Index";
    public static final String URL_USER_INFO = APP_PHP + "User.Info";
    public static final String URL_HOW_TO_REMOVE_COMPONENT = PAGE + "/other/help/remove_component.html";
    public static final String URL_USE_PROTOCOL = PAGE + "/other/statement/agreement.html";
    public static final String URL_PRIVACY_AGREEMENT = PAGE + "/other/statement/privacy_v3.html";
    public static final String URL_PRIVACY_AGREEMENT_SUMMARY = PAGE + "/other/statement/privacy_summary.html";
    public static final String URL_PRIVACY_AGREEMENT_TEENAGERS = PAGE + "/other/statement/privacy_children.html";
    public static final String URL_INFO_LIST = PAGE + "/other/statement/info_list.html";
    public static final String URL_INFO_SDK = PAGE + "/other/statement/info_sdk.html";

    /** A page to open once in the next book browser web view; emptied after use. */
    public static String URL_NAVI_BOOKBROWSER_2_ONLINE = "";

    /**
     * The request parameters that identify the client and the call, not the resource. The user
     * (usr) stays in the key: a user's sign-in state or experiment group is not another's.
     */
    private static final String[] VOLATILE_PARAMS = {
            "rgt", "p1", "p2", "p3", "p4", "ku", "kt", "zyeid", "zysid", "smboxid", "sign", "timestamp"
    };

    /**
     * @return the server that the setting names, without a trailing '/', or null when unset
     */
    public static String getServerUrl() {
        String server = System.getProperty(SERVER_URL_PROPERTY);
        if (server == null || server.trim().length() == 0) {
            return null;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    /**
     * Points a URL on one of the app's logical hosts (any host under ".example") at the server
     * that the setting names. Other URLs, and all URLs while the setting is unset, are returned
     * as they are.
     */
    public static String resolve(String url) {
        if (url == null) {
            return null;
        }
        String server = getServerUrl();
        if (server == null) {
            return url;
        }
        Matcher m = ORIGIN.matcher(url);
        if (!m.matches() || !m.group(3).toLowerCase().endsWith(LOGICAL_DOMAIN)) {
            return url;
        }
        // The user part (a crash-report DSN's key) stays in front of the server's host.
        return (m.group(2) == null ? server : server.replace("://", "://" + m.group(2))) + m.group(5);
    }

    public static String getUpdateURl() {
        return URL_SOFT_UPDATE;
    }

    /**
     * The URL without the parameters that change per user or per call, so that it names the
     * resource alone (used for cache keys).
     */
    public static String toConversion(String url) {
        if (url == null) {
            return null;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
        String[] parts = url.substring(q + 1).split("&");
        boolean first = true;
        for (String part : parts) {
            if (part.length() == 0 || isVolatile(part)) {
                continue;
            }
            if (!first) {
                sb.append('&');
            }
            sb.append(part);
            first = false;
        }
        return sb.toString();
    }

    private static boolean isVolatile(String part) {
        int eq = part.indexOf('=');
        String key = eq < 0 ? part : part.substring(0, eq);
        for (String v : VOLATILE_PARAMS) {
            if (v.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** Adds the client and user parameters and points the URL at the server. */
    public static String appendURLParam(String url) {
        return appendURLParam(url, true, false);
    }

    /** Adds the client parameters, without the user's session ones. */
    public static String appendURLParamNoSign(String url) {
        return appendURLParam(url, false, false);
    }

    /** As appendURLParam, plus the device's anti-fraud box id. */
    public static String appendURLParamAndBoxID(String url) {
        return appendURLParam(url, true, true);
    }

    /**
     * @param withUser  also the user's session parameters
     * @param withBoxId also the device's anti-fraud box id
     */
    public static String appendURLParam(String url, boolean withUser, boolean withBoxId) {
        if (url == null) {
            return null;
        }
        String params = UrlParams.build(withUser, withBoxId);
        StringBuilder sb = new StringBuilder(resolve(url));
        if (params.length() > 0) {
            char last = sb.length() > 0 ? sb.charAt(sb.length() - 1) : '?';
            if (sb.indexOf("?") < 0) {
                sb.append('?');
            } else if (last != '?' && last != '&') {
                sb.append('&');
            }
            sb.append(params);
        }
        return sb.toString();
    }

    /**
     * Builds the client parameters ("k=v&k=v", no leading separator): p2 the channel, p3 the
     * app version, p4 the platform; withUser adds the account's own (Account.getUrlParam: zyeid,
     * usr, rgt, p1...), withBoxId the anti-fraud box id as smboxid, once the device has one.
     */
    static final class UrlParams {
        static String build(boolean withUser, boolean withBoxId) {
            StringBuilder sb = new StringBuilder();
            sb.append("p2=").append(Device.getP2());
            sb.append("&p3=").append(Device.APP_UPDATE_VERSION);
            sb.append("&p4=").append(Device.APP_PLATFORM);
            String user = withUser ? com.torbedor.iReader.account.Account.getInstance().getUrlParam() : null;
            if (user != null && !user.isEmpty()) {
                sb.append(user.startsWith("&") ? "" : "&").append(user);
            }
            String boxId = withBoxId ? com.vellelor.cata.zyts.shumei.ShumeiBoxIdManager.getBoxIdLimited() : "";
            if (!boxId.isEmpty()) {
                sb.append("&smboxid=").append(boxId);
            }
            return sb.toString();
        }
    }
}
