/*
 * Runs a phone-number one-key login through the Umeng verify SDK, with QQ, WeChat and TikTok
 * buttons and an other-phone button on the same auth page. init checks that Umeng is initialized,
 * builds a LoginModel, then startLoginVerify creates the SDK helper, registers custom views and UI
 * config, and requests a token. Token results go to handleTokenResult: a success code stores the
 * token and logs in through LoginModel, while unhandled codes fall back to phone login through
 * LoginCallback. All state sits on one shared instance, which releaseResources partly clears. The
 * static accelerate pre-warms the page, with its own static counters.
 */
package com.torbedor.iReader.thirdAuthor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellelor.cata.zyts.R;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;
import com.umeng.umverify.view.UMAuthRegisterViewConfig;
import com.umeng.umverify.view.UMAuthUIConfig;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.Login.model.LastLoginRecorder;
import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.Login.ui.MultiPlatformLogin;
import com.torbedor.iReader.account.Login.ui.PlatformLoginCallback;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.account.UMAuthListener;
import com.torbedor.iReader.adThird.EventTracker;
import com.torbedor.iReader.adThird.UmengHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/**
 * 友盟一键登录（本机号码验证）辅助类
 * 封装一键登录、授权页UI配置、多平台登录面板、登录结果处理等逻辑
 */
public class UMVerifyLoginHelper {

    /**
     * Used as the log tag and as the key handed to ThirdAuthHelper.getAppKey when configuring the
     * SDK.
     */
    public static final String UMENG_VERIFY_TAG = "umeng_verify";
    /**
     * Upper bound on accelerateLoginPage calls per process, because accelerateCount is never
     * reset.
     */
    private static final int MAX_ACCELERATE_COUNT = 5;
    /**
     * Static, so it is shared by every accelerate call; once true, later accelerate calls return
     * at once.
     */
    private static boolean preLoginSucceeded;
    /**
     * Set just before the SDK call and cleared in either result callback, so overlapping
     * accelerate calls return while one is pending.
     */
    private static boolean accelerating;
    private static int accelerateCount;

    /**
     * Eagerly built singleton; every caller shares the fields below, so starting a second flow
     * overwrites the first one's listener, context and token.
     */
    private static UMVerifyLoginHelper instance = new UMVerifyLoginHelper();
    /**
     * Set by init and nulled by releaseResources; reportPhoneLoginFallback does nothing while it
     * is null.
     */
    private Context context;

    private UMTokenResultListener tokenListener;

    /**
     * Set by startLogin only after the privacy check passes; read by onLoginResult and
     * reportToast, and nulled by releaseResources.
     */
    private LoginType loginType;
    private String loginFromSource;
    private String sourceDetail;
    /**
     * Starts at 0 and becomes -1 when the launch bundle lacks the key; only a value above 0
     * selects the alternate title, close icon, content image and status bar color.
     */
    private float newUserRedEnvelopeCoin;
    /**
     * Filled only from a 600000 token result and consumed by startLogin for token login.
     */
    private String umToken;
    /**
     * Not nulled by releaseResources, so hideLoading and quitLoginPage still reach the last helper
     * after cleanup.
     */
    private UMVerifyHelper verifyHelper;
    private LoginModel loginModel;

    /**
     * Bound to the looper of the thread that loads this class; the posts in onLoginResult run on
     * that thread.
     */
    private Handler mainHandler = new Handler(Looper.myLooper());

    /**
     * Kept on the singleton and not reset by releaseResources. startLoginVerify clears it, since
     * the auth page opens with the checkbox unchecked.
     */
    private boolean privacyChecked = false;

    /**
     * Registered in startLoginVerify and unregistered in releaseResources; it only drives the page
     * exposure report.
     */
    private ActivityLifecycleTracker lifecycleTracker = new ActivityLifecycleTracker();

    private LoginCallback loginCallback;

    private UMVerifyLoginHelper() {
    }

