package com.torbedor.iReader.ui.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountPWDChanger;
import com.torbedor.iReader.account.AuthorCallback;
import com.torbedor.iReader.account.BindPhoneRequester;
import com.torbedor.iReader.account.K12LoginManager;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.LoginRequest;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.account.PwdChangeListener;
import com.torbedor.iReader.account.ThirdPartyLogin;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.LoginFragment;

import account.auth.AccountLoginer;
import app.login2.SmsSender;

/**
 * The logic of the login screen: which views it shows (from the "LauncherFor" argument), sending
 * SMS codes, logging in by phone + code or through a platform, changing the password. A login that
 * succeeds closes the screen with RESULT_OK.
 */
public class LoginPresenter extends FragmentPresenter<LoginFragment> {

    private LoginType loginType = LoginType.Phone;
    private boolean privacyChecked;

    public LoginPresenter(LoginFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LauncherForType forType = getLauncherForType();
        switch (forType) {
            case BIND_PHONE:
            case CHANGE_PHONE_NEW:
                mView.initPhoneBindViews();
                break;
            case CHANGE_PWD:
                Bundle args = mView.getArguments();
                mView.showChangePassword(args == null ? "" : args.getString(LoginActivity.EXTRA_PHONE_NUM, ""));
                break;
            default:
                mView.initLoginViews(forType);
                break;
        }
    }

    /** What the screen was opened for (the "LauncherFor" argument); LOGIN when not given. */
    public LauncherForType getLauncherForType() {
        Bundle args = mView.getArguments();
        Object forType = args == null ? null : args.getSerializable("LauncherFor");
        return forType instanceof LauncherForType ? (LauncherForType) forType : LauncherForType.LOGIN;
    }

    public void setLoginType(LoginType type) {
        loginType = type;
    }

    public boolean isPrivacyChecked() {
        return privacyChecked;
    }

    public void setPrivacyChecked(boolean checked) {
        privacyChecked = checked;
    }

    public String getLoginTip() {
        return APP.getString(R.string.login_tip);
    }

    public String getLoginSubTip() {
        return APP.getString(R.string.login_sub_tip);
    }

    /** Back from the phone page goes to the first page; true when handled here. */
    public boolean onBackPress() {
        if (mView.isPhonePage()) {
            mView.showLoginPage();
            return true;
        }
        return false;
    }

    public void onNavigationClick() {
        if (!onBackPress() && isViewAttached()) {
            mView.getActivity().finish();
        }
    }

    /** Sends an SMS code to phone (the answer comes on a network thread; the views change on the main one). */
    public void requestPcode(String phone, int pcode) {
        SmsSender.sendSms(phone, new SmsSender.SmsCallback() {
            @Override
            public void onFailure(int code, String message) {
                APP.getMainHandler().post(() -> APP.showToast(message));
            }

            @Override
            public void onSuccess(String data) {
                APP.getMainHandler().post(() -> {
                    if (isViewAttached()) {
                        mView.setPcodeState(true, true, APP.getString(R.string.login_pcode_sent));
                    }
                });
            }

            @Override
            public void onRequestUrl(String url) {
            }
        });
    }

    /**
     * Logs in with user (the phone) and password (the SMS code); TorbedorId with user name and
     * password (LoginRequest, URL_ACCOUNT_PWD_LOGIN); BundPhone binds the phone to the signed-in
     * account, ChangePhoneNew makes it the account's new phone (BindPhoneRequester). The result
     * comes on a network thread; the screen is told on the main one (LoginLauncher's pending work
     * wants it there).
     */
    public void login(LoginType type, String user, String password, String userName) {
        loginType = type;
        if (type == LoginType.TorbedorId) {
            LoginRequest request = new LoginRequest();
            request.setCallback(new com.torbedor.iReader.account.LoginCallback() {
                public void onStart() {
                }

                public void onLoginResult(boolean success, String response, int code, String message, String pcodeSid,
                                          boolean newlyBound, boolean merged) {
                    APP.getMainHandler().post(() -> showResult(success, message));
                }
            });
            request.login(type, user, password, userName);
            return;
        }
        if (type == LoginType.BundPhone || type == LoginType.ChangePhoneNew) {
            BindPhoneRequester requester = new BindPhoneRequester();
            if (type == LoginType.ChangePhoneNew) {
                requester.setStep(BindPhoneRequester.STEP_CHANGE_NEW_PHONE);
            }
            requester.setCallback((success, errmsg) -> APP.getMainHandler().post(() -> {
                if (success) {
                    Account.getInstance().setToken(user);
                }
                showResult(success, errmsg);
            }));
            requester.submitPhone(user, password);
            return;
        }
        AccountLoginer loginer = new AccountLoginer();
        loginer.setListener((success, response, errno, errMsg, psid, isNewPhone, isMerged) -> APP.getMainHandler().post(() -> showResult(success, errMsg)));
        loginer.login(type, user, password, userName);
    }

