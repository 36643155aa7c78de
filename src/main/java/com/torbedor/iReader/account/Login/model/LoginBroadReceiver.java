/*
 * Turns a login-finished broadcast into a call on a FinishListener. onReceive reads two boolean
 * extras from the intent and picks which listener method to call, passing the success flag
 * through. The listener is given at construction and may be null, in which case incoming intents
 * are ignored.
 */
package com.torbedor.iReader.account.Login.model;

import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.idea.ActionObservable;

public class LoginBroadReceiver extends ActionObservable.ActionReceiver {

    // 登录完成
    public static final String ACTION_LOGIN_FINISH = "MSG_NOTIFIY_LOGIN_FINISH";
    // 修改密码成功
    public static final String ACTION_CHANGE_PWD_SUCCESS = "MSG_NOTIFIY_CHANGE_PWD_SUCCESSS";
    // 登录是否成功
    public static final String EXTRA_LOGIN_SUCCESS = "loginSuccess";
    // 是否需要动画
    public static final String EXTRA_NEED_FINISH_ANIMATION = "needFinishAnimation";

    public FinishListener listener;

    public interface FinishListener {

        /**
         * 是否需要有页面关闭动画
         *
         * @param loginSuccess 登录状态
         */
        void onFinishWithAnimation(boolean loginSuccess);

        void onFinishWithoutAnimation(boolean loginSuccess);
    }

    public LoginBroadReceiver(FinishListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            // Both extras default to false when absent, so an intent carrying neither reports a
            // failed login with no animation.
            boolean loginSuccess = intent.getBooleanExtra(EXTRA_LOGIN_SUCCESS, false);
            boolean needFinishAnimation = intent.getBooleanExtra(EXTRA_NEED_FINISH_ANIMATION, false);
            if (needFinishAnimation){
                listener.onFinishWithAnimation(loginSuccess);
            }else {
                listener.onFinishWithoutAnimation(loginSuccess);
            }
        }
    }
}
