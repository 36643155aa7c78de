/*
 * Popup offering one more reward video after a reward, either coins or chapter unlocks.
 * createContentView lazily builds the view and setupContent binds the reward type, the texts and
 * the caller's callback into it. Tapping the action area loads a rewarded video ad, and when that
 * video closes the rewarded flag and ecpm go back through the stored callback before the dialog is
 * dismissed. Dismissing drops the view, so setupContent and onClick do nothing until
 * createContentView runs again.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.ad.video.VideoAdConfig;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

public class ExtraRewardVideoDialog extends AbstractPopupDialog implements View.OnClickListener {

    private ExtraVideoContentView contentView;
    /**
     * Callback from the latest setupContent that got past its null-view check, and the receiver of
     * every result notifyReply sends.
     */
    private Callback callback2;
    /**
     * Stays -1 when the bundle lacks the type key. It keeps its last value when setupContent gets
     * a null bundle.
     */
    private int rewardType;

    // 根据不同奖励类型展示不同的按钮文本
    private String getWatchMoreText(int type, String num) {
        // Type 1 gives the coin wording; any other value, including -1, gives the chapter-unlock
        // wording. For example, type 1 with num "50" asks for one more video worth up to 50 coins.
        String text = "";
        switch (type) {
            case 1:
                text = "再看一个最高领" + num + "金币";
                break;
            default:
                text = "再看一个继续解锁 " + num + "章";
                break;
        }
        return text;
    }

    private void logDebug(String msg) {
        if (PluginRely.isDebuggable()) {
            LOG.D("[ONE_MORE_REWARD]", msg);
        }
    }

    private void requestRewardVideo() {
        // The entrance name is read from rewardType at request time, so it matches the type bound
        // by the last setupContent.
        VideoAdConfig.loadVideoAd("VIDEOFREE", null, getEntranceName(), 100, new Callback() {
            private int ecpm;
            private boolean rewarded;
            @Override
            public void onReply(Bundle bundle, Object... args) {
                // The reward reply and the dismiss reply come separately, so these fields carry
                // the result from one to the other. If no reward reply arrives first, the dismiss
                // reports false with ecpm 0. A no-video reply only logs and leaves the dialog
                // open.
                if (VideoAdConfig.isRewardCallback(bundle)) {
                    ecpm = bundle.getInt("reward_video_ecpm",0);
                    rewarded = bundle.getBoolean("reward_video_result", false);
                    logDebug(" 看激励视频获得奖励？ " + rewarded + " 获取奖励时Ecpm " + ecpm);
                } else if (VideoAdConfig.hasCallbackFlag(bundle, "param_video_callback_dismiss")) {
                    if (rewarded) {
                        logDebug(" 通知额外奖励观看成功 ");
                        notifyReply(true, ecpm);
                    } else {
                        logDebug(" 通知额外奖励观看失败 ");
                        notifyReply(false, ecpm);
                    }
                    dismissDialog();
                } else if (VideoAdConfig.hasCallbackFlag(bundle, "param_video_callback_no_video")) {
                    logDebug(" 没有可观看的激励视频 ");
                }
            }
        });
    }

    private void notifyReply(boolean result, int ecpm) {
        // With no stored callback, the result is dropped.
        if (callback2 != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("reward_video_result", result);
            bundle.putInt("reward_video_ecpm", ecpm);
            callback2.onReply(bundle);
        }
    }

    // 根据不同奖励类型展示不同标题文本
    private String getRewardedText(int type, String num) {
        String text = "";
        switch (type) {
            case 1:
                text = "已获得" + num + "金币";
                break;
            default:
                text = "已成功解锁 " + num + "章";
                break;
        }
        return text;
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        // Clearing the view makes the next createContentView build a fresh one, which loses any
        // listeners and texts bound earlier.
        if (contentView != null) {
            contentView = null;
        }
    }

    @Override
    public void setupContent(Bundle bundle, Callback callback) {
        // The early return happens before callback2 is stored, so a call with no view keeps the
        // previous callback.
        if (contentView == null)
            return;
        contentView.setOnClickListener(this);
        contentView.actionButton.setOnClickListener(this);
        contentView.closeButton.setOnClickListener(this);

        callback2=callback;

        if(bundle != null){
            rewardType = bundle.getInt("params_extra_video_reward_type", -1);
            String rewardShow = bundle.getString("params_extra_video_reward_already_send", "");
            String rewardNext = bundle.getString("params_extra_video_reward_ready_send", "");
            logDebug(" 收到的消息信息： 奖励类型 " + rewardType + " 已赠送数量 " + rewardShow + " 准备赠送数量 " + rewardNext);
            // With no reward type, the icon and texts are left as they were and the action button
            // will not request a video.
            if (rewardType != -1) {
                int resId = rewardType == 1
                        ? R.drawable.extra_reward_video_coin_icon
                        : R.drawable.extra_reward_video_book_icon;
                contentView.iconView.setImageResource(resId);
                contentView.titleText.setText(getRewardedText(rewardType, rewardShow));
                contentView.actionButton.setText(getWatchMoreText(rewardType, rewardNext));
            }
        }
    }

    @Override
    public void onShown() {
        ADEvent.adEvent2VideoEntrance(getEntranceName());
    }

    public String getEntranceName() {
        // Type 1 maps to the coin entrance, and every other value, -1 included, maps to the unlock
        // entrance.
        String entrance = rewardType == 1
                ? "VIDEO_READ_REWARD_V2_MORE"
                : "VIDEOUNLOCKAND_MORE";
        return entrance;
    }

    @Override
    public View createContentView() {
        // Returns null when there is no current activity, and otherwise reuses the existing view.
        if (PluginRely.getCurrActivity() != null) {
            if(contentView == null) {
                contentView = new ExtraVideoContentView(PluginRely.getCurrActivity()) {
                    @Override
                    protected void dispatchDraw(Canvas canvas) {
                        super.dispatchDraw(canvas);
                        // The night overlay is drawn after the children, so it tints the whole
                        // dialog using the paint held by the content view.
                        if(PluginRely.getEnableNight()) {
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
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Quick repeat taps and taps after the view was dropped skip the handling but are still
        // tracked.
        if (contentView != null && !PluginRely.inQuickClick()) {
            if (view == contentView.closeButton) {
                logDebug(" 点击了关闭按钮！！！ ");
                notifyReply(false, 0);
                dismissDialog();
            } else {
                logDebug(" 奖励类型 "+rewardType+" [备注：-1 为非法不做跳转处理，直接关闭弹窗]");
                if(rewardType != -1){
                    requestRewardVideo();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public int getAnimationId() {
        return R.style.animation_default_dialog_center;
    }

    @Override
    protected Drawable createBackground() {
        return null;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }
}
