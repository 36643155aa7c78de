/*
 * Shows rewarded video ad dialogs for two ad positions and passes their results to a
 * RewardListener. Each position has its own IAdPosManager, created on the first show through
 * AdUtil and reused until onDestroy clears it. Both show methods send the same show command
 * through transact, and every reply bundle goes to dispatchRewardCommand, which picks a listener
 * callback from its action string. The activity is held weakly, and the IAdPosManager methods
 * implemented here either forward to the managers that exist or return null or false.
 */
package app.reader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.tools.LOG;

import java.lang.ref.WeakReference;

/**
 * 显示视频广告弹窗，并通过 {@link RewardListener} 回调结果。<p/>
 * 使用步骤：RewardAdManager rewardAdManger = new RewardAdManager(activity, handler);<br/>
 * 然后 rewardAdManager.showTimerVideoAd(rewardListener); 或 rewardAdManager.showPagesVideoAd(adView, rewardListener);<p/>
 * 观看完视频后，<code>RewardAdManager</code>会调用{@link RewardListener#onRewardSuccess(int, int, float)} 方法 <br/>
 * 调用 {@link #dismissAd()} 可让广告弹窗消失
 */
public class RewardAdManager implements IAdPosManager {
    /**
     * Held weakly so this object does not keep the activity alive; the show methods return early
     * once it has been collected.
     */
    public final WeakReference<Activity> activityRef;
    /**
     * Passed to AdUtil when each position manager is created.
     */
    public final Handler handler;
    /**
     * Created on the first showPagesVideoAd; null before that and after onDestroy.
     */
    public IAdPosManager pagesEndAdManager;
    public IAdPosManager timerAdManager;

    public static final String rewardLogTag = "奖励阅读时长";

    public RewardAdManager(Activity activity, Handler handler) {
        this.handler = handler;
        activityRef = new WeakReference<>(activity);
    }

    /**
     * 让广告弹窗消失。
     */
    public void dismissAd() {
        // Only the pages-end manager is told; the activity passed may be null if it has been
        // collected.
        if (pagesEndAdManager != null) {
            pagesEndAdManager.onAdDismiss(activityRef.get(), null);
        }
    }

    /**
     * 显示 VIDEO_PAGES_TIMEEND 广告位的视频广告弹窗。
     */
    public void showPagesVideoAd(View adView, RewardListener rewardListener) {
        // If the proxy, the activity or the new manager is null, the call ends without showing
        // anything or notifying the listener.
        final AdProxy lookAdProxy = ProxyFactory.createProxy(AdProxy.class);
        if (lookAdProxy == null) return;

        final Activity activity = activityRef.get();
        if (activity == null) return;

        if (pagesEndAdManager == null) {
            pagesEndAdManager = AdUtil.getAdPosManager(lookAdProxy, activity, "VIDEO_PAGES_TIMEEND", handler);
            if (pagesEndAdManager == null) return;
        }
        // 设置需要动态显示的广告view
        final Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_show_pages_video_dialog");
        // The ad view is handed over with id 0 before the show command is sent.
        pagesEndAdManager.transactObject(0, adView, null);
        // Each call registers a new callback bound to this call's listener.
        pagesEndAdManager.transact(bundle, (resultBundle, obj) -> {
            dispatchRewardCommand(resultBundle, rewardListener);
        });
    }

