/*
 * Builds a dialog body with a title, a content line and two button slots from an inflated layout,
 * then reshapes it through public show methods that each reset padding, text and visibility. Each
 * show method tags the visible buttons with an integer, and onClick forwards the clicked button's
 * tag to the listener given by setListener. The listener decides by tag alone: 1 for wechatButton
 * in the options view, 2 for the alipay or custom option, 3 for the single confirm button.
 */
package com.torbedor.iReader.read.withdrawal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.tools.Util;

public class WithdrawCashLayout extends NightShadowLinearLayout implements View.OnClickListener {

    private TextView wechatButton, alipayButton;
    private TextView titleText, contentText;
    private WithdrawActionListener listener;

    public WithdrawCashLayout(Context context) {
        this(context, null);
    }

    public WithdrawCashLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WithdrawCashLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.bg_dialog_layout_corners_white);
        inflate(context, R.layout.withdraw_content_layout, this);
        titleText = findViewById(R.id.Id_withdraw_title);
        contentText = findViewById(R.id.Id_withdraw_content);
        wechatButton = findViewById(R.id.Id_withdraw_model_1);
        alipayButton = findViewById(R.id.Id_withdraw_model_2);
        wechatButton.setOnClickListener(this);
        alipayButton.setOnClickListener(this);
    }

    /**
     * Tag 2 travels with the label, so whichever slot it lands in reports the same choice.
     */
    private void setAlipayButton(TextView button) {
        button.setVisibility(VISIBLE);
        button.setTag(2);
        button.setText("\u652f\u4ed8\u5b9d\u63d0\u73b0");
    }

    /**
     * Reuses the wechatButton slot as a lone confirm button with tag 3; the second slot is hidden
     * so only one choice remains.
     */
    private void setSingleButton() {
        alipayButton.setVisibility(GONE);
        wechatButton.setVisibility(VISIBLE);
        wechatButton.setTag(3);
        wechatButton.setText("\u786e\u5b9a");
    }

    public void showAlipayContent(String title, String buttonText) {
        // The 24dp left and right padding set here stays after later show methods, since those
        // keep the current horizontal padding.
        this.setPadding(Util.dipToPixel2(24), Util.dipToPixel2(28), Util.dipToPixel2(24), this.getPaddingBottom());
        this.contentText.setVisibility(GONE);
        this.titleText.setText(title);
        this.titleText.setVisibility(VISIBLE);
        alipayButton.setVisibility(GONE);
        wechatButton.setVisibility(GONE);
        // Both slots were hidden first, so the custom option appears alone in the first slot with
        // tag 2.
        this.showCustomOption(buttonText);
    }

    public void showWithdrawOptions(String title, boolean showWechat, boolean showAlipay) {
        this.setPadding(this.getPaddingLeft(), Util.dipToPixel2(36), this.getPaddingRight(), this.getPaddingBottom());
        titleText.setText(title);
        contentText.setVisibility(GONE);
        // Both slots are hidden before the flags are read, so with both flags false no button is
        // shown.
        alipayButton.setVisibility(GONE);
        wechatButton.setVisibility(GONE);
        if (showWechat) {
            wechatButton.setVisibility(VISIBLE);
            wechatButton.setTag(1);
            wechatButton.setText("\u5fae\u4fe1\u63d0\u73b0");
        }
        if (showAlipay) {
            // Alipay takes the second slot when WeChat is shown, otherwise the first one
            if (showWechat) {
                setAlipayButton(alipayButton);
            } else {
                setAlipayButton(wechatButton);
            }
        }
    }

    public void showNoRewardMessage() {
        this.setPadding(this.getPaddingLeft(), Util.dipToPixel2(36), this.getPaddingRight(), this.getPaddingBottom());
        titleText.setText("\u5f53\u524d\u767b\u5f55\u7528\u6237\n\u6ca1\u6709\u672c\u6b21\u73b0\u91d1\u5956\u52b1\u54e6");
        contentText.setVisibility(GONE);
        setSingleButton();
    }

    /**
     * Keeps whatever title the previous show call set; only the content line and the button
     * change.
     */
    public void showContentWithConfirm(String content) {
        this.setPadding(this.getPaddingLeft(), Util.dipToPixel2(23), this.getPaddingRight(), this.getPaddingBottom());
        this.contentText.setVisibility(VISIBLE);
        contentText.setText(content);
        setSingleButton();
    }

    public void setListener(WithdrawActionListener l) {
        this.listener = l;
    }

    public void showCustomOption(String content) {
        wechatButton.setVisibility(VISIBLE);
        wechatButton.setTag(2);
        wechatButton.setText(content);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (listener != null) {
            // Casts the tag to int, so the clicked button must carry an integer tag set by one of
            // the show methods. Tracking runs after the listener, and also runs when no listener
            // is set.
            listener.onOptionSelected((int) v.getTag());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
