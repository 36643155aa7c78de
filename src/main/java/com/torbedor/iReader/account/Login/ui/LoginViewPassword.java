package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.vellelor.cata.zyts.R;

/**
 * The password login page; the screen fills its phone field (e.g. with the number a
 * find-password page handed back).
 */
public class LoginViewPassword extends LinearLayout {

    private EditText phoneEdit;

    public LoginViewPassword(Context context) {
        this(context, null);
    }

    public LoginViewPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.login_view_password, this, true);
        phoneEdit = findViewById(R.id.login_password_phone);
    }

    public void setPhone(String phone) {
        phoneEdit.setText(phone);
    }
}