    public void showTimerVideoAd(RewardListener rewardListener) {
        final AdProxy lookAdProxy = ProxyFactory.createProxy(AdProxy.class);
        if (lookAdProxy == null) return;

        final Activity activity = activityRef.get();
        if (activity == null) return;

        if (timerAdManager == null) {
            timerAdManager = AdUtil.getAdPosManager(lookAdProxy, activity, "VIDEO_PAGES_TIMER", handler);
            if (timerAdManager == null) return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_show_pages_video_dialog");
        // Unlike the pages variant, no ad view is passed before the command.
        timerAdManager.transact(bundle, (resultBundle, obj) -> {
            dispatchRewardCommand(resultBundle, rewardListener);
        });
    }

    @Override
    public void onDestroy() {
        if (pagesEndAdManager != null) {
            pagesEndAdManager.onDestroy();
            // Setting the field to null lets a later show build a fresh manager.
            pagesEndAdManager = null;
        }
        if (timerAdManager != null) {
            timerAdManager.onDestroy();
            timerAdManager = null;
        }
    }

    @Override
    public void setExtras(Bundle extras) {
        // Extras reach only managers already created; managers built later do not get them.
        if (pagesEndAdManager != null) {
            pagesEndAdManager.setExtras(extras);
        }
        if (timerAdManager != null) {
            timerAdManager.setExtras(extras);
        }
    }

    @Override
    public View getAdView(Activity currentActivity, Bundle adPosBundle) {
        // This and the overrides after it only return null or false; the position managers do the
        // real work.
        return null;
    }

    @Override
    public Bundle onAdShow(Activity activity, Bundle extras) {
        return null;
    }

    @Override
    public Bundle onAdDismiss(Activity activity, Bundle extras) {
        return null;
    }

    @Override
    public VideoDrawingCacheEntity getAdVideoDrawingCache(Activity currentActivity, Bundle adPosBundle) {
        return null;
    }

    @Override
    public boolean isVideoAd(Activity currentActivity, Bundle adPosBundle) {
        return false;
    }

    @Override
    public Bundle needShowAd(Bundle bundle) {
        return null;
    }

    @Override
    public Bundle transact(Bundle uiBundle, Callback adCallback) {
        // The same bundle and callback reach both managers when both exist; the result is null
        // either way.
        if (pagesEndAdManager != null) {
            pagesEndAdManager.transact(uiBundle, adCallback);
        }
        if (timerAdManager != null) {
            timerAdManager.transact(uiBundle, adCallback);
        }
        return null;
    }

    @Override
    public Object transactObject(int id, Object arg, Callback adCallback) {
        return null;
    }

    private void dispatchRewardCommand(Bundle resultBundle, RewardListener listener) {
        // Logged before the listener check, so replies are logged even when no listener is set.
        LOG.D(rewardLogTag, "下发奖励到阅读器：\n" + resultBundle.toString());
        if (listener == null) return;
        // A missing action reads as the empty string and, like any unknown action, matches no
        // case.
        switch (resultBundle.getString("action_ad_proxy", "")) {
            case "param_reward_success":
                // Missing keys read as 0 or 0.0f from the bundle.
                listener.onRewardSuccess(resultBundle.getInt("freeReadMin"), resultBundle.getInt("freeReadMinQuota"), resultBundle.getFloat("rewardMoney"));
                break;

            case "param_reward_fail":
                listener.onRewardFail();
                break;

            case "param_dialog_dismiss":
                listener.onDialogDismiss();
                break;

            case "param_reward_success_dialog_dismiss":
                listener.onRewardSuccessDialogDismiss();
                break;

            case "param_open_vip":
                listener.onOpenVip();
                break;

            case "param_exit_reader":
                listener.onExitReader();
                break;

            case "param_show_status_bar":
                listener.showStatusBar();
                break;
            case "param_hide_status_bar":
                listener.hideStatusBar();
                break;
        }
    }


    /**
     * No-op implementation, so callers override only the callbacks they need.
     */
    public static class RewardListenerAdapter implements RewardListener {

        @Override
        public void onRewardSuccess(int freeReadDurationMin, int freeReadQuota, float readMoney) {
        }

        @Override
        public void onRewardFail() {
        }

        @Override
        public void onOpenVip() {
        }

        @Override
        public void hideStatusBar() {
        }

        @Override
        public void showStatusBar() {
        }

        @Override
        public void onRewardSuccessDialogDismiss() {
        }

        @Override
        public void onDialogDismiss() {
        }

        @Override
        public void onExitReader() {

        }
    }

    /**
     * Receives the actions that dispatchRewardCommand reads from ad replies; each method matches
     * one action string.
     */
    public interface RewardListener {
        /**
         * 视频观看完毕，获得奖励。
         *
         */
        void onRewardSuccess(int freeReadDurationMin, int freeReadQuota, float readMoney);

        /**
         * 奖励提示弹窗已关闭
         */
        void onRewardSuccessDialogDismiss();

        /**
         * 视频观看完毕，无奖励。
         */
        void onRewardFail();

        /**
         * Called on the param_hide_status_bar action.
         */
        void hideStatusBar();

        /**
         * Called on the param_show_status_bar action.
         */
        void showStatusBar();

        /**
         * 弹窗已消失。
         */
        void onDialogDismiss();

        /**
         * 开通VIP
         */
        void onOpenVip();

        /**
         * 退出阅读器
         */
        void onExitReader();
    }
}
