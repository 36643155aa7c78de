package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.account.LoginType;

/**
 * The password login page: account (user name or phone) and password, handed to the
 * LoginCallback as a TorbedorId login; the screen fills its account field (e.g. with the number a
 * find-password page handed back).
 */
public class LoginViewPassword extends LoginPage {

    private EditText phoneEdit;
    private EditText passwordEdit;
    private LoginCallback loginCallback;

    public LoginViewPassword(Context context) {
        this(context, null);
    }

    public LoginViewPassword(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.login_view_password, R.id.login_password_privacy);
        phoneEdit = findViewById(R.id.login_password_phone);
        passwordEdit = findViewById(R.id.login_password_pwd);
        findViewById(R.id.login_password_submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginCallback != null) {
                    loginCallback.onLogin(LoginType.TorbedorId, phoneEdit.getText().toString().trim(),
                            passwordEdit.getText().toString());
                }
            }
        });
    }

    public void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public void setPhone(String phone) {
        phoneEdit.setText(phone);
    }
}
