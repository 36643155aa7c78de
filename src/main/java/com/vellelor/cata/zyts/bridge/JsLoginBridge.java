/*
 * Turns JSON requests from web pages into native account and app actions: starting a listening app
 * or showing its download page, opening the login screen in change-password, change-phone,
 * bind-phone or login modes, running third-party login and authorization, and parsing a token
 * directly. Each login-screen launch builds an Intent to LoginActivity with "LauncherBy" and
 * "LauncherFor" enums and, when given, the raw JSON under "data". It then starts the screen for
 * result with request code 28672 and applies a bottom-slide transition. Third-party work is posted
 * to the application's main handler. Logins report to NavigateAuthCallback, which may open a page
 * URL after success, while thirdAuth returns credentials to the page by calling a named JavaScript
 * function.
 */
package com.vellelor.cata.zyts.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.Entrance.EntranceNavigator;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountInfoLoader;
import com.torbedor.iReader.account.AuthorCallback;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.K12LoginManager;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.account.AccountResultCallback;
import com.torbedor.iReader.account.ThirdPartyLogin;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.util.ReaderUtils;
import com.torbedor.iReader.task.gold.GoldUtil;
import com.torbedor.iReader.thirdAuthor.AuthCallback;
import com.torbedor.iReader.thirdAuthor.AuthInfo;
import com.torbedor.iReader.thirdAuthor.ThirdAuthHelper;
import com.torbedor.iReader.tools.AppInfoUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登陆相关的接口定义
 * JS版本支持从JS接口获取对应的参数进入登陆页面。
 */
public class JsLoginBridge {

    /**
     * Shared by the weibo and qq logins in thirdLogin; both hooks return true for any uid and
     * type, so this listener lets every account change go ahead.
     */
    private static IAccountChangeCallback accountChangeListener = new IAccountChangeCallback() {
        @Override
        public boolean onBeforeAccountChange(String uid, String type) { // 登录前
            return true;
        }

        @Override
        public boolean onAfterAccountChange(String uid, String type) { // 登录后
            return true;
        }
    };

    /**
     * Reads all four keys with the throwing getters, so a missing key goes to the catch and shows
     * the failure toast. Example: {"minVersion":3,"packageName":"p","downloadUrl":"d","data":"u"}
     * starts listening with "u" when isInstalled accepts "p" at 3, and otherwise loads "d" in the
     * WebView.
     */
    public static final void launchListen(Activity activity, WebView webView, JSONObject jo) {
        try {
            int minVersion = jo.getInt("minVersion");
            final String pkName = jo.getString("packageName");
            final String downloadUrl = jo.getString("downloadUrl");
            String url = jo.getString("data");
            boolean isInstall = AppInfoUtil.isInstalled(activity, pkName, minVersion);
            ArrayMap<String, String> arg = new ArrayMap<>();
            // "tg" is "1" when the app was found and "0" when not, and the event is sent before
            // either branch runs.
            arg.put("tg", isInstall ? "1" : "0");
            BEvent.event("go_listening", arg);
            if (isInstall) {
                AppInfoUtil.startListening(activity, pkName, url);
            } else {
                // WebView calls must happen on the UI thread, so the download page load is posted
                // there instead of running on the calling thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(downloadUrl);
                        SensorsDataAutoTrackHelper.loadUrl2(webView, downloadUrl);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            APP.showToast("启动听书失败");
        }
    }

    /**
     * 跳转到修改密码界面
     */
    public void changePassword(final Activity activity, final JSONObject jo) {
        // Needs both a real-name account and an active login; otherwise only the please-login
        // toast appears and no request is made.
        if (Account.getInstance().hasRealName() && Account.getInstance().isLoggedIn()) {
            // The loader reports through this callback: it shows a progress dialog at start, and
            // on success it prefills the password-change screen with the bound phone from the
            // result.
            AccountInfoLoader loader = new AccountInfoLoader();
            loader.setCallback(new AccountResultCallback() {

                @Override
                public void onStart() {
                    APP.showProgressDialog(APP.getString(R.string.progressing));
                }

                @Override
                public void onResult(boolean result, Bundle data) {
                    // Hidden before either outcome is handled, so a failed fetch doesn't leave the
                    // dialog on screen.
                    APP.hideProgressDialog();
                    if (result) {
                        LauncherByType by = LauncherByType.JSChangePwd;
                        LauncherForType type = LauncherForType.CHANGE_PWD;
                        // When this is empty or missing, the phone extra is left out and not
                        // passed as an empty value.
                        String phone = data.getString("bindPhone");

                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("LauncherBy", by);
                        intent.putExtra("LauncherFor", type);

                        if (jo != null) {
                            intent.putExtra("data", jo.toString());
                        }

                        if (!TextUtils.isEmpty(phone)) {
                            intent.putExtra("LoginPhoneNum", phone);
                        }
                        // Same request code 28672 as the other LoginActivity launches here; the
                        // flows differ only in their LauncherBy and LauncherFor extras.
                        activity.startActivityForResult(intent, 28672);
                        Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.options_panel_out);
                    } else {
                        // The server message is shown when present; an empty or missing one falls
                        // back to the generic network-error toast.
                        String errmsg = data.getString("errmsg");
                        if (TextUtils.isEmpty(errmsg)) {
                            APP.showToast(R.string.tip_net_error);
                        } else {
                            APP.showToast(errmsg);
                        }
                    }
                }
            });
            // The callbacks above only run once this fetch is started.
            loader.fetchK12UserInfo();
        } else {
            APP.showToast(R.string.please_login);
        }
    }

