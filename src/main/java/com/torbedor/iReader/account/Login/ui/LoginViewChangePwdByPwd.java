/*
 * Form for changing the password by entering the old one and a new one. initView, which both
 * constructors run, inflates account_changepwd_bypwd, caps the inputs at 20 and 16 characters, and
 * wires up one shared text watcher, one focus listener and the submit click handler. After each
 * edit in either field, the watcher re-runs isInputValid and enables the submit button only when
 * it passes. Pressing the button, or calling submit, hands both passwords, taken through
 * getTextWithoutSpaces, to the PasswordCallback set with setChangeListener. Nothing is sent if no
 * callback is set.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.view.DeleteEditText;

public class LoginViewChangePwdByPwd extends LinearLayout {
    private DeleteEditText oldPwdInput;
    private DeleteEditText newPwdInput;

    private Button submitButton;

    /**
     * Both inputs share this watcher, so editing either field re-checks the whole form, not just
     * the field that changed.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isInputValid()) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    };

    /**
     * Acts only on clicks from submitButton and only when a callback is set. The click is recorded
     * for analytics in either case.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v.equals(submitButton) && changeListener != null) {
                changeListener.onChangePassword(oldPwdInput.getTextWithoutSpaces().toString(), newPwdInput.getTextWithoutSpaces().toString());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Selects the input's parent container while the input is enabled and focused, and deselects
     * it otherwise. The cast requires each input's direct parent to be a ViewGroup.
     */
    private View.OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ((ViewGroup) v.getParent()).setSelected(v.isEnabled() && hasFocus);
        }
    };

    private PasswordCallback changeListener;

    public LoginViewChangePwdByPwd(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.account_changepwd_bypwd, this);
        oldPwdInput = (DeleteEditText) findViewById(R.id.account_block_password_change_oldpwd);
        // The old password may be up to 20 characters, while the new one is capped lower at 16.
        oldPwdInput.setMaxLength(20);
        oldPwdInput.setHint("输入原密码");
        newPwdInput = (DeleteEditText) findViewById(R.id.account_block_password_change_newpwd);
        newPwdInput.setMaxLength(16);
        newPwdInput.setHint("输入新密码");
        submitButton = (Button) findViewById(R.id.account_block_password_change_submit);

        newPwdInput.addTextWatcher(textWatcher);
        oldPwdInput.addTextWatcher(textWatcher);
        submitButton.setOnClickListener(submitClickListener);
        oldPwdInput.setOnFocusChangeListener(focusChangeListener);
        newPwdInput.setOnFocusChangeListener(focusChangeListener);
        // The submit background is taken from ThemeManager, so it follows the current theme.
        submitButton.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.login_submit_selector));
    }

    /**
     * Valid when the old password is non-empty and the new one has at least 8 characters as
     * returned by getTextWithoutSpaces. For example, a 7-character new password keeps the button
     * disabled, and 8 characters enable it.
     */
    private boolean isInputValid() {
        String oldPwd = oldPwdInput.getTextWithoutSpaces().toString();
        String newPwd = newPwdInput.getTextWithoutSpaces().toString();
        if (TextUtils.isEmpty(newPwd) || newPwd.length() < 8
                || TextUtils.isEmpty(oldPwd)) {
            return false;
        }
        return true;
    }

    /**
     * 提交修改
     */
    public void submit() {
        // Makes the same hand-off as the submit button but skips isInputValid, so the fields are
        // sent whether or not the form passes the check.
        if (changeListener != null) {
            changeListener.onChangePassword(oldPwdInput.getTextWithoutSpaces().toString(),
                    newPwdInput.getTextWithoutSpaces().toString());
        }
    }

    public void setChangeListener(PasswordCallback listener) {
        this.changeListener = listener;
    }

    /**
     * The constructor used when inflating from XML; it builds the same form as the one-argument
     * constructor.
     */
    public LoginViewChangePwdByPwd(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
}
