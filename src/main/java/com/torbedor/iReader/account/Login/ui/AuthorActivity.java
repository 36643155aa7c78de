/*
 * Runs an authorization screen for another app, identified by an app id, package name and package
 * signature taken from the launching intent. onCreate checks those extras and then takes one of
 * three paths: it loads the caller's info when an account is signed in, starts LoginActivity, or
 * fails at once. loadAppInfo fills the views and starts the token or code request. Progress is
 * kept as bits in stateFlags: pressing submit raises FLAG_LOGIN and the request's completion
 * raises FLAG_DONE, and once both are set the activity finishes with success. Every exit goes
 * through finishAuthor, which wakes whoever waits on AccountService.authLock.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import auth.AuthCallback;
import account.auth.AuthCodeFetcher;
import account.auth.AuthTokenRequester;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountService;
import com.torbedor.iReader.account.AuthToken;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.uploadicon.AvatartFrameView;

public class AuthorActivity extends ActivityBase {

    /**
     * Bit flags combined in stateFlags. FLAG_TIMEOUT is outside FLAG_ALL, so raising it alone
     * never completes the flow.
     */
    public static final int FLAG_NONE = 0x0000;
    public static final int FLAG_LOGIN = 0x0001;
    public static final int FLAG_DONE = 0x0002;
    public static final int FLAG_TIMEOUT = 0x0004;
    public static final int FLAG_ALL = FLAG_LOGIN | FLAG_DONE;

    public String appId;
    public String packageSign;
    public String packageName;
    /**
     * Raw flag from the intent. requestAuthCode tests only its lowest bit, which chooses the token
     * request over the code fetch.
     */
    public int authFlag;

    public ImageView appIcon;
    public AvatartFrameView avatarView;
    public ImageView ireaderIcon;
    public TextView appNameText;
    public TextView nickText;
    public Button submitButton;
    public int stateFlags;
    public AuthToken authToken;
    /**
     * Set once loadAppInfo has filled the views. The auth callback checks it before retrying a
     * failed request through login.
     */
    public boolean ready;

    public Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMEOUT) {
                raiseFlag(FLAG_TIMEOUT);
            }
        }
    };

    /**
     * The submit button records the user's consent. If the request has already finished this
     * completes the flow; otherwise completion waits for FLAG_DONE.
     */
    public View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            raiseFlag(FLAG_LOGIN);
        }
    };

    public OnUiHeaderClickListener headerClickListener = new OnUiHeaderClickListener() {
        @Override
        public void onHeaderClick(Position position) {
            if (position == Position.left) {
                timeoutHandler.removeMessages(MSG_TIMEOUT);
                authToken.setErrorCode(AuthToken.ERR_CODE_USER_CANCEL);
                finishAuthor(false);
            }
        }
    };

    /**
     * Flags only accumulate. For example, FLAG_DONE (0x2) and then FLAG_LOGIN (0x1) give 0x3,
     * which equals FLAG_ALL and finishes with success; the order does not matter.
     */
    private void raiseFlag(int flagValue) {
        stateFlags |= flagValue;
        if ((stateFlags & FLAG_ALL) == FLAG_ALL) {
            finishAuthor(true);
        }
    }

    private void loadAppInfo() {
        // Without package or application info the caller cannot be shown, so the flow fails with
        // an invalid-app error instead.
        PackageInfo packageInfo = Util.getPackageInfoByPackageName(this, packageName);
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            String userIcon = Account.getInstance().getUserAvatar();
            Bitmap avatar = VolleyLoader.getInstance().get(PATH.getUsrHeadPicPath(userIcon), 48, 48);
            Drawable icon = null;
            // Failures to look up the icon or label are swallowed. The icon then stays unset and
            // the view keeps its default content.
            try {
                icon = packageInfo.applicationInfo.loadIcon(getPackageManager());
                appNameText.setText(packageInfo.applicationInfo.loadLabel(getPackageManager()));
            } catch (Exception e) {
            }
            ireaderIcon.setImageResource(R.mipmap.icon);
            nickText.setText(Account.getInstance().getNickname());
            if (avatar != null) {
                avatarView.setImageBitmap(avatar);
            }
            if (icon != null) {
                appIcon.setImageDrawable(icon);
            }
            submitButton.setOnClickListener(retryClickListener);
            ready = true;
            // ready is set before the request starts, so a failure callback can take the
            // retry-through-login path.
            requestAuthCode(appId, packageName, packageSign, authFlag);
        } else {
            authToken.setErrorCode(AuthToken.ERR_CODE_APP_INVAILD);
            finishAuthor(false);
        }
    }

    public static final String TING_READER_PACKAGE = "com.example.tingreader";
    public static final String EMPTY = "";

    private void requestAuthCode(final String appid, final String packageName, final String packageSign, int flag) {
        // With the low bit set, the requester reports through authCallback. Otherwise a background
        // thread fetches an auth code and raises FLAG_DONE itself, without going through the
        // callback.
        if ((flag & 1) == 1) {
            AuthTokenRequester authTokenRequester = new AuthTokenRequester();
            authTokenRequester.requestAuthToken(appid, packageName, packageSign, authCallback);
        } else if ((flag & 0) == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AuthCodeFetcher authCodeFetcher = new AuthCodeFetcher();
                    String authCode = authCodeFetcher.fetchAuthCode(appid, packageName, packageSign);
                    // The fetched code and the current user name go into the shared authToken,
                    // which finishAuthor caches on success.
                    authToken.setAuthCode(authCode);
                    authToken.setUserName(Account.getInstance().getUserName());
                    raiseFlag(FLAG_DONE);
                }
            }, "authCode").start();
        }
    }

    private void finishAuthor(boolean result) {
        // The result is stored and the waiter notified under the same lock, so a thread woken in
        // AccountService reads the value just set. The token is cached by app id only on success.
        synchronized (AccountService.authLock) {
            AccountService.authSuccess = result;
            AccountService.authLock.notify();
            if (result && authToken != null) {
                AccountService.tokenCache.put(appId, authToken);
            }
        }
        finish();
    }

    public AuthCallback authCallback = new AuthCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(boolean res, int state, AuthToken token, String msg) {
            // On success the delivered token replaces the local one, and finishAuthor then caches
            // it.
            if (res) {
                authToken = token;
                raiseFlag(FLAG_DONE);
            } else {
                // With the views ready and a network connection, a failure carrying
                // ERROR_CODE_RETRY sends the user through login again, and onActivityResult then
                // reruns loadAppInfo. Any other failure just marks the request done.
                if (!res && ready && DeviceInfor.NET_TYPE_NONE != Device.getNetType()) {
                    if (token != null && authToken != null) {
                        authToken.setErrorCode(token.getErrorCode());
                    }
                    if (token != null && token.getErrorCode() == ERROR_CODE_RETRY) {
                        startLogin();
                    } else {
                        raiseFlag(FLAG_DONE);
                    }
                } else {
                    // Without a network, or before the views are ready, no retry is tried: the
                    // error code is copied and the request counts as done.
                    if (token != null && authToken != null) {
                        authToken.setErrorCode(token.getErrorCode());
                    }
                    raiseFlag(FLAG_DONE);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are reset before the intent is read, so a missing extra leaves them null. A
        // missing auth flag extra defaults to FLAG_LOGIN.
        authFlag = FLAG_NONE;
        appId = null;
        packageSign = null;
        packageName = null;
        authToken = new AuthToken();
        Intent intent = getIntent();
        boolean showLogin = true;
        if (intent != null) {
            appId = intent.getStringExtra(EXTRA_APP_ID);
            packageSign = intent.getStringExtra(EXTRA_PACKAGE_SIGN);
            packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            showLogin = intent.getBooleanExtra(EXTRA_SHOW_LOGIN, true);
            authFlag = intent.getIntExtra(EXTRA_AUTH_FLAG, FLAG_LOGIN);
        }
        setContentView(R.layout.account_author);
        appIcon = findViewById(R.id.icon_app);
        avatarView = findViewById(R.id.icon_avatar);
        ireaderIcon = findViewById(R.id.icon_ireader);
        appNameText = findViewById(R.id.tex_author_app_name);
        nickText = findViewById(R.id.tex_account_nick);
        submitButton = findViewById(R.id.btn_author_submit);
        // All three identifiers are required. An empty one fails the flow at once, before the
        // timeout message is scheduled.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(packageSign)) {
            authToken.setErrorCode(AuthToken.ERR_CODE_APP_INVAILD);
            finishAuthor(false);
            return;
        }
        // Schedules the FLAG_TIMEOUT message after TIMEOUT_MS (3000 ms). The cancel paths remove
        // it.
        timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MS);
        if (Account.getInstance().hasAccount() && Account.getInstance().isLoggedIn()) {
            loadAppInfo();
        } else {
            // When the caller asked not to show login, having no signed-in account is a failure
            // rather than a prompt.
            if (!showLogin) {
                authToken.setErrorCode(AuthToken.ERR_CODE_NO_ACCOUNT);
                finishAuthor(false);
            } else {
                startLogin();
            }
        }
    }

    private void startLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_LAUNCHER_BY, LauncherByType.OpenAuthor);
        startActivityForResult(intent, 28672);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 28672) {
            // A successful login continues to loadAppInfo. Any other result code fails with a
            // login error.
            if (resultCode == RESULT_OK) {
                loadAppInfo();
            } else {
                authToken.setErrorCode(AuthToken.ERR_CODE_LOGIN_FAIL);
                finishAuthor(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(MSG_TIMEOUT);
        }
        if (authToken != null) {
            authToken.setErrorCode(AuthToken.ERR_CODE_USER_CANCEL);
        }
        finishAuthor(false);
        // finishAuthor has already called finish, so the base back handling is wrapped and an
        // IllegalStateException is only logged.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            LOG.e(e);
        }
    }

    @Override
    public void onNavigationClick(View view) {
        timeoutHandler.removeMessages(MSG_TIMEOUT);
        authToken.setErrorCode(AuthToken.ERR_CODE_USER_CANCEL);
        finishAuthor(false);
    }

    public static final int MSG_TIMEOUT = 0x30000;
    public static final int TIMEOUT_MS = 3 * 1000;
    public static final int ERROR_CODE_RETRY = 6;

    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_PACKAGE_SIGN = "packageSign";
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_SHOW_LOGIN = "showLogin";
    public static final String EXTRA_AUTH_FLAG = "authFlag";

}
