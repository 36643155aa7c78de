/*
 * Hosts the sign-in flow. onCreate reads the launch extras, starts either a one-tap quick login
 * through QuickLoginManager or the regular LoginFragment, and registers a LoginBroadReceiver for
 * the login-finished action. The receiver calls back into onFinishWithAnimation or
 * onFinishWithoutAnimation, and both go to finishWithResult, which sets the activity result,
 * records loginSucceeded and closes. Both close paths call sendLoginResult. onDestroy unregisters
 * the receiver and closes quick login.
 */
package com.torbedor.iReader.account.Login.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import account.auth.LoginLauncher;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.QuickLoginBean;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.base.WrapNoSaveStateFrameLayout;

import login.QuickLoginManager;
import app.login.NewUserGroupManager;

import com.torbedor.iReader.tools.NetworkUtil;

import router.CloudRouter;

import share.LoginShareBase;

import config.FeatureSwitch;

import task.LoginTaskManager;

public class LoginActivity extends ActivityBase implements LoginBroadReceiver.FinishListener {
    public static final String EXTRA_LAUNCHER_BY = "LauncherBy";

    public static final String EXTRA_LAUNCHER_FOR = "LauncherFor";

    public static final String EXTRA_DATA = "data";
    // 登陆手机号
    public static final String EXTRA_PHONE_NUM = "LoginPhoneNum";
    // 登录用户名
    public static final String EXTRA_USER_NAME = "LoginUserName";
    /**
     * Result code set instead of RESULT_CANCELED when an ORDER launch ends without login.
     */
    public static final int REQUEST_LOGIN = 2;


    public LauncherByType launcherBy;
    public LauncherForType launcherFor;
    public String data;
    public String userName;
    public LoginFragment loginFragment;
    public FrameLayout contentLayout;
    public LoginBroadReceiver loginReceiver;
    /**
     * Stays false unless finishWithResult sets it, so closing through finish() alone reports a
     * failed login.
     */
    public boolean loginSucceeded;
    public String feeKey;