    public static UMVerifyLoginHelper getInstance() {
        return instance;
    }

    // ==================== 公开 API ====================

    public void init(Context context) {
        // Without Umeng initialization no SDK method may be called, so the flow goes straight to
        // phone login. context is not assigned yet here, so the fallback report is sent only if an
        // earlier flow's context is still held.
        if (!UmengHelper.getInitialized()) {
            if (PluginRely.isDebuggable()) {
                LOG.I(UMENG_VERIFY_TAG, "login:调用正式初始化函数UMConfigure.init()之前，不调用UMVerifyHelper接口类的任何 API方法");
            }
            reportPhoneLoginFallback("未初始化友盟");
            cleanup();
            if (loginCallback != null) {
                loginCallback.onPhoneLoginRequested(LoginType.Phone, privacyChecked);
            }
            return;
        }
        // Must be set before initLoginModel and startLoginVerify, since both build objects from
        // it.
        this.context = context;
        initLoginModel();
        startLoginVerify();
    }

    /**
     * 预加载：提前调用accelerateLoginPage加速登录页唤起
     */
    public static void accelerate() {
        if (!UmengHelper.getInitialized()) {
            if (PluginRely.isDebuggable()) {
                LOG.I(UMENG_VERIFY_TAG, "accelerateSuccess:调用正式初始化函数UMConfigure.init()之前，不调用UMVerifyHelper接口类的任何 API方法");
            }
            return;
        }
        // Returns once a pre-warm has succeeded, while one is in flight, or after five attempts,
        // whichever comes first.
        if (preLoginSucceeded || accelerating || accelerateCount >= MAX_ACCELERATE_COUNT) return;
        // Results of this helper's token calls are ignored; only the pre-login listener below
        // updates the static flags.
        UMTokenResultListener temp = new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(String result) {

            }

            @Override
            public void onTokenFailed(String result) {
            }
        };
        // Uses the application context because no activity is involved in pre-warming.
        UMVerifyHelper tempHelper = createVerifyHelper(APP.getAppContext(), temp);
        // Both flags are updated before the SDK call, so a nested accelerate during the request is
        // blocked and the attempt is counted even if no callback arrives.
        accelerating = true;
        accelerateCount++;
        tempHelper.accelerateLoginPage(3000, new UMPreLoginResultListener() {
            @Override
            public void onTokenSuccess(String vendor) {
                preLoginSucceeded = true;
                accelerating = false;
            }

            @Override
            public void onTokenFailed(String vendor, String result) {
                // A failure leaves preLoginSucceeded false, so a later accelerate may retry while
                // accelerateCount is below five.
                preLoginSucceeded = false;
                accelerating = false;
            }
        });
    }

    /**
     * 设置隐私协议勾选状态
     */
    public void setPrivacyChecked(boolean checked) {
        this.privacyChecked = checked;
    }

    /**
     * 设置登录结果回调
     */
    public void setLoginCallback(LoginCallback callback) {
        this.loginCallback = callback;
    }

    /**
     * 从Bundle中解析登录参数
     */
    public void parseLaunchExtras(Bundle intent) {
        // Fields are only overwritten when the nested launcherExtraParam bundle is present, so
        // values from an earlier flow stay on the singleton otherwise.
        if (intent != null) {
            Bundle launcherExtraParam = intent.getBundle("launcherExtraParam");
            if (launcherExtraParam != null) {
                loginFromSource = launcherExtraParam.getString("loginFromSource");
                sourceDetail = launcherExtraParam.getString("loginTriggerPosition");
                // The -1 default means a missing amount fails the above-zero checks and keeps the
                // default styling.
                newUserRedEnvelopeCoin = launcherExtraParam.getFloat("newUser_red_envelope_month_coin", -1f);
                if (PluginRely.isDebuggable()) {
                    LOG.D("login_event", "一键登录传递的 source_detail: " + sourceDetail + "--提现金额是："+newUserRedEnvelopeCoin);
                }
            }
        }
    }

    public boolean isPrivacyChecked() {
        return privacyChecked;
    }

    /**
     * A fresh LoginModel per init; its auth, login and validate events are routed to the listener
     * fields defined further down.
     */
    private void initLoginModel() {
        loginModel = new LoginModel(context);
        loginModel.setAuthListener(loginListener);
        loginModel.setLoginListener(modelListener);
        loginModel.setValidateListener(modelEmptyListener);
    }

    private void startLoginVerify() {
        // Registered on every start; releaseResources is the matching unregister, so each flow
        // should end in cleanup or onLoginResult.
        IreaderApplication.getInstance().registerActivityLifecycleCallbacks(lifecycleTracker);
        // The auth page starts with the agreement unchecked (setPrivacyState(false)).
        privacyChecked = false;

        // Success and failure share one handler because the outcome is decided by the code inside
        // the result JSON, not by which callback fired.
        tokenListener = new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(String result) {
                handleTokenResult(result);
            }

            @Override
            public void onTokenFailed(String result) {
                handleTokenResult(result);
            }
        };

        verifyHelper = createVerifyHelper(context, tokenListener);
        // The custom views and UI config are applied before getLoginToken so the auth page opens
        // with them.
        configAuthUi();
        verifyHelper.getLoginToken(context, 5000);
        verifyHelper.setUIClickListener(new UMAuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObjectStr) {
                LOG.I(UMENG_VERIFY_TAG, "onClick：,code:" + code + ",jsonObjectStr:" + jsonObjectStr);
                // Code 700002 carries the checkbox state; when it is unchecked the agreement tip
                // is shown. getBooleanValue yields false if the key is absent, which also shows
                // the tip.
                if ("700002".equals(code)) {
                    com.alibaba.fastjson.JSONObject jToken = JSON.parseObject(jsonObjectStr);
                    Boolean isChecked = jToken.getBooleanValue("isChecked");
                    if (!isChecked) {
                        APP.showToast(R.string.user_login_disallow_agreement_tips);
                    }
                } else if ("700001".equals(code)) {
                    if (loginCallback != null) {
                        loginCallback.onPhoneLoginRequested(LoginType.Phone, privacyChecked);
                    }
                    reportClickEvent("其他手机号登陆");
                } else if ("700003".equals(code)) {
                    com.alibaba.fastjson.JSONObject jToken = JSON.parseObject(jsonObjectStr);
                    privacyChecked = jToken.getBooleanValue("isChecked");
                    reportPrivacyCheckEvent("勾选隐私协议", privacyChecked );

                }
            }
        });
    }

    /**
     * Static so accelerate can build a helper without an instance; it binds the listener, applies
     * the app key for this tag, runs checkEnvAvailable(2) and disables SDK logging.
     */
    private static UMVerifyHelper createVerifyHelper(Context context, UMTokenResultListener listener) {
        UMVerifyHelper verifyHelper = UMVerifyHelper.getInstance(context, listener);
        verifyHelper.setAuthSDKInfo(ThirdAuthHelper.getAppKey(context, UMENG_VERIFY_TAG));

        verifyHelper.checkEnvAvailable(2);

        verifyHelper.setLoggerEnable(false);
        return verifyHelper;
    }

    // ==================== 内部逻辑 ====================

    private View createMultiPlatformView() {
        RelativeLayout rootView = new RelativeLayout(context);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, here and in the layout params below.
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));

        TextView btnOtherLogin = new TextView(context);
        btnOtherLogin.setText("其他手机号登录");
        btnOtherLogin.setTextColor(0xff333333);
        btnOtherLogin.setTextSize(15);
        btnOtherLogin.setGravity(Gravity.CENTER);
        btnOtherLogin.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(22), 0xfff5f5f5));
        btnOtherLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a tap that comes within 200 ms of the previous one.
                if (Util.inQuickClick(200)) {
                    return;
                }
                // Closes the SDK page and unregisters the tracker before the callback opens phone
                // login.
                cleanup();
                reportClickEvent("其他手机号登陆");
                if (loginCallback != null) {
                    loginCallback.onPhoneLoginRequested(LoginType.Phone, privacyChecked);
                }
            }
        });
        RelativeLayout.LayoutParams otherLoginParams = new RelativeLayout.LayoutParams(-1, Util.dipToPixel2(44));
        // The SDK login button is set at offset 205 with height 44, ending at 249, so a 267 margin
        // leaves 18 between them when both use the same unit.
        otherLoginParams.topMargin = Util.dipToPixel2(267);
        otherLoginParams.leftMargin = otherLoginParams.rightMargin = Util.dipToPixel2(20);
        rootView.addView(btnOtherLogin, otherLoginParams);

        MultiPlatformLogin multiPlatformLogin = new MultiPlatformLogin(context);
        multiPlatformLogin.setCurrentType(LoginType.Phone);
        multiPlatformLogin.setPlatformLoginCallback(new PlatformLoginCallback() {
            @Override
            public void onPlatformLogin(LoginType type) {
                LOG.I(UMENG_VERIFY_TAG, "登录方式：" + type);
                if (Util.inQuickClick(200)) {
                    return;
                }
                // startLogin, not this callback, checks the privacy agreement.
                startLogin(type);
            }
        });
        RelativeLayout.LayoutParams multiParams = new RelativeLayout.LayoutParams(-2, -2);
        multiParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        multiParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        multiParams.bottomMargin = Util.dipToPixel2(40);
        multiPlatformLogin.setLayoutParams(multiParams);
        rootView.addView(multiPlatformLogin, multiParams);

        RelativeLayout.LayoutParams lastLoginParams;
        // The last-used badge appears only when the saved last login type is one-key login; its
        // margins work out to 184 from the top and 67 from the right.
        if (LastLoginRecorder.getLastLoginType() == LoginType.UMVerifyLogin) {
            // 一键登录
            View lastLogin = createLastLoginView(context, R.drawable.bg_last_login_down);
            lastLoginParams = new RelativeLayout.LayoutParams(-2, -2);
            lastLoginParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lastLoginParams.topMargin = Util.dipToPixel2(68 + 116);
            lastLoginParams.rightMargin = Util.dipToPixel2(88 - 21);
            rootView.addView(lastLogin, lastLoginParams);
        }
        return rootView;
    }

    private void startLogin(LoginType selected) {
        // With the agreement unchecked nothing is started; the tip is shown for the platform
        // buttons but not for a token result, where the stored umToken is simply left unused.
        if (!privacyChecked) {
            if (LoginType.UMVerifyLogin != selected) {
                APP.showToast(R.string.user_login_disallow_agreement_tips);
            }
            return;
        }
        reportClickEvent(getLoginTypeLabel(selected));
        // Stored before the model call so the auth and login listeners later report and save the
        // right type.
        this.loginType = selected;
        if (LoginType.ThirdPlatformQQ == selected) {
            loginModel.loginByThirdPlatform("qq", loginFromSource,sourceDetail);
        } else if (LoginType.ThirdPlatformWeixin == selected) {
            loginModel.loginByThirdPlatform("weixin", loginFromSource,sourceDetail);
        } else if (LoginType.TikTok == selected) {
            loginModel.loginByThirdPlatform("tiktok", loginFromSource,sourceDetail);
        } else if (LoginType.UMVerifyLogin == selected) {
            // Token login is the only branch that uses umToken; the fourth argument is passed as
            // an empty string.
            loginModel.loginByToken(selected, umToken, APP.getPackageName(), "", loginFromSource);
        }
    }

    private void configAuthUi() {
        // Earlier registrations are removed first so repeated flows on the singleton do not stack
        // duplicate views.
        verifyHelper.removeAuthRegisterXmlConfig();
        verifyHelper.removeAuthRegisterViewConfig();
        verifyHelper.addAuthRegistViewConfig("title_bar", new UMAuthRegisterViewConfig.Builder()
                .setView(createTitleBarView())
                .setRootViewId(1).build());
        verifyHelper.addAuthRegistViewConfig("content_view", new UMAuthRegisterViewConfig.Builder()
                .setView(createContentView())
                .setRootViewId(0).build());
        verifyHelper.addAuthRegistViewConfig("multi_platform_login", new UMAuthRegisterViewConfig.Builder()
                .setView(createMultiPlatformView())
                .setRootViewId(0).build());

        // Status bar color and close icon depend on newUserRedEnvelopeCoin, so parseLaunchExtras
        // must run before init for the alternate style to apply. setPrivacyState(false) matches
        // the reset of privacyChecked in startLoginVerify.
        UMAuthUIConfig uiConfig = new UMAuthUIConfig.Builder()
                .setStatusBarHidden(false)
                .setLightColor(true)
                .setStatusBarUIFlag(0)
                .setStatusBarColor(getStatusBarColor())
                .setNavReturnImgPath(getCloseImagePath()).setNavReturnImgWidth(28).setNavReturnImgHeight(28).setNavText("")
                .setBottomNavColor(0xffffffff)
                .setLogoHidden(true).setSloganHidden(true)
                .setNumberColor(0xff333333).setNumberSize(24).setNumFieldOffsetY(142)
                .setLogBtnText("本机号码一键登录").setLogBtnTextColor(APP.getResources().getColor(R.color.verify_login_btn_font_color)).setLogBtnTextSize(15).setLogBtnHeight(44)
                .setLogBtnMarginLeftAndRight(20).setLogBtnOffsetY(205).setLogBtnBackgroundPath("bg_login_btn")
                .setSwitchAccHidden(true)
                .setPrivacyState(false)
                .setWebNavTextColor(0xff333333).setWebNavReturnImgPath("ic_nav_back_black").setWebNavColor(0xffffffff)
                .setPrivacyBefore("我已阅读并同意").setPrivacyTextSize(11).setProtocolGravity(Gravity.LEFT)
                .setProtocolLayoutGravity(Gravity.CENTER_VERTICAL).setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》")
                .setAppPrivacyOne("《用户协议》", com.vellelor.iReader.ui.activity.PrivacyDialogHelper.getUserProtocolUrl())
                .setAppPrivacyTwo("《隐私政策》", com.vellelor.iReader.ui.activity.PrivacyDialogHelper.getPrivacyAgreementUrl())
                .setAppPrivacyColor(0x4d333333, 0x4d333333).setUncheckedImgPath("ic_unallow_agreement2").setCheckedImgPath("ic_allow_agreement2")
                .setPrivacyOffsetY(329).setPrivacyMargin(20).setLogBtnToastHidden(true)
                .create();
        verifyHelper.setAuthUIConfig(uiConfig);
    }

    private View createTitleBarView() {
        RelativeLayout titleBar = new RelativeLayout(context);
        titleBar.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        titleBar.setBackgroundResource(getTitleBarBackground());
        return titleBar;
    }

    /**
     * The image id is the anchor for the text's BELOW rule, so the text sits under the top image
     * whatever its scaled height.
     */
    private View createContentView() {
        RelativeLayout rootView = new RelativeLayout(context);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        ImageView imageView = new ImageView(context);
        imageView.setId(cn.jy.ad.sdk.R.id.image);
        imageView.setImageResource(getContentTopBackground());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        rootView.addView(imageView);

        TextView desTv = new TextView(context);
        desTv.setText("登录账号解锁更多功能");
        desTv.setTextColor(0xff333333);
        desTv.setTextSize(15);
        desTv.setId(R.id.content_view);
        RelativeLayout.LayoutParams desTvParams = new RelativeLayout.LayoutParams(-2, -2);
        desTvParams.addRule(RelativeLayout.BELOW, cn.jy.ad.sdk.R.id.image);
        desTvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        desTvParams.topMargin = Util.dipToPixel2(38.33f);
        desTv.setLayoutParams(desTvParams);
        rootView.addView(desTv);
        return rootView;
    }

    /**
     * Public and static so other screens can build the same last-used badge with their own
     * background resource.
     */
    public static View createLastLoginView(Context context, int resId) {
        TextView textView = new TextView(context);
        textView.setText("上次使用");
        // -1 is opaque white.
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(-1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.33f);
        textView.setBackgroundResource(resId);
        return textView;
    }

    private void handleTokenResult(String data) {
        try {
            UMTokenRet tokenRet = UMTokenRet.fromJson(data);
            // 600024 and 600001 are only logged; the page stays open and waits for further
            // results.
            if ("600024".equals(tokenRet.getCode())) {
                LOG.I(UMENG_VERIFY_TAG, "终端支持认证：" + data);
            } else if ("600001".equals(tokenRet.getCode())) {
                LOG.I(UMENG_VERIFY_TAG, "唤起授权页成功：" + data);
            } else if ("600000".equals(tokenRet.getCode())) {
                LOG.I(UMENG_VERIFY_TAG, "获取token成功：" + data);
                umToken = tokenRet.getToken();
                startLogin(LoginType.UMVerifyLogin);
            } else if ("700000".equals(tokenRet.getCode())) {
                LOG.I(UMENG_VERIFY_TAG, "用户取消登录：" + data);
                reportClickEvent("返回");
                if (loginCallback != null) {
                    loginCallback.onLoginCancel(LoginType.UMVerifyLogin);
                }
            } else if ("700001".equals(tokenRet.getCode())) {
                LOG.I(UMENG_VERIFY_TAG, "用户切换其他登录方式：" + data);
            } else {
                LOG.I(UMENG_VERIFY_TAG, "一键登录失败：" + data);
                // With no network the page stays open and only the loading indicator is hidden, so
                // the user can retry instead of being moved to phone login.
                if (NetworkUtil.isNetworkUnavailable()) {
                    APP.showToast(R.string.no_net_tip);
                    hideLoading();
                    return;
                }
                reportPhoneLoginFallback("一键登录失败：" + data);
                cleanup();

                if (loginCallback != null) {
                    loginCallback.onPhoneLoginRequested(LoginType.Phone, privacyChecked);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.I(UMENG_VERIFY_TAG, "一键登录失败：" + data);
            reportPhoneLoginFallback("解析异常：" + data);
            cleanup();
            if (loginCallback != null) {
                loginCallback.onPhoneLoginRequested(LoginType.Phone, privacyChecked);
            }
        }
    }

    private int getTitleBarBackground() {
        // Only a coin amount above 0 picks the alternate drawable; 0 and -1 keep the default.
        return newUserRedEnvelopeCoin > 0 ? R.drawable.bg_title_bar_login2 : R.drawable.bg_title_bar_login;
    }

    private String getCloseImagePath() {
        return newUserRedEnvelopeCoin > 0 ? "login_close_white" : "login_close";
    }

    private int getContentTopBackground() {
        return newUserRedEnvelopeCoin > 0 ? R.drawable.bg_content_top_login2 : R.drawable.bg_content_top_login;
    }

    private int getStatusBarColor() {
        if (newUserRedEnvelopeCoin > 0) {
            return context.getResources().getColor(R.color.verify_login_statusbar_bg2);
        }
        return context.getResources().getColor(R.color.verify_login_statusbar_bg);

    }

    /**
     * hideLoading runs first, while the page is still up, and releaseResources then closes it.
     */
    public void cleanup() {
        hideLoading();
        releaseResources();
    }

    /**
     * Handles the third-party platform auth: success feeds the shared onLoginResult path, failure
     * shows a toast and reports the message.
     */
    private UMAuthListener loginListener = new UMAuthListener() {
        @Override
        public void onAuthStart() {
        }

        @Override
        public void onAuthCancel() {
            reportToast("绑定取消", false);
        }

        @Override
        public void onAuthResult(boolean isSuccess, int bindCode, String msg) {
            if (isSuccess) {
                onLoginResult(isSuccess);
            } else {
                APP.showToast(R.string.authorize_failure);
                reportToast(msg, false);
            }
        }
    };

    public void onLoginResult(boolean isSuccess) {
        // Captured before releaseResources nulls loginType, so the saved record and the callback
        // still get the type that logged in.
        LoginType currentLoginType = loginType;
        if (currentLoginType != null) {
            LastLoginRecorder.saveLastLoginType(currentLoginType.getValue());
        }
        // Reported before releaseResources because reportToast reads loginType for its label.
        reportToast("", isSuccess);
        hideLoading();
        releaseResources();
        if (loginCallback != null) {
            loginCallback.onLoginComplete(currentLoginType, isSuccess);
        }
        // AccountHelper.onLoginResult returns a delay in milliseconds; the finish broadcast is
        // sent after it, asking for the finish animation only when the delay is 0.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int loginWait = AccountHelper.onLoginResult(isSuccess);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("MSG_NOTIFIY_LOGIN_FINISH");
                        intent.putExtra("loginSuccess", isSuccess);
                        intent.putExtra("needFinishAnimation", loginWait == 0);
                        ActionManager.sendOrderedBroadcast(intent);
                    }
                }, loginWait);
            }
        });
    }

    public void hideLoading() {
        if (verifyHelper != null) {
            verifyHelper.hideLoginLoading();
        }
    }

    /**
     * Resets per-flow state but keeps sourceDetail, newUserRedEnvelopeCoin, privacyChecked and
     * verifyHelper on the singleton.
     */
    public void releaseResources() {
        IreaderApplication.getInstance().unregisterActivityLifecycleCallbacks(lifecycleTracker);
        context = null;
        umToken = null;
        loginType = null;
        if (verifyHelper != null) {
            // Closes the SDK auth page; the helper reference itself is kept.
            verifyHelper.quitLoginPage();
        }
    }

    // ==================== Model Listeners ====================

    private LoginModel.LoginListener modelListener = new LoginModel.LoginListener() {
        @Override
        public void onRequestComplete(boolean isSuccess) {
            // Every completed request hides the SDK loading indicator, whatever the outcome.
            hideLoading();
        }

        @Override
        public void onLoginFailed(int type, String msg, String sucType) {
            hideLoading();
            // sucType is reported as the error message, while msg is only shown to the user when
            // not empty.
            reportToast(sucType, false);
            if (!TextUtils.isEmpty(msg)) {
                APP.showToast(msg);
            }
        }

        @Override
        public void onLoginResult(boolean isSuccess) {
            UMVerifyLoginHelper.this.onLoginResult(isSuccess);
        }
    };

    /**
     * No-op listener supplied for the model's validate events, which this flow does not use.
     */
    private LoginModel.ValidateListener modelEmptyListener = new LoginModel.ValidateListener() {
        @Override
        public void onValidateKey(String validateKey) {
        }

        @Override
        public void onValidateStart() {
        }
    };

    // ==================== Activity Lifecycle ====================

    private class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Makes each visible stretch of the SDK auth activity report one exposure; a pause clears
         * it so returning to the page reports again.
         */
        private boolean loginPageVisible;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == null) return;
            if (activity.getClass() == null) return;
            String activityClassName = activity.getClass().getName();
            if (activityClassName == null) return;
            // Matched by class name because the auth activity belongs to the SDK and cannot be
            // referenced as a type.
            if ("com.mobile.auth.gatewayauth.LoginAuthActivity".equals(activityClassName)) {
                if (!loginPageVisible) {
                    loginPageVisible = true;
                    if (PluginRely.isDebuggable()) {
                        LOG.D("login_event", "一键登录页触发曝光");
                    }
                    reportPageExposure();
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == null) return;
            if (activity.getClass() == null) return;
            String activityClassName = activity.getClass().getName();
            if (activityClassName == null) return;
            if ("com.mobile.auth.gatewayauth.LoginAuthActivity".equals(activityClassName)) {
                loginPageVisible = false;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    // ==================== 报点池 ====================

    public void reportPageExposure() {
        // JSON building errors are swallowed so reporting never interrupts the login flow.
        try {
            JSONObject content = new JSONObject();
            content.put("block", "page");
            content.put("position", "访问登录页");
            content.put("content", "本机号码一键登录");
            content.put("source_detail", sourceDetail);
            EventTracker.track("enter_Page", content);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "登录页曝光布点: " + content.toString());
            }
        } catch (Exception e) {
        }
    }

    private void reportToast(String error_msg, boolean isSuccess) {
        try {
            JSONObject content = new JSONObject();
            content.put("source_detail", sourceDetail);
            content.put("block", "toast");
            // The label is null when loginType is null, as after releaseResources or before any
            // login started.
            content.put("content", getLoginTypeLabel(loginType));
            content.put("result", isSuccess ? "success" : "fail");
            content.put("err_msg", error_msg);
            EventTracker.track("popup_Toast", content);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "登录结果:  " + content.toString());
            }
        } catch (Exception e) {
        }
    }

    public void reportPhoneLoginFallback(String errorMsg) {
        // Skipped while context is null, which is the case after releaseResources or when init
        // fails before any flow ran.
        if (context == null) {
            return;
        }
        try {
            JSONObject content = new JSONObject();
            content.put("source_detail", sourceDetail);
            content.put("block", "Item");
            content.put("position", "登录页");
            content.put("content", "一键登录失败跳至手机号登录");
            content.put("err_msg", errorMsg);
            EventTracker.track("get_Item", content);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "一键登录失败跳至手机号登录:  " + content.toString());
            }
        } catch (Exception e) {
        }
    }

    public void reportClickEvent(String buttonName) {
        try {
            JSONObject content = new JSONObject();
            content.put("block", "Item");
            content.put("position", "本机号码一键登录");
            content.put("button", buttonName);
            content.put("source_detail", sourceDetail);
            EventTracker.track("click_Item", content);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "点击布点: " + content.toString());
            }
        } catch (Exception e) {
        }
    }

    public void reportPrivacyCheckEvent(String buttonName, boolean checked) {
        try {
            JSONObject content = new JSONObject();
            content.put("block", "Item");
            content.put("position", "本机号码一键登录");
            content.put("button", buttonName);
            // Sends 1 for checked and 0 for unchecked.
            content.put("content_number", checked?1:0);
            content.put("source_detail", sourceDetail);
            EventTracker.track("click_Item", content);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "点击是否同意隐私协议布点: " + content.toString());
            }
        } catch (Exception e) {
        }
    }

    public String getLoginTypeLabel(LoginType type) {
        // Returns null for a null or unlisted type; Phone and PlatformPhone share one label.
        if (type == null) return null;
        switch (type) {
            case ThirdPlatformWeixin:
                return "微信登录";
            case ThirdPlatformQQ:
                return "QQ登录";
            case TikTok:
                return "抖音登录";
            case Phone:
            case PlatformPhone:
                return "手机号登录";
            case UMVerifyLogin:
                return "本机号码一键登录";
            default:
                return null;
        }
    }

    // ==================== Listener Interface ====================

    public interface LoginCallback {
        /**
         * Called on every fallback to phone login (Umeng not initialized, other-phone buttons,
         * failed or unparseable token results), with the current checkbox state.
         */
        void onPhoneLoginRequested(LoginType type, boolean privacyChecked);
        /**
         * Called from onLoginResult after resources are released, with the type captured
         * beforehand.
         */
        void onLoginComplete(LoginType type, boolean isSuccess);
        /**
         * Called only for the 700000 token result, always with UMVerifyLogin.
         */
        void onLoginCancel(LoginType loginType);
    }
}
