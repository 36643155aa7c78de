package com.torbedor.iReader.account.Login.model;

import android.content.Context;

import com.torbedor.iReader.account.AuthorCallback;
import com.torbedor.iReader.account.K12LoginManager;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.account.ThirdPartyLogin;
import com.torbedor.iReader.account.UMAuthListener;

import account.auth.AccountLoginer;

/**
 * The sign-ins the one-click login page starts: with the one-click token (the phone login's fast
 * path), or through a third-party platform. Outcomes go to the listeners set here.
 */
public class LoginModel {

    /** A sign-in by token: the request has ended, it failed (code, message, what was tried), or its outcome. */
    public interface LoginListener {
        void onRequestComplete(boolean isSuccess);

        void onLoginFailed(int type, String msg, String sucType);

        void onLoginResult(boolean isSuccess);
    }

    /** A verification the server asks for: its start and the key it hands out. */
    public interface ValidateListener {
        void onValidateKey(String validateKey);

        void onValidateStart();
    }

    private final Context context;
    private UMAuthListener authListener;
    private LoginListener loginListener;
    private ValidateListener validateListener;

    public LoginModel(Context context) {
        this.context = context;
    }

    public void setAuthListener(UMAuthListener authListener) {
        this.authListener = authListener;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setValidateListener(ValidateListener validateListener) {
        this.validateListener = validateListener;
    }

    /**
     * Signs in through platform ("qq", "weixin", "tiktok"); source names where the login was
     * started from, for the server's records.
     */
    public void loginByThirdPlatform(String platform, String source, String sourceDetail) {
        K12LoginManager manager = new K12LoginManager();
        manager.setListener(new AuthorCallback() {
            @Override
            public void onBegin() {
                if (authListener != null) {
                    authListener.onAuthStart();
                }
            }

            @Override
            public void onCancel() {
                if (authListener != null) {
                    authListener.onAuthCancel();
                }
            }

            @Override
            public void onResult(boolean success, int errno, String errmsg) {
                if (authListener != null) {
                    authListener.onAuthResult(success, errno, errmsg);
                }
            }
        });
        ThirdPartyLogin login = new ThirdPartyLogin(manager);
        login.setLoginSource(source);
        login.authorize(context, platform);
    }

    /**
     * Signs in with the one-click token, through the phone login's fast path (type is the page's
     * login type, one-click).
     */
    public void loginByToken(LoginType type, String token, String packageName, String userName, String source) {
        AccountLoginer loginer = new AccountLoginer();
        loginer.setFastLogin(true, "");
        loginer.setListener((success, response, errno, errMsg, psid, isNewPhone, isMerged) -> {
            if (loginListener == null) {
                return;
            }
            loginListener.onRequestComplete(success);
            if (success) {
                loginListener.onLoginResult(true);
            } else {
                loginListener.onLoginFailed(errno, errMsg, "一键登录");
            }
        });
        loginer.login(LoginType.Phone, token, packageName, userName);
    }
}
