package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.account.LoginType;

/**
 * The login screen's first page: the login tips, a WeChat login button, a "log in by phone" and a
 * "log in by password" link, each asking the PlatformLoginCallback to log in that way, and the
 * privacy checkbox.
 */
public class LoginViewDefaultWX extends LoginPage {

    private TextView tipView;
    private TextView subTipView;
    private PlatformLoginCallback platformLoginCallback;

    public LoginViewDefaultWX(Context context) {
        this(context, null);
    }

    public LoginViewDefaultWX(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.login_view_default_wx, R.id.login_wx_privacy);
        tipView = findViewById(R.id.login_wx_tip);
        subTipView = findViewById(R.id.login_wx_sub_tip);
        findViewById(R.id.login_wx_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (platformLoginCallback != null) {
                    platformLoginCallback.onPlatformLogin(LoginType.ThirdPlatformWeixin);
                }
            }
        });
        findViewById(R.id.login_wx_phone).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (platformLoginCallback != null) {
                    platformLoginCallback.onPlatformLogin(LoginType.Phone);
                }
            }
        });
        findViewById(R.id.login_wx_password).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (platformLoginCallback != null) {
                    platformLoginCallback.onPlatformLogin(LoginType.TorbedorId);
                }
            }
        });
    }

    public void setPlatformLoginCallback(PlatformLoginCallback callback) {
        platformLoginCallback = callback;
    }

    public void setLoginTips(String tip, String subTip) {
        tipView.setText(tip);
        subTipView.setText(subTip);
    }

    /** Room above the page (the status bar's height when the screen draws under it). */
    public void setTopPadding(int top) {
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }
}
