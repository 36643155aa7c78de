/*
 * Popup telling the reader how many minutes of in-text ads are now waived, with a button to extend
 * the time by watching a video. It builds its own content view, fills it in bindBundle from the
 * bundle and from AdUtil's ad-free time info, and hands clicks to the base class's onClick. When
 * it is shown, it stores the current time under the key that ExemptAdDialogManager checks, which
 * stops the manager from choosing it again. It reports pop and click analytics, and a close is
 * counted when no button was tapped.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

public class NoPageAdDialog extends AbstractExemptAdDialog {

    private NoPageContentView contentView;
    /**
     * Reset on each show and set by trackClick. onDismissed reads it to report a close only when
     * no button was tapped.
     */
    private boolean clicked;

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if (contentView != null) {
            contentView = null;
        }
    }

    public void trackClickWindow(String content) {
        // JSON or tracking exceptions are swallowed, so analytics failures do not affect the
        // dialog.
        try {
            JSONObject obj = new JSONObject();
            obj.put("page", "阅读器");
            obj.put("position", "提示到账时长弹窗");
            obj.put("from_page", "阅读器");
            obj.put("from_page_type", "read");
            obj.put("window_name", "提示到账时长弹窗");
            obj.put("content", content);
            MineRely.sensorsTrackNoReplace("click_window", obj);
        } catch (Exception ignored) {
        }
    }

    public void trackPopWindow(String position) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("page", "阅读器");
            obj.put("position", position);
            obj.put("from_page", "阅读器");
            obj.put("from_page_type", "read");
            obj.put("window_name", position);
            MineRely.sensorsTrackNoReplace("pop_window", obj);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onShown() {
        super.onShown();
        trackPopWindow("提示到账时长弹窗");
        clicked = false;
        // Writing a positive time here makes the manager's no-page condition false on later
        // SHOW_OR_UPDATE commands.
        SPHelper.getInstance().setLong(
                "sp_key_no_page_ad_continue_watch_video",
                PluginRely.getServerTimeOrPhoneTime());
    }

    @Override
    void trackClick(View v, String content) {
        // The content argument is ignored. The label comes from which button was hit, and any
        // other view gives an empty string.
        trackClickWindow(isCloseButton(v) ? "关闭"
                : isActionButton(v) ? "续时长" : "");
        clicked = true;
    }

    @Override
    public View createContentView2() {
        if (PluginRely.getCurrActivity() != null) {
            if (contentView == null) {
                contentView = new NoPageContentView(PluginRely.getCurrActivity()) {
                    @Override
                    protected void dispatchDraw(Canvas canvas) {
                        super.dispatchDraw(canvas);
                        if (PluginRely.getEnableNight()) {
                            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
                        }
                    }
                };
            }
            return contentView;
        }
        return null;
    }

    @Override
    String getActionText() {
        return null;
    }

    @Override
    void setButtonText(String actionText) {
        // do nothing
    }

    @Override
    void updateTimeText(long currentTime, String userFriendlyTimeString) {
        // do nothing
    }

    @Override
    void bindBundle(Bundle bundle) {
        if (contentView == null) {
            return;
        }
        // Defaults to 0 when the key is absent.
        extraRewardType = bundle.getInt("param_extral_no_ad_reward_type", 0);
        Bundle timeInfo = AdUtil.getNoAdTimeInfo();
        // 根据传过来的文案展示
        String btnTxt =  bundle.getString("param_extal_no_ad_reward_btntxt","");
        if(!TextUtils.isEmpty(btnTxt) && contentView.continueButton != null){
            contentView.continueButton.setText(btnTxt);
        }
        if (timeInfo != null) {
            long noAdTime = timeInfo.getLong("param_no_ad_time_page", 0L);
            // Converts milliseconds to whole minutes, rounding down. For example, 150000 ms gives
            // 2, and anything under 60000 ms, including zero or negative values, gives 0, which is
            // then shown as 1.
            int leftTime = (int) (noAdTime / 60 / 1000);
            if (leftTime <= 0) {
                leftTime = 1;
            }
            contentView.contentText.setText("现在起免" + leftTime + "分钟文中广告");
        } else {
            // INVISIBLE hides the text but keeps its space, so the layout does not shift.
            contentView.contentText.setVisibility(View.INVISIBLE);
        }

        // Listeners are attached only when a view exists. The early return above leaves the
        // buttons without them.
        contentView.continueButton.setOnClickListener(this);
        contentView.closeButton.setOnClickListener(this);
    }

    @Override
    String getVipButtonText() {
        return null;
    }

    @Override
    public void onDismissed() {
        // A dismissal with no button tap is reported as a close.
        if (!clicked) {
            trackClickWindow("点击弹窗关闭按钮");
        }
    }

    @Override
    public void onVideoDismissed(boolean complete) {
        // Only a fully watched video sends the message.
        if (complete) {
            AdUtil.sendNoPopTipWindowMsg();
        }
    }

    @Override
    boolean isCloseButton(View view) {
        return contentView != null && view == contentView.closeButton;
    }

    @Override
    boolean isActionButton(View view) {
        return contentView != null && view == contentView.continueButton;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // With no view, the base handling is skipped and the tap is only tracked.
        if (contentView == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        super.onClick(v);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected String getAdPosition() {
        return "VIDEOScPageTextLinkmore";
    }

    @Override
    protected String getVideoPosition() {
        return "VIDEOScPageTextLinkmore";
    }

    @Override
    public int getAnimationId() {
        return R.style.animation_default_dialog_center;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    boolean isContentClick(View view) {
        return false;
    }

    @Override
    protected Drawable createBackground() {
        return null;
    }
}
