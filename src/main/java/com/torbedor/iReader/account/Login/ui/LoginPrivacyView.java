/*
 * A frame view that inflates the privacy-consent row and reports through its checkbox whether the
 * user agreed. Tapping the row toggles the checkbox and notifies the optional PrivacyListener.
 * Tapping either underlined link hides the soft keyboard and opens an agreement page chosen by the
 * device channel id. Callers read isAgreed, can set the box directly, or switch to plain ask text
 * with the box hidden.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;

import privacy.PrivacyListener;

import q4.BookReaderLauncher;

public class LoginPrivacyView extends FrameLayout {
    public TextView askText;
    public CheckBox agreeCheckBox;
    public InputMethodManager inputMethodManager;
    public PrivacyListener privacyListener;

    /**
     * Every constructor ends in the three-argument one, so initView runs exactly once per
     * instance.
     */
    public LoginPrivacyView(@NonNull Context context) {
        this(context, null);
    }

    public LoginPrivacyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginPrivacyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The layout is inflated without a parent and then added, so it sits as a single child of
        // this frame.
        View rootView = LayoutInflater.from(context).inflate(R.layout.login_privacy_layout, null);
        this.addView(rootView);
        askText = rootView.findViewById(R.id.tv_ask_agree);
        agreeCheckBox = rootView.findViewById(R.id.agreeToPrivacyAgreement);
        // Context.getDrawable(int) requires API 21 or later.
        agreeCheckBox.setBackground(context.getDrawable(R.drawable.switch_login_agree_selector));
        TextView useAgreement = rootView.findViewById(R.id.useAgreement);
        // setFlags replaces the paint's flags with the underline flag alone, which is why
        // anti-aliasing is switched back on afterwards.
        useAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        useAgreement.getPaint().setAntiAlias(true);
        TextView privacyPolicy = rootView.findViewById(R.id.privacyPolicy);
        privacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicy.getPaint().setAntiAlias(true);
        // Looked up on this view after addView, so it finds the inflated child.
        LinearLayout privacyContent = findViewById(R.id.privacy_policy_content);
        privacyContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told after the state flips, so it reads the new value through
                // isAgreed.
                boolean checked = agreeCheckBox.isChecked();
                agreeCheckBox.setChecked(!checked);
                if(privacyListener != null) {
                    privacyListener.onCheckedChange();
                }
            }
        });
        useAgreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The channel id decides which agreement page opens.
                if ("321009".equals(Device.getChannelId())) {
                    BookReaderLauncher.openUrl("https://docs.example/fe3/book/other/statement/agreement_mjb.html");
                } else {
                    BookReaderLauncher.openUrl(URL.URL_BASE_PHP + "/fe3/book/other/statement/agreement_jb.html");
                }
            }
        });
        privacyPolicy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if ("321009".equals(Device.getChannelId())) {
                    BookReaderLauncher.openUrl("https://docs.example/fe3/book/other/statement/privacyagreement_mjb.html");
                } else {
                    BookReaderLauncher.openUrl("http://agreement.example/agreement-service/formal/jiben/4060c930.html");
                }
            }
        });
    }

    public boolean isAgreed() {
        return agreeCheckBox.isChecked();
    }

    public void hideKeyboard() {
        // The input method manager is fetched on first use and kept for later calls.
        if (null == inputMethodManager) {
            inputMethodManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // 隐藏软键盘
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }
    }

    /**
     * With the checkbox hidden, isAgreed still returns its current state, and the user can still
     * toggle it by tapping the row.
     */
    public void setAskText() {
        askText.setText(R.string.ask_read_agreement);
        agreeCheckBox.setVisibility(GONE);
    }

    public void setPrivacyListener(PrivacyListener privacyListener) {
        this.privacyListener = privacyListener;
    }

    public void setChecked(boolean isChecked) {
        agreeCheckBox.setChecked(isChecked);
    }
}
