/*
 * Base for the reading-page no-ad-time popup: setupContent binds the incoming Bundle through the
 * subclass, then asks AdUtil whether an ad wall can be shown. That answer sets the action button
 * text and decides whether a tap opens the ad wall or a reward video. Taps are routed by the
 * subclass predicates isCloseButton, isActionButton and isContentClick. Results come back through
 * onVideoDismissed and onAdWallRewarded, which subclasses may override. The fields rewardAmount,
 * dialogType, adWallShown and adWallBundle are shared between the setup path and the click path,
 * so bindBundle has to fill them before showAdWall and onClick read them.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.VideoAdConfig;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

public abstract class AbstractExemptAdDialog extends AbstractPopupDialog implements View.OnClickListener {


    /**
     * Bundle key under which callers pass the remaining no-ad time in milliseconds; the subclass
     * reads it in bindBundle.
     */
    public static final  String KEY_REMAIN_EXEMPT_AD_TIME      = "dialog_remain_exempt_ad_time_key";

    /**
     * Minutes added per video, kept as text; it appears in the button label and is parsed as an
     * integer for the ad wall bundle, where a non-numeric value only skips that step.
     */
    protected String rewardAmount;
    protected long   remainExemptAdTime;//剩余免广时长
    protected String           dialogType;
    protected int  extraRewardType;//免广冗余奖励
    protected boolean adWallShown;
    /**
     * Reply bundle from the ad wall check, later handed to MineRely.startAdWall; showAdWall sets
     * it to a non-null bundle whenever it sets adWallShown to true.
     */
    protected Bundle adWallBundle;

    /**
     * Plays a reward video; the reward flag arrives in one reply and the dismiss in a later one,
     * so the anonymous callback keeps the flag between them.
     */
    private void showRewardVideo() {
        VideoAdConfig.showVideo("VIDEOFREE", "VIDEO_READ_PAGE", getVideoPosition(), 100, new Callback() {

            // Stays false unless a reward-result reply arrives before the dismiss reply, so a
            // dismiss without a reward reports false.
            private boolean rewardResult;

            @Override
            public void onReply(Bundle result, Object... obj) {
                if (VideoAdConfig.isRewardResult(result)) {
                    //激励
                    rewardResult = result.getBoolean("reward_video_result");
                    onAdWallRewarded(rewardResult);
                    return;
                } else if (VideoAdConfig.isCommand(result, "param_video_callback_dismiss")) {

                    onVideoDismissed(rewardResult);
                }
            }
        });
    }

    /**
     * Asks AdUtil whether the ad wall may be shown, then on the UI thread picks the button text
     * and reports an entrance event for whichever path will be offered.
     */
    private void showAdWall() {
        AdUtil.judgeShowAdWall("VIDEOScPageTextLink_GGQ", new Callback() {
            @Override
            public void onReply(final Bundle result, Object... objects) {
                // Posted to the UI thread because setButtonText touches views.
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isAdShow = false;
                        if (result != null) {
                            isAdShow = result.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                        }
                        final String actionText;
                        String rewardType = "";
                        if (isAdShow) {
                            adWallBundle = result;
                            try {
                                // For example, rewardAmount "10" stores 10.0 as the single-show
                                // maximum reward; an empty or non-numeric amount throws and both
                                // puts are skipped, but the wall is still offered.
                                float reward = Integer.parseInt(rewardAmount);
                                adWallBundle.putFloat("param_ad_wall_single_show_max_reward", reward);
                                adWallBundle.putInt("param_extral_no_ad_reward_type",extraRewardType);
                            } catch (Exception e) {
                            }
                            adWallShown = true;
                            rewardType = result.getString("param_ad_wall_gain_reward_rules", "");
                            actionText = AdUtil.getAdWallText("VIDEOADFREE_GGQ",result);
                            setButtonText(actionText);
                        } else {
                            adWallShown = false;
                            // Fallback label built from the amount, e.g. "10" gives 看视频加10分钟.
                            actionText = "看视频加"+rewardAmount+"分钟";
                        }
                        EventBuild eventBuild = EventBuild.createEventBuild();
                        if (adWallShown) {
                            eventBuild.set_entrance("VIDEOADFREE_GGQ");
                            // Ad wall rule "0" is reported as a time reward; any other value,
                            // including the empty default, is reported as ad amount.
                            eventBuild.set_reward_type("0".equals(rewardType) ? "time" : "adamount");
                            ADEvent.adEvent2AdWallEntrance(eventBuild);
                        } else {
                            eventBuild.set_entrance(getAdPosition());
                            eventBuild.set_reward_amount(rewardAmount);
                            ADEvent.adEvent2VideoEntrance(eventBuild);
                        }
                        setButtonText(actionText);
                    }
                });
            }
        });
    }

    /**
     * True for both the normal and the mis-touch variants of the no-ad dialog; only these count
     * toward the first-show time and click count kept in SPHelperTemp.
     */
    private boolean isExemptAdDialog() {
        return TextUtils.equals(dialogType, "DIALOG_TYPE_EXEMPT_AD") || TextUtils.equals(dialogType, "DIALOG_TYPE_EXEMPT_AD_MIS_TOUCH");

    }

    /**
     * A null bundle is ignored and a missing tick key gives 0 ms, which the subclass treats as
     * time used up.
     */
    public void updateCountdown(Bundle bundle) {
        if(bundle == null){
            return;
        }
        long ms = bundle.getLong("param_exempt_ad_read_time_tick_time", 0);
        String timeTxt = AdUtil.getTimeFormatNoZero(ms);
        LOG.APM_D("[EXEMPT_AD_TIME]","更新倒计时："+timeTxt+" noAdTime "+ms+" ms");
        updateTimeText(ms,timeTxt);
    }

    /**
     * Binding must come before showAdWall because the ad wall reply reads rewardAmount; with a
     * null bundle neither runs and the button keeps its initial text.
     */
    @Override
    public void setupContent(Bundle temp, Callback callback) {
        this.callback = callback;
        if (temp != null) {
            bindBundle(temp);
            showAdWall();
        }
    }

    @Override
    public void onShown() {
        // Records the first time a no-ad dialog is shown; a stored 0 means unset, so later shows
        // leave the value unchanged.
        if (isExemptAdDialog()) {
            if (SPHelperTemp.getInstance().getLong("sp_key_give_exempt_ad_first_show_dialog_time", 0) == 0) {
                SPHelperTemp.getInstance().setLong("sp_key_give_exempt_ad_first_show_dialog_time", PluginRely.getServerTimeOrPhoneTime());
            }
        }
    }

    /**
     * Final so every subclass builds its view through createContentView2.
     */
    @Override
    public final View createContentView() {
        return createContentView2();
    }

    /**
     * Opens the privilege order page with the video dialog flag off; the source detail is added
     * only when non-empty.
     */
    public void jumpToPrivilege(String eventSourceDetail) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("param_close_fee_is_show_video_dialog", false);
        if (!TextUtils.isEmpty(eventSourceDetail)) {
            bundle.putString("event_source_detail", eventSourceDetail);
        }

        PluginRely.jumpToPrivilegeOrder(0, false, bundle);
    }

    protected String getAdPosition() {
        return "VIDEOADFREE";
    }



    protected abstract String getVideoPosition();

    /**
     * Empty in this class, so a reward changes nothing here unless a subclass overrides these
     * hooks.
     */
    public void onVideoDismissed(boolean rewarded) {
    }

    public void onAdWallRewarded(boolean rewarded) {
    }


    /**
     * Subclass hooks over its views: the text getters feed click tracking, the predicates route
     * taps in onClick, and bindBundle fills rewardAmount and dialogType, which showAdWall and
     * onClick read.
     */
    abstract View createContentView2();

    abstract String getActionText();

    abstract String getVipButtonText();

    abstract boolean isCloseButton(View view);

    abstract boolean isActionButton(View view);

    abstract boolean isContentClick(View v);

    abstract void trackClick(View v, String text);

    abstract void bindBundle(Bundle temp);

    abstract void updateTimeText(long ms,String timeTxt);

    abstract void setButtonText(String actionText);

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Fast repeat taps are dropped but still reported to the click tracker, as on every return
        // path here.
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        String clickContent = "";
        if (isCloseButton(v)) {
            if (callback != null) {
                Bundle bundle = new Bundle();
                // The owner receives ID_KEY 0 for a close tap before the dialog is dismissed
                // further down.
                bundle.putInt("ID_KEY", 0);
                callback.onReply(bundle);

            }
            clickContent = "关闭";

        } else if (isActionButton(v)) {
            if (isExemptAdDialog()) {
                // Counts action taps across sessions for no-ad dialogs only, e.g. a stored 2
                // becomes 3.
                int mobClick = SPHelperTemp.getInstance().getInt("sp_key_give_exempt_ad_dialog_click_count", 0);
                mobClick++;
                SPHelperTemp.getInstance().setInt("sp_key_give_exempt_ad_dialog_click_count", mobClick);
            }

            // Read before anything is launched, so tracking records the label shown at tap time.
            clickContent = getActionText();
            // If the wall was chosen but its bundle is missing, the tap does nothing beyond
            // tracking.
            if (adWallShown) {
                if (adWallBundle != null) {
                    MineRely.startAdWall("VIDEOADFREE_GGQ", adWallBundle, new Callback() {

                        @Override
                        public void onReply(Bundle bundle, Object... objects) {
                            if (bundle != null) {
                                String command = bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2");
                                if ("listen_ad_wall_gain_ad_wall_reward_command_reward_count".equalsIgnoreCase(command)) {
                                    int rewardCount = bundle.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count");
                                    LOG.APM_D("[EXEMPT_AD_TIME]", "广告墙奖励类型：" + bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_reward_type", "") + " [2:Coin,3:FreeAd]" + "," + "rewardAmount " + rewardCount);
                                    // Any non-zero reward count, of whatever type, is passed on as
                                    // a reward: 0 gives false and 5 gives true.
                                    onVideoDismissed(rewardCount != 0);
                                }

                            }
                        }
                    });
                }


            } else {

                showRewardVideo();
            }

        } else if (isContentClick(v)) {
            clickContent = getVipButtonText();
            jumpToPrivilege("vip_adfree_window");
        }
        trackClick(v, clickContent);
        // Only close and VIP taps dismiss; an action tap leaves the dialog open while the video or
        // ad wall runs.
        if (isCloseButton(v) || isContentClick(v)) {
            dismissDialog();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }



}