    // 登录状态
    public interface LoginCallback {
        void onResult(boolean loginSuccess);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentLayout = new WrapNoSaveStateFrameLayout(this);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(contentLayout);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            data = b.getString(EXTRA_DATA);
            Object launcherByObj = b.getSerializable(EXTRA_LAUNCHER_BY);
            Object launcherForObj = b.getSerializable(EXTRA_LAUNCHER_FOR);
            // Absent extras fall back to Unknow and LOGIN. When the intent has no extras at all,
            // both stay null, and the later null checks handle that case.
            launcherBy = launcherByObj == null ? LauncherByType.Unknow : (LauncherByType) launcherByObj;
            launcherFor = launcherForObj == null ? LauncherForType.LOGIN : (LauncherForType) launcherForObj;
            feeKey = b.getString("feeKey");
        }
        // The user name from before login is kept so finishWithResult can tell whether a different
        // account signed in.
        userName = Account.getInstance().getUserName();
        startLoginFlow();
        registerLoginReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionManager.unregisterBroadcastReceiver(loginReceiver);
        cancelFastLogin();
    }

    private void registerLoginReceiver() {
        loginReceiver = new LoginBroadReceiver(this);
        // finishWithResult later calls abortBroadcastImp on this same receiver.
        IntentFilter filter = new IntentFilter(LoginBroadReceiver.ACTION_LOGIN_FINISH);
        filter.setPriority(Integer.MAX_VALUE);
        ActionManager.registerBroadcastReceiver(loginReceiver, filter);
    }

    private void startLoginFlow() {
        // The quick-login marker is cleared on every start. Only the "700001" branch sets it back
        // to true.
        SPHelper.getInstance().setBoolean("is_fast_login_success", false);
        // Quick login is tried only when the feature switch is on and the launch is for plain
        // login, or launcherFor is null. Any other purpose goes straight to the fragment.
        if (!FeatureSwitch.isFastLoginEnabled()) {
            showLoginFragment();
        } else {
            if (launcherFor != null && launcherFor != LauncherForType.LOGIN) {
                showLoginFragment();
            } else {
                startFastLogin();
            }
        }
    }

    /**
     * 开启快速登录，一键登录
     */
    private void startFastLogin() {
        // QuickLoginManager is a shared singleton, so the launcher type and this activity are set
        // on it before each request.
        QuickLoginManager.getInstance().setLauncherBy(launcherBy == null ? LauncherByType.Unknow : launcherBy);
        QuickLoginManager.getInstance().setActivity(this);
        QuickLoginManager.getInstance().requestLogin(new QuickLoginManager.QuickLoginListener() {
            @Override
            public void cancel() {
                // A user cancel closes the activity and resolves any pending LoginLauncher request
                // as failed.
                finish();
                LoginLauncher.finishPendingLogin(false);
            }

            @Override
            public void onResult(QuickLoginBean bean) {
                hideProgressDialog();
                if (bean != null) {
                    // Codes are checked in order. "600001" is ignored and leaves the current
                    // screen as it is. "600011" falls back to the login page, or closes with a
                    // network toast when offline. "600000" passes the token on for login. "700000"
                    // closes. "700001" sets the marker and shows the login page. Any other code,
                    // or a null bean, closes quick login and shows the login page.
                    if ("600001".equals(bean.getCode())) {
                        return;
                    }
                    if ("600011".equals(bean.getCode())) {
                        if (NetworkUtil.isNetworkUnavailable()) {// 无网络时提示网络异常
                            QuickLoginManager.getInstance().dismiss();
                            APP.showToast(R.string.tip_net_error);
                            finish();
                            return;
                        }
                        cancelFastLogin();
                        showLoginPage();//显示登录页面
                        return;
                    }
                    if ("600000".equals(bean.getCode())) {
                        String token = bean.getToken();
                        // With a null token nothing more happens here, and the quick-login screen
                        // stays open.
                        if (token != null) {
                            QuickLoginManager.getInstance().loginWithToken(token);
                        }
                        return;
                    } if ("700000".equals(bean.getCode())) {
                        cancelFastLogin();
                        finish();
                        return;
                    } else if ("700001".equals(bean.getCode())) {// 做特殊标记
                        SPHelper.getInstance().setBoolean("is_fast_login_success", true);
                        showLoginPage();
                        cancelFastLogin();
                        return;
                    }
                    cancelFastLogin();
                    showLoginPage();//显示登录页面
                } else {
                    cancelFastLogin();
                    showLoginPage();//显示登录页面
                }
            }

            @Override
            public void onOtherLogin() {
                cancelFastLogin();
                showLoginFragment();
                NewUserGroupManager.getInstance().reportWindowClick("其它方式登录");
            }
        });
    }

    // 新人登录弹窗
    private void showNewUserView() {
        // Builds the newcomer prompt over the content layout. Close finishes with a failed pending
        // login, the login button opens the fragment, and today's date is stored under a separate
        // key for each launch source: bookstore, mine or welfare.
        View view = LayoutInflater.from(this).inflate(R.layout.account_fast_login, null);
        // The night-mode setting picks between a transparent background and a fixed color value.
        view.setBackgroundColor(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? 0 : -1728053248);
        TextView loginView = (TextView) view.findViewById(R.id.tv_login);
        loginView.setVisibility(View.VISIBLE);
        contentLayout.addView(view);
        NewUserGroupManager.getInstance().reportPopWindowShow();
        TextView appNameView = (TextView) view.findViewById(com.maplehaze.adsdk.R.id.tv_app_name);
        view.findViewById(R.id.new_user_close).setOnClickListener(v -> {
            NewUserGroupManager.getInstance().reportWindowClick("关闭新人弹窗");
            cancelFastLogin();
            finish();
            LoginLauncher.finishPendingLogin(false);
        });
        loginView.setOnClickListener(v -> {
            // Rapid repeated taps are ignored.
            if (PluginRely.inQuickClick()) {
                return;
            }
            NewUserGroupManager.getInstance().reportWindowClick("登录立即提现");
            showLoginFragment();
        });
        if (LauncherByType.LOGINBOOKSTORE.equals(launcherBy)) {
            SPHelperTemp.getInstance().setString("NEW_USER_LOGIN_DATE_BOOKSTORE", DATE.getDateYMD());
        }
        if (LauncherByType.LOGINMINE.equals(launcherBy)) {
            SPHelperTemp.getInstance().setString("NEW_USER_LOGIN_DATE_MINE", DATE.getDateYMD());
        }
        if (LauncherByType.LOGINWELFARE.equals(launcherBy)) {
            SPHelperTemp.getInstance().setString("NEW_USER_LOGIN_DATE_WELFARE", DATE.getDateYMD());
        }
    }

    private void showLoginFragment() {
        // 显示登录/注册框
        loginFragment = LoginFragment.newInstance(getIntent().getExtras());
        getCoverFragmentManager().startFragment(loginFragment, contentLayout);
    }

    public void showLoginPage() {
        if (launcherBy == null) {
            showLoginFragment();
            return;
        }
        showLoginFragment();//显示登录页面
    }

    // 取消一键登录
    public void cancelFastLogin() {
        QuickLoginManager.getInstance().close();
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    @Override
    public void onNavigationClick(View view) {
        // The fragment sees the navigation click first, then the base handling runs, and the
        // pending LoginLauncher request is resolved as failed.
        if (loginFragment != null) {
            loginFragment.onNavigationClick(view);
        }
        super.onNavigationClick(view);
        LoginLauncher.finishPendingLogin(false);
    }

    @Override
    public void onFinishWithAnimation(boolean loginSuccess) {
        finishWithResult(loginSuccess, true);
    }

    @Override
    public void finish() {
        // sendLoginResult runs after super.finish, so the result goes out even on plain closes.
        // finishWithResult calls super.finish directly, which skips this override and so avoids a
        // second report.
        super.finish();
        sendLoginResult();
        if (launcherBy != null) {
            // 新人弹窗拉起的登录页不执行退出动画
            if (NewUserGroupManager.getInstance().isNewUserGroup() && (launcherBy.equals(LauncherByType.LOGINBOOKSHELF) || launcherBy.equals(LauncherByType.LOGINMINE) || launcherBy.equals(LauncherByType.LOGINBOOKSTORE) || launcherBy.equals(LauncherByType.LOGINWELFARE))) {
                return;
            }
        }
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    /** The work that waited for the sign-in runs on success, and the app hears how it ended. */
    private void sendLoginResult() {
        if (loginSucceeded) {
            LoginTaskManager.getInstance().onLoginSuccess();
        }
        AccountHelper.onLoginResult(loginSucceeded);
        Intent intent = new Intent("action_login");
        intent.putExtra("isLogin", loginSucceeded);
        intent.putExtra("feeKey", feeKey);
        sendBroadcast(intent);
    }

    @Override
    public void onFinishWithoutAnimation(boolean loginSuccess) {
        finishWithResult(loginSuccess, false);
    }

    /**
     * Shared exit for both receiver callbacks. The broadcast is aborted on the receiver first, and
     * any exception there is only logged.
     */
    private void finishWithResult(boolean loginSuccess, boolean needFinishAnimation) {
        try {
            loginReceiver.abortBroadcastImp();
        } catch (Exception e) {
            LOG.e(e);
        }
        if (loginSuccess){
            // A Cloud launch opens the cloud page instead, so no result intent is set.
            if (launcherBy == LauncherByType.Cloud) {
                CloudRouter.openCloud(this);
            } else {
                if (launcherBy == LauncherByType.SwitchUser) {
                    APP.setSwitchUser(true);
                }
                // The result intent hands the launcher type and data extra back to the caller. For
                // example, AuthorActivity continues on RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra(EXTRA_LAUNCHER_BY, launcherBy);
                intent.putExtra(EXTRA_DATA, data);
                setResult(Activity.RESULT_OK, intent);
            }
            // The bookshelf is relaunched when no user was known before, or when the signed-in
            // user name differs from the one saved at start.
            if (userName == null || !userName.equals(Account.getInstance().getUserName())) {
                BookshelfManager.getInstance().onLaunch(launcherBy);
            }
        }else {
            if (this.launcherBy == LauncherByType.ORDER) {
                setResult(REQUEST_LOGIN);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
        }
        if (Share.getInstance().getmBase() != null && Share.getInstance().getmBase() instanceof LoginShareBase) {
            ((LoginShareBase) Share.getInstance().getmBase()).onLoginFinish();
        }
        // Must be set before sendLoginResult reads it.
        this.loginSucceeded = loginSuccess;
        super.finish();
        Util.overridePendingTransition(this, 0, R.anim.push_right_out);
        sendLoginResult();

        ArrayMap<String, String> map = new ArrayMap<>();
        // The event records the outcome as "1" for success and "0" for failure.
        map.put("tg", loginSuccess ? "1" : "0");
        BEvent.event("launchLogin.Result", map);
    }
}
