package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.ui.fragment.LoginFragment;

/**
 * The phone + SMS code page: "get code" asks the PcodeInputCallback to send a code to the phone,
 * the submit button hands phone and code to the LoginCallback.
 */
public class LoginViewPcode extends LoginPage {

    /** Kinds of code asked for through PcodeInputCallback. */
    public static final int PCODE_LOGIN = 0;
    public static final int PCODE_CHANGE_PWD = 1;

    private TextView titleView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView sendButton;
    private TextView tipView;
    private TextView submitButton;

    private LoginCallback loginCallback;
    private PcodeInputCallback pcodeInputCallback;
    private LoginFragment fragment;
    private LoginType loginType = LoginType.Phone;
    private int pcodeType = PCODE_LOGIN;

    public LoginViewPcode(Context context) {
        this(context, null);
    }

    public LoginViewPcode(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.login_view_pcode, R.id.login_pcode_privacy);
        titleView = findViewById(R.id.login_pcode_title);
        phoneEdit = findViewById(R.id.login_pcode_phone);
        codeEdit = findViewById(R.id.login_pcode_code);
        sendButton = findViewById(R.id.login_pcode_send);
        tipView = findViewById(R.id.login_pcode_tip);
        submitButton = findViewById(R.id.login_pcode_submit);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pcodeInputCallback != null && !TextUtils.isEmpty(getPhone())) {
                    pcodeInputCallback.onPcodeRequest(getPhone(), pcodeType);
                }
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });
    }

    public void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public void setPcodeInputCallback(PcodeInputCallback callback) {
        pcodeInputCallback = callback;
    }

    public void setFragment(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public String getPhone() {
        return phoneEdit.getText().toString().trim();
    }

    public void setPhone(String phone) {
        phoneEdit.setText(phone);
    }

    public void setPhoneEditable(boolean editable) {
        phoneEdit.setEnabled(editable);
    }

    /** The phone to be verified: filled in, locked, and the submit verifies instead of logging in. */
    public void setVerifyPhone(String phone) {
        setPhone(phone);
        setPhoneEditable(false);
        loginType = LoginType.NeedVerify;
    }

    /** What the submit does with phone and code (e.g. BundPhone: bind the phone to the account). */
    public void setLoginType(LoginType type) {
        loginType = type;
    }

    /** The page asks a code to change the password with. */
    public void setChangePwdMode() {
        loginType = LoginType.ChangePwd;
        pcodeType = PCODE_CHANGE_PWD;
    }

    public void setButtonText(String text) {
        submitButton.setText(text);
    }

    /** 0 clears the code field, any other index the phone field too. */
    public void clearInput(int index) {
        codeEdit.setText("");
        if (index != 0) {
            phoneEdit.setText("");
        }
    }

    /**
     * title shows or hides the page title; resend turns "get code" into "get again" (a code was
     * sent); a non-empty tip is shown under the code field.
     */
    public void setPcodeState(boolean title, boolean resend, String tip) {
        titleView.setVisibility(title ? VISIBLE : GONE);
        sendButton.setText(resend ? R.string.login_pcode_resend : R.string.login_pcode_send);
        tipView.setText(tip);
        tipView.setVisibility(TextUtils.isEmpty(tip) ? GONE : VISIBLE);
    }

    /** Hands the typed phone and code to the LoginCallback. */
    public void submitLogin() {
        if (loginCallback != null) {
            loginCallback.onLogin(loginType, getPhone(), codeEdit.getText().toString().trim());
        }
    }

    /** Back to a fresh page: no code typed, no tip, "get code". */
    public void resetView() {
        clearInput(0);
        setPcodeState(true, false, "");
    }

    /** The page left the screen: the keyboard goes with it. */
    public void onHide() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        clearFocus();
    }

    public void release() {
        loginCallback = null;
        pcodeInputCallback = null;
        fragment = null;
    }

    @Override
    public void onSelected(boolean selected) {
        if (selected && fragment != null) {
            fragment.fillPcodeFromClipboard();
        }
    }
}
