package login;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.account.QuickLoginBean;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.ActionManager;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;

import account.auth.AccountLoginer;

/**
 * The one-click (carrier number) sign-in of the login screen: asks the one-click SDK for a token,
 * hands each answer to the screen's listener, and signs in with the token the screen passes back.
 */
public class QuickLoginManager {

    public interface QuickLoginListener {
        void cancel();

        void onResult(QuickLoginBean bean);

        void onOtherLogin();
    }

    /** How long the SDK may take for a token (ms). */
    private static final int TOKEN_TIMEOUT = 5000;

    private static final QuickLoginManager INSTANCE = new QuickLoginManager();

    private LauncherByType launcherBy = LauncherByType.Unknow;
    private Activity activity;
    private QuickLoginListener listener;
    private UMVerifyHelper helper;

    public static QuickLoginManager getInstance() {
        return INSTANCE;
    }

    public void setLauncherBy(LauncherByType launcherBy) {
        this.launcherBy = launcherBy;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void requestLogin(QuickLoginListener listener) {
        this.listener = listener;
        helper = UMVerifyHelper.getInstance(activity, new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                deliver(ret);
            }

            @Override
            public void onTokenFailed(String ret) {
                deliver(ret);
            }
        });
        helper.getLoginToken(activity, TOKEN_TIMEOUT);
    }

    private void deliver(String ret) {
        QuickLoginListener l = listener;
        if (l == null) {
            return;
        }
        QuickLoginBean bean = null;
        try {
            UMTokenRet tokenRet = UMTokenRet.fromJson(ret);
            bean = new QuickLoginBean(tokenRet.getCode(), tokenRet.getToken());
        } catch (Exception e) {
            // an answer that can't be read counts as none
        }
        l.onResult(bean);
    }

    /**
     * Signs in with the one-click token; the login screen learns the outcome from the login-finish
     * broadcast.
     */
    public void loginWithToken(String token) {
        AccountLoginer loginer = new AccountLoginer();
        loginer.setFastLogin(true, "");
        loginer.setListener((success, response, errno, errMsg, psid, isNewPhone, isMerged) -> {
            dismiss();
            Intent intent = new Intent(LoginBroadReceiver.ACTION_LOGIN_FINISH);
            intent.putExtra(LoginBroadReceiver.EXTRA_LOGIN_SUCCESS, success);
            intent.putExtra(LoginBroadReceiver.EXTRA_NEED_FINISH_ANIMATION, true);
            ActionManager.sendBroadcast(intent);
        });
        loginer.login(LoginType.Phone, token, APP.getPackageName(), null);
    }

    /** Closes the one-click page. */
    public void dismiss() {
        if (helper != null) {
            helper.quitLoginPage();
        }
    }

    /** Ends the one-click sign-in: the page closes and later answers reach no one. */
    public void close() {
        dismiss();
        listener = null;
        activity = null;
    }
}
