package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.ui.presenter.LoginPresenter;

/**
 * The password login page: account (user name or phone) and password, handed to the
 * LoginCallback as a TorbedorId login; the screen fills its account field (e.g. with the number a
 * find-password page handed back).
 */
public class LoginViewPassword extends LinearLayout implements LoginView {

    private EditText phoneEdit;
    private EditText passwordEdit;
    private CheckBox privacyBox;
    private LoginPresenter presenter;
    private LoginCallback loginCallback;

    public LoginViewPassword(Context context) {
        this(context, null);
    }

    public LoginViewPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.login_view_password, this, true);
        phoneEdit = findViewById(R.id.login_password_phone);
        passwordEdit = findViewById(R.id.login_password_pwd);
        privacyBox = findViewById(R.id.login_password_privacy);
        findViewById(R.id.login_password_submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginCallback != null) {
                    loginCallback.onLogin(LoginType.TorbedorId, phoneEdit.getText().toString().trim(),
                            passwordEdit.getText().toString());
                }
            }
        });
        privacyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (presenter != null) {
                    presenter.setPrivacyChecked(isChecked);
                }
            }
        });
    }

    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    public void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public void setPhone(String phone) {
        phoneEdit.setText(phone);
    }

    @Override
    public void onSelected(boolean selected) {
    }

    @Override
    public void refresh() {
        if (presenter != null) {
            privacyBox.setChecked(presenter.isPrivacyChecked());
        }
    }

    @Override
    public void setPrivacyChecked(boolean checked) {
        privacyBox.setChecked(checked);
    }
}
