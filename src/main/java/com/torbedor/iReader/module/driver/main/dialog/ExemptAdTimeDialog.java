/*
 * Centered popup in the reader that shows the remaining ad-free reading time and offers close and
 * action buttons. bindBundle wires this object as the click listener and fills the countdown from
 * AdUtil's stored remaining milliseconds, and updateTimeText refreshes it later. Clicks and pops
 * go to analytics. handlingClick records whether a button was tracked, so onDismissed can report
 * closes that happened some other way. continuousWatchCount counts rewarded results while the
 * popup is up, can be set from outside and is reset on every dismiss.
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
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public class ExemptAdTimeDialog extends AbstractExemptAdDialog {
    /**
     * Not reset in onShown, so only the first action click of this instance is tracked as 免广告 and
     * every later one as 续时长.
     */
    private boolean freeAdAvailable = true;
    private ExemptReadTimeContentViewNew contentView;

    /**
     * Reset in onShown and set in trackClick; it stays false when the popup closes by an outside
     * tap or the back key.
     */
    private boolean handlingClick;

    /**
     * Releasing the view makes the next createContentView2 build a new one; until then the button
     * checks return false and onClick skips the base handling.
     */
    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if (contentView != null) {
            contentView = null;
        }
    }

    /**
     * Errors while building or sending the event are swallowed, so analytics never breaks the
     * click flow.
     */
    public void trackClickWindow(String content) {
        try {
            JSONObject pageMap = new JSONObject();
            pageMap.put("page", "阅读器");
            pageMap.put("position", "提示到账时长弹窗");
            pageMap.put("from_page", "阅读器");
            pageMap.put("from_page_type", "read");
            pageMap.put("window_name", "提示到账时长弹窗");
            pageMap.put("content", content);
            MineRely.sensorsTrackNoReplace("click_window", pageMap);
        } catch (Exception e) {
        }
    }

    //外界设置连续观看次数
    private int continuousWatchCount = 0;

    /**
     * Stores the value unchecked; onAdWallRewarded increments it and onDismissed resets it to 0.
     */
    public void setContinuousWatchCount(int count) {
        LOG.APM_D("[EXEMPT_AD_TIME]", "外界设置，已连续观看次数：" + count);
        this.continuousWatchCount = count;
    }

    public int getContinuousWatchCount() {
        return continuousWatchCount;
    }

    public void trackPopWindow(String position) {
        try {
            JSONObject pageMap = new JSONObject();
            pageMap.put("page", "阅读器");
            pageMap.put("position", position);
            pageMap.put("from_page", "阅读器");
            pageMap.put("from_page_type", "read");
            pageMap.put("window_name", position);
            MineRely.sensorsTrackNoReplace("pop_window", pageMap);
        } catch (Exception e) {
        }
    }

    @Override
    void updateTimeText(long time, String timeStr) {
        if (contentView != null) {
            //传毫秒
            contentView.setTimeText(AdUtil.getTimeFormat(time));
        }
    }

    @Override
    public void onShown() {
        super.onShown();
        trackPopWindow("提示到账时长弹窗");
        handlingClick = false;
    }

    @Override
    void setButtonText(String actionText) {
    }

    @Override
    String getVipButtonText() {
        return null;
    }

    /**
     * A view that is neither button leaves content empty, but the event is still sent and
     * handlingClick is still set.
     */
    @Override
    void trackClick(View view, String timeStr) {
        String content = "";
        if (isCloseButton(view)) {
            content = "关闭";
        } else if (isActionButton(view)) {
            if (freeAdAvailable) {
                freeAdAvailable = false;
                content = "免广告";
            } else {
                content = "续时长";
            }
        }
        trackClickWindow(content);
        handlingClick = true;
    }

    @Override
    void bindBundle(Bundle bundle) {
        // Returns before the bundle is read, so reward fields stay unchanged if the view has not
        // been created yet.
        if (contentView == null) {
            return;
        }
        Bundle noAdTimeInfo = AdUtil.getNoAdTimeInfo();
        rewardAmount = bundle.getString("param_exempt_ad_read_time_acquire_reward", "");
        extraRewardType = bundle.getInt("param_extral_no_ad_reward_type", 0);

        // Without stored info, remainExemptAdTime keeps the value it already had.
        if (noAdTimeInfo != null) {
            //当前免广告剩余时长，毫秒
            remainExemptAdTime = noAdTimeInfo.getLong("param_no_ad_time_mix", 0);
        }
        // Both buttons route to this object's onClick.
        contentView.actionButton.setOnClickListener(this);
        contentView.closeButton.setOnClickListener(this);
        String timeFormat = AdUtil.getTimeFormat(remainExemptAdTime);
        LOG.APM_D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", "初始化弹窗的倒计时值为：" + timeFormat + " 剩余免广告时长: " + remainExemptAdTime + " 毫秒 ");
        contentView.setTimeText(timeFormat);
        contentView.bindBundle(bundle);
    }

    @Override
    public void onDismissed() {
        // Runs on every dismiss, whatever its cause.
        continuousWatchCount = 0;
        if (!handlingClick) {
            trackClickWindow("点击弹窗关闭按钮");
        }
    }

    @Override
    public void onVideoDismissed(boolean autoClose) {
        // Only a video that closed by itself sends the no-pop-tip message.
        if (autoClose) {
            AdUtil.sendNoPopTipWindowMsg();
        }
    }

    @Override
    boolean isCloseButton(View view) {
        return contentView != null && view == contentView.closeButton;
    }

    @Override
    boolean isActionButton(View view) {
        return contentView != null && view == contentView.actionButton;
    }

    @Override
    public View createContentView2() {
        if (PluginRely.getCurrActivity() == null) {
            return null;
        }
        // Kept between shows; createDialog removes it from the previous window's parent.
        if (contentView == null) {
            contentView = new ExemptReadTimeContentViewNew(PluginRely.getCurrActivity()) {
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

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getAnimationId() {
        return R.style.animation_default_dialog_center;
    }

    /**
     * A null background leaves the content view's own background in place.
     */
    @Override
    protected Drawable createBackground() {
        return null;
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
    public void onAdWallRewarded(boolean isRewarded) {
        super.onAdWallRewarded(isRewarded);
        if (isRewarded) {
            // Only rewarded results are counted; e.g. two rewarded results after
            // setContinuousWatchCount(1) give 3.
            continuousWatchCount++;
            LOG.APM_D("[EXEMPT_AD_TIME]", "再看一次弹窗，看视频成功次数：" + continuousWatchCount);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Once the view is released, the click is still reported to auto-tracking but the base
        // handling is skipped.
        if (contentView == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        super.onClick(v);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    String getActionText() {
        return null;
    }

    @Override
    boolean isContentClick(View view) {
        return false;
    }

}