    /** A right code in change-password mode leads on to the old/new password page. */
    private void showResult(boolean success, String errMsg) {
        if (success && loginType == LoginType.ChangePwd) {
            mView.showChangePwdByPwd();
        } else if (success) {
            finishLoggedIn();
        } else {
            APP.showToast(TextUtils.isEmpty(errMsg) ? APP.getString(R.string.login_fail) : errMsg);
            if (isViewAttached()) {
                mView.clearPcodeInput();
            }
        }
    }

    /** Phone opens the phone page; WeChat and QQ log in through their app. */
    public void platformLogin(LoginType type) {
        loginType = type;
        switch (type) {
            case Phone:
                mView.showPhoneLogin();
                break;
            case TorbedorId:
                mView.showPasswordLogin();
                break;
            case ThirdPlatformWeixin:
                authorize("weixin");
                break;
            case ThirdPlatformQQ:
                authorize("qq");
                break;
            default:
                break;
        }
    }

    private void authorize(String platform) {
        K12LoginManager manager = new K12LoginManager();
        manager.setListener(new AuthorCallback() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onCancel() {
            }

            /** Comes on the network thread (ThirdPartyLogin); the screen is told on the main one. */
            @Override
            public void onResult(boolean success, int errno, String errmsg) {
                APP.getMainHandler().post(() -> {
                    if (success) {
                        finishLoggedIn();
                    } else if (!TextUtils.isEmpty(errmsg)) {
                        APP.showToast(errmsg);
                    }
                });
            }
        });
        new ThirdPartyLogin(manager).authorize(mView.getActivity(), platform);
    }

    /** Changes the password from oldPwd to newPwd. */
    public void changePassword(String oldPwd, String newPwd) {
        AccountPWDChanger changer = new AccountPWDChanger();
        changer.setListener(new PwdChangeListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(boolean success, int code, String message) {
                if (!TextUtils.isEmpty(message)) {
                    APP.showToast(message);
                }
                if (success) {
                    finishWithResult();
                }
            }
        });
        changer.changePassword(oldPwd, newPwd);
    }

    public void onPhoneLost() {
        APP.showToast(R.string.login_phone_lost_tip);
    }

    public void onPcodeAction() {
        onPhoneLost();
    }

    public String getLoginTypeName(LoginType type) {
        switch (type) {
            case Phone:
                return "验证码登录";
            case TorbedorId:
                return "账号登录";
            case ThirdPlatformWeixin:
                return "微信登录";
            case ThirdPlatformQQ:
                return "QQ登录";
            case PlatformPhone:
            case UMVerifyLogin:
                return "一键登录";
            default:
                return type.name();
        }
    }

    /** Reports a dialog of the screen shown ("popup_Window") or a button of it tapped. */
    public void onWindowEvent(String event, String loginTypeName, String windowName, String button) {
        EventMapData data = new EventMapData();
        data.page_type = "login";
        data.page_name = "登录页面";
        data.block_type = "window";
        data.block_name = windowName;
        data.cli_res_type = loginTypeName;
        data.cli_res_name = button;
        if ("click_Window".equals(event)) {
            Util.clickEvent(data);
        } else {
            Util.showEvent(data);
        }
    }

    /**
     * Signed in: the login screen (LoginActivity's LoginBroadReceiver) learns it from the
     * login-finish broadcast, delivered before the screen is closed here.
     */
    private void finishLoggedIn() {
        Intent intent = new Intent(LoginBroadReceiver.ACTION_LOGIN_FINISH);
        intent.putExtra(LoginBroadReceiver.EXTRA_LOGIN_SUCCESS, true);
        intent.putExtra(LoginBroadReceiver.EXTRA_NEED_FINISH_ANIMATION, true);
        ActionManager.sendOrderedBroadcast(intent);
        finishWithResult();
    }

    private void finishWithResult() {
        if (isViewAttached()) {
            Activity activity = mView.getActivity();
            if (!activity.isFinishing()) {
                activity.setResult(Activity.RESULT_OK);
            }
            activity.finish();
        }
    }
}