    /**
     * A missing "platform" passes an empty string to handlePlatform, and any exception is
     * swallowed with no feedback.
     */
    public void handleThirdPlatform(JSONObject jo) {
        try {
            String platform = jo.optString("platform", "");
            ThirdAuthHelper.handlePlatform(APP.getAppContext(), platform);
        } catch (Exception e) {
        }
    }

    /**
     * Carries the page's ActionType, Url and NavIndex through a third-party login so that a
     * successful login can open the activity page.
     */
    private static class NavigateAuthCallback implements AuthorCallback {

        private String actionType;
        private String url;
        private String navIndex;

        /**
         * Defaults are an empty ActionType and Url and a NavIndex of "0"; if parsing fails, all
         * three stay null.
         */
        public NavigateAuthCallback(String jsonData) {
            try {
                JSONObject obj = new JSONObject(jsonData);
                this.actionType = obj.optString("ActionType", "");
                this.url = obj.optString("Url", "");
                this.navIndex = obj.optString("NavIndex", "0");
            } catch (Exception e) {
            }
        }

        @Override
        public void onResult(boolean result, int errcode, String errmsg) {
            // 授权登录回调
            if (result) {
                // 跳转参与活动
                APP.showToast(APP.getString(R.string.authorize_sucess));
                // With no current handler, the success toast is still shown but no navigation
                // takes place.
                Handler handler = APP.getCurrHandler();
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Captured before the finish below, so both navigation branches still
                            // use this reference even when that activity has just been finished.
                            Activity curAct = APP.getCurrActivity();
                            // Only "goUrl" in any case, with a non-empty Url, navigates; any other
                            // ActionType ends after the toast.
                            if (actionType.equalsIgnoreCase("goUrl") && !TextUtils.isEmpty(url)) {
                                // Any current activity other than the bookshelf is finished, and
                                // the bookshelf stays open.
                                if (!(APP.getCurrActivity() instanceof ActivityBookShelf)) {
                                    APP.getCurrActivity().finish();
                                }

                                // Example: NavIndex "-1" calls navigate(curAct, url, false); "0"
                                // or an absent NavIndex calls navigateWithTitle with an empty
                                // title, from the bookshelf when it is current and from curAct
                                // otherwise.
                                if (navIndex.equalsIgnoreCase("-1")) {
                                    if (curAct != null) {
                                        EntranceNavigator.navigate(curAct, url, false);
                                    }
                                } else {
                                    if (APP.getCurrActivity() instanceof ActivityBookShelf) {
                                        ActivityBookShelf shelf = (ActivityBookShelf) APP.getCurrActivity();
                                        EntranceNavigator.navigateWithTitle(shelf, url, "");
                                    } else {
                                        EntranceNavigator.navigateWithTitle(curAct, url, "");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onCancel() {
            // 啥也不用做把
        }

        @Override
        public void onBegin() {
            // 啥也不用做把
        }
    }

    /**
     * 第三方登录
     *
     * @param params "Type"           : "xxxxx",                  // 登录类型
     *               "ActionType"     : "xxxxxx",                 // 点击动作 Url / ""
     *               "Url"            : "xxxxxx",                 // 活动url
     *               "NavIndex"       : "xxxxx"                   // 活动Url打开位置
     *               "BySwitchUser"   : true/false
     */
    public void thirdLogin(final Activity activity, final JSONObject params) {
        // Type is matched without regard to case: "weibo" and "qq" authorize on the main handler,
        // "ireader" opens LoginActivity, and any other value, including a missing one, does
        // nothing.
        final String loginType = params.optString("Type", "");

        if (loginType.equalsIgnoreCase("weibo")) {
            IreaderApplication.getInstance().getMainHandler().post(new Runnable() {

                @Override
                public void run() {
                    // A new manager is made for each request, and the callback gets the whole
                    // params JSON so it can read ActionType, Url and NavIndex after login.
                    K12LoginManager manager = new K12LoginManager();
                    manager.setListener(new NavigateAuthCallback(params.toString()));
                    manager.setChangeCallback(accountChangeListener);
                    new ThirdPartyLogin(manager).authorize(APP.getAppContext(), "weibo");
                }
            });
        } else if (loginType.equalsIgnoreCase("qq")) {
            IreaderApplication.getInstance().getMainHandler().post(new Runnable() {

                @Override
                public void run() {
                    K12LoginManager manager = new K12LoginManager();
                    manager.setListener(new NavigateAuthCallback(params.toString()));
                    manager.setChangeCallback(accountChangeListener);
                    new ThirdPartyLogin(manager).authorize(APP.getAppContext(), "qq");
                }
            });
        } else if (loginType.equalsIgnoreCase("ireader")) {
            // optBoolean gives false when BySwitchUser is absent, which picks JSAuthor; true picks
            // JSSwitchUser.
            boolean bySwitchUser = params != null ? params.optBoolean("BySwitchUser") : false;
            LauncherByType launcherBy = bySwitchUser ? LauncherByType.JSSwitchUser : LauncherByType.JSAuthor;
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("data", params.toString());
            intent.putExtra("LauncherBy", launcherBy);
            activity.startActivityForResult(intent, 28672);
            Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.options_panel_out);
            // The session is cleared right after the login screen is started, for both launcher
            // types.
            Account.getInstance().clearSession();
        }
    }

    /**
     * @param joReq 示例：
     * "AuthorInfo": "",       // 用户信息
     * "Callback": ""          // 回调JS函数名，客户端带着授权返回信息执行
     */
    public void thirdAuth(final String platform, final JSONObject joReq, final AbsDownloadWebView view) {
        // All three keys default to empty; an empty Callback still yields a "javascript:(...)"
        // string later.
        final String authInfo = joReq.optString("AuthorInfo", "");
        final String callback = joReq.optString("Callback", "");
        final String position = joReq.optString("eventPosition", "");

        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // No login manager is passed and MODE_CUSTOM is set, so the result reaches only
                // the AuthCallback registered below.
                ThirdPartyLogin oauth = new ThirdPartyLogin(null);
                oauth.setMode(ThirdPartyLogin.MODE_CUSTOM);
                oauth.setThirdAuthorCallback(new AuthCallback() {

                    @Override
                    public void onAuthResult(final String platform, int result, AuthInfo authInfo, String msg) {
                        // Holds the argument for the JavaScript callback and stays empty when
                        // authInfo is null or the platform is neither "weixin" nor "alipay".
                        // Example: openId "o" and accessToken "t" on weixin give
                        // {"uid":"o","token":"t"}, with key order set by the HashMap.
                        final StringBuilder builder = new StringBuilder();
                        if (authInfo == null) {
                            builder.append("");
                        } else if (platform.equalsIgnoreCase("weixin")) {
                            // 微信平台
                            Map<String, String> info = new HashMap<>();
                            info.put("uid", authInfo.openId);
                            info.put("token", authInfo.accessToken);
                            JSONObject jo = new JSONObject(info);
                            builder.append(jo.toString());
                        } else if (platform.equalsIgnoreCase("alipay")) {
                            // 支付宝信息
                            Map<String, String> objAuth = GoldUtil.parseQuery(authInfo.accessToken);
                            JSONObject jo = new JSONObject(objAuth);
                            builder.append(jo.toString());
                        }

                        // 上报统计信息
                        if (platform.equalsIgnoreCase("alipay")) {
                            if (result == ThirdAuthHelper.STATUS_CANCEL
                                    || result == ThirdAuthHelper.STATUS_ERROR
                                    || authInfo == null) {
                                ReaderUtils.reportAuthResult(platform, position, false, result, msg, true);
                            }
                        }

                        // Delivery is posted to the main handler again and handed to
                        // postAuthAction with the platform; the JavaScript call happens inside the
                        // Runnable it receives.
                        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ReaderUtils.postAuthAction(platform, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (view != null) {
                                            // Example: Callback "onAuth" with a weixin result
                                            // gives javascript:onAuth({"uid":"o","token":"t"}); an
                                            // empty builder gives javascript:onAuth(), a call with
                                            // no argument.
                                            String jsUrl = "javascript:" + callback + "(" + builder.toString() + ")";
                                            view.loadUrl(jsUrl);
                                            SensorsDataAutoTrackHelper.loadUrl2(view, jsUrl);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
                // Authorization starts with the page's AuthorInfo string, after the callback has
                // been registered.
                oauth.authorizeOnPlatform(APP.getAppContext(), authInfo, platform);
            }
        });
    }

    /**
     * 直接使用客户端插入token
     */
    public void loginWithData(JSONObject jo) {
        // The JSON text of the whole object is used as the token; a null jo leaves the token
        // empty, so nothing is parsed.
        String token = "";
        if (jo != null && !jo.toString().equals("")) {
            token = jo.toString();
        }

        if (!StringUtil.isEmpty(token)) {
            Account.getInstance().parseAccessToken(token, false);
        }
    }

    /**
     * 更换新手机号
     */
    public void changePhone(final Activity activity, final JSONObject jo) {
        // Unlike changePassword, there is no login or real-name check and no user-info fetch; the
        // screen opens directly in CHANGE_PHONE_NEW mode.
        LauncherByType by = LauncherByType.JSChangePhone;
        LauncherForType type = LauncherForType.CHANGE_PHONE_NEW;

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("LauncherBy", by);
        intent.putExtra("LauncherFor", type);
        if (jo != null) {
            intent.putExtra("data", jo.toString());
        }
        activity.startActivityForResult(intent, 28672);
        Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * 绑定手机号
     */
    public void bindPhone(final Activity activity, final JSONObject jo) {
        // Launches the same way as changePhone, differing only in the JSBindPhone and BIND_PHONE
        // pair.
        LauncherByType by = LauncherByType.JSBindPhone;
        LauncherForType type = LauncherForType.BIND_PHONE;

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("LauncherBy", by);
        intent.putExtra("LauncherFor", type);
        if (jo != null) {
            intent.putExtra("data", jo.toString());
        }
        activity.startActivityForResult(intent, 28672);
        Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * 检查参数的合理性
     */
    public boolean checkRedirectParams(JSONObject obj) {
        // Checks only that the keys are present: a missing key makes getString throw, so the
        // result is false, and a null obj also ends in the catch.
        try {
            obj.getString("TailNo"); // 短尾号
            obj.getString("Command");
            obj.getString("RedirectUrl"); // 跳转url
            obj.getString("CheckUrl"); // 回查url
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 当前函数是否能处理
     */
    public boolean canHandle(JSONObject obj) {
        // Returns true for any obj, including null.
        return true;
    }
}
