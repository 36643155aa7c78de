/*
 * Routes dialog commands, carried in a Bundle, to one of four popups that are built once in the
 * constructor and reused, with currentDialog tracking which one is active. handleCommand reads the
 * command string and a style value. It then dismisses, refreshes the countdown or title of the
 * visible dialog, shows a dialog picked by style, or chooses between the no-page dialog and the
 * video reward dialog. That last choice depends on a stored timestamp that NoPageAdDialog writes
 * when it is shown, and on the remaining ad-free page time.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.os.Bundle;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.LOG;

public class ExemptAdDialogManager {

    // 限免弹窗command（表现样式）
    public static final String COMMAND = "DIALOG_COMMAND";
    // 限免弹窗command取值
    public static final String SHOW = "show";
    public static final String SHOW_OR_UPDATE = "dialog_show_or_update";
    public static final String UPDATE_PROGRESS = "DIALOG_UPDATE_PROGRESS";
    public static final String UPDATE_TITLE = "DIALOG_UPDATE_TITLE";
    public static final String TYPE = "DIALOG_TYPE";

    // 广告进度弹窗
    public static final String TYPE_EXEMPT_AD = "DIALOG_TYPE_EXEMPT_AD";
    //广告点击跳转文中事件
    public static final String TYPE_EXEMPT_AD_CLICK_ENTER_VIEW = "DIALOG_TYPE_EXEMPT_AD_CLICK_ENTER_VIEW";
    //广告误触弹窗事件
    public static final String TYPE_EXEMPT_AD_MIS_TOUCH = "DIALOG_TYPE_EXEMPT_AD_MIS_TOUCH";


    // 广告时效结束弹窗
    public static final String TYPE_EXEMPT_AD_NO_TIME = "DIALOG_TYPE_EXEMPT_AD_NO_TIME";
    // 弹窗展示主题（金币、视频、广告）
    public static final String MAIN_STYLE_KEY = "DIALOG_MAIN_STYLE_KEY";
    public static final String DISMISS = "dismiss";

    /**
     * Points at one of the four preallocated instances, or is null. Only DISMISS clears it; the
     * other branches that dismiss a dialog keep the reference.
     */
    private AbstractPopupDialog currentDialog;
    private ExemptReadTimeDialog progressDialog;
    private ExemptAdTimeDialog videoRewardDialog;
    private ExtraRewardVideoDialog extraRewardDialog;
    private NoPageAdDialog noPageDialog;

    /**
     * Each dialog is created once and handleCommand only swaps references, so per-instance state
     * such as the continuous watch count carries over from one show to the next.
     */
    public ExemptAdDialogManager() {
        progressDialog = new ExemptReadTimeDialog();
        videoRewardDialog = new ExemptAdTimeDialog();
        extraRewardDialog = new ExtraRewardVideoDialog();
        noPageDialog = new NoPageAdDialog();
    }

    public void handleCommand(Bundle bundle, Callback callback) {
        if (bundle == null)
            return;
        // A missing command becomes an empty string, which matches no branch, so the call only
        // logs.
        String cmd = bundle.getString(COMMAND, "");
        int style = bundle.getInt(MAIN_STYLE_KEY, -1);
        LOG.APM_D("[EXEMPT_AD_TIME]",
                "  --->>>> Dialog command: " + cmd + " dialogStyle " + style + " isProgressStyle ? "
                        + RewardType.isTypeCoin(style));
        if (DISMISS.equals(cmd)) {
            if (currentDialog != null) {
                currentDialog.dismissDialog();
            }
            currentDialog = null;
        } else if (UPDATE_PROGRESS.equals(cmd)) {
            // The countdown is forwarded only to a visible read-time or ad-time dialog. The other
            // dialog types ignore it.
            if (currentDialog != null && currentDialog.isShowing()) {
                if (currentDialog instanceof ExemptReadTimeDialog) {
                    ((ExemptReadTimeDialog)currentDialog).updateCountdown(bundle);
                } else if (currentDialog instanceof ExemptAdTimeDialog) {
                    ((ExemptAdTimeDialog)currentDialog).updateCountdown(bundle);
                }
            }
        } else if (UPDATE_TITLE.equals(cmd)) {
            if (currentDialog instanceof ExemptReadTimeDialog && currentDialog.isShowing()) {
                ((ExemptReadTimeDialog)currentDialog).changeTitle(bundle);
            }
        } else if (SHOW.equals(cmd)) {
            // The old dialog is dismissed but not cleared. For none, video or unmatched styles
            // currentDialog keeps its previous value, so that same dialog is shown again with the
            // new bundle, and nothing is shown if it was null.
            if (currentDialog != null) {
                currentDialog.dismissDialog();
            }

            if (RewardType.isTypeNone(style) || RewardType.isTypeVideo(style)) {
                // 这两种样式不切换弹窗
            } else if (RewardType.isTypeCoin(style)) {
                currentDialog = progressDialog;
            } else if (RewardType.isTypeFreeAd(style)) {
                currentDialog = videoRewardDialog;
            } else if (RewardType.isTypeOther(style)) {
                currentDialog = extraRewardDialog;
            }
            if (currentDialog != null) {
                currentDialog.show(bundle, callback);
            }
        } else if (SHOW_OR_UPDATE.equals(cmd)) {
            // getInt returns 0 for absent keys, so a missing remaining count is treated as
            // exhausted, and a missing allowed count makes every continuous count reach the limit.
            int totalRemainNum = bundle.getInt("params_video_total_remain_count");
            int alloWatchCountInDays = bundle.getInt("param_extal_no_ad_reward_all_allow_count");//配置的可观看次数
            // Here the visible video reward dialog is either refreshed in place or closed. For
            // example, with an allowed count of 3 and a continuous count of 3 it closes even if
            // the total remaining count is 5.
            if (currentDialog != null && currentDialog.isShowing()
                    && currentDialog instanceof ExemptAdTimeDialog) {
                boolean show = true;
                if (totalRemainNum <= 0) {//总次数是否可看
                    show = false;
                    LOG.APM_D("[EXEMPT_AD_TIME]", "激励视频总次数不足,关闭当前弹窗");
                }

                int continuousWatchCount = ((ExemptAdTimeDialog) currentDialog).getContinuousWatchCount();
                if (continuousWatchCount >= alloWatchCountInDays) { //连续不可观看的时候，消掉弹窗
                    show = false;
                    LOG.APM_D("[EXEMPT_AD_TIME]", "连续观看次数已经耗尽,关闭当前弹窗，配置的次数是：" + alloWatchCountInDays);
                }
                if (show) {
                    currentDialog.setupContent(bundle, callback);
                } else {
                    currentDialog.dismissDialog();
                }
            } else {
                // With no total count left, nothing changes and any current dialog stays as it is.
                if (totalRemainNum <= 0) {
                    LOG.APM_D("[EXEMPT_AD_TIME]", "激励视频总次数不足，不做处理");
                    return;
                }

                // Replacing the no-page dialog starts the video dialog's continuous count at 1,
                // and any other case resets it to 0.
                int continuousWatchCount = -1;
                if(currentDialog != null && currentDialog instanceof  NoPageAdDialog){
                    continuousWatchCount = 1;
                }
                if (currentDialog != null) {
                    currentDialog.dismissDialog();
                }
                long lastShowTime = SPHelper.getInstance().getLong(
                        "sp_key_no_page_ad_continue_watch_video", 0L);
                Bundle noAdTimeInfo = AdUtil.getNoAdTimeInfo();
                long noAdTime = 0;
                if (noAdTimeInfo != null) {
                    noAdTime = noAdTimeInfo.getLong("param_no_ad_time_page", 0L);
                }
                // The no-page dialog is chosen only while the stored show time is not positive and
                // some ad-free page time remains. Once it has been shown it stores a time, so
                // later calls pick the video reward dialog.
                boolean showNoPageDialog = (lastShowTime <= 0
                        && noAdTime > 0);

                if (showNoPageDialog) {
                    currentDialog = noPageDialog;
                } else {
                    currentDialog = videoRewardDialog;
                    if(continuousWatchCount>0) {
                        videoRewardDialog.setContinuousWatchCount(continuousWatchCount);
                    }else{
                        videoRewardDialog.setContinuousWatchCount(0);//连续观看视频次数
                    }

                }
                // Both branches above assign currentDialog, so it is non-null here.
                currentDialog.show(bundle, callback);
            }
        }
    }
}
