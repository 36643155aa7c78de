package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.torbedor.iReader.ui.presenter.LoginPresenter;

/**
 * A page of the login screen's pager (the first page, the code page, the password page): its
 * layout, and its privacy checkbox, which tells the presenter and shows what the presenter holds.
 */
public abstract class LoginPage extends LinearLayout implements LoginView {

    protected LoginPresenter presenter;
    private CheckBox privacyBox;

    LoginPage(Context context, AttributeSet attrs, int layout, int privacyId) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(layout, this, true);
        privacyBox = findViewById(privacyId);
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
