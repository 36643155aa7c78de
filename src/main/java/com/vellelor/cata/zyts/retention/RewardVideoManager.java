package com.vellelor.cata.zyts.retention;

import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import android.os.Bundle;

import com.torbedor.iReader.ad.video.VideoAdConfig;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.module.idriver.Callback;
import com.vellelor.cata.zyts.privilege.TtsGiftManager;

import org.json.JSONObject;

/**
 * Hands out what a watched reward video earns. The listening-time unlock (VIDEO_LISTEN_UNLOCK)
 * adds the minutes of the unlock tactic to the listening timer; every reward is reported with its
 * video setting and entrance. callback, when given, hears the grant (its bundle: "reward_type",
 * "reward_minutes").
 */
public class RewardVideoManager {

    public static final String TYPE_LISTEN_UNLOCK = "VIDEO_LISTEN_UNLOCK";

    /** Grants the reward of a finished video. rewardAgain: a second reward of the same video. */
    public void grantReward(String settingId, String type, boolean rewardAgain, Callback callback) {
        int minutes = 0;
        if (TYPE_LISTEN_UNLOCK.equals(type)) {
            Bundle tactic = VideoAdConfig.getTtsUnlockTacticInfo();
            minutes = tactic == null ? 0 : tactic.getInt("param_tts_video_single_convert_duration");
            if (minutes > 0) {
                TtsGiftManager.getInstance().postTimerUpdate(true, minutes);
            }
        }
        report(settingId, type, rewardAgain, minutes);
        if (callback != null) {
            Bundle bundle = new Bundle();
            bundle.putString("reward_type", type);
            bundle.putInt("reward_minutes", minutes);
            callback.onReply(bundle);
        }
    }

    /** The same as grantReward, for the header's video. */
    public void onRewardResult(String settingId, String type, boolean rewardAgain, Callback callback) {
        grantReward(settingId, type, rewardAgain, callback);
    }

    /** Told how reporting a finished video went: the coins it gave (null: none known), or why it failed. */
    public interface RewardResultListener {
        void onFailure(int excCode, String errorMsg);

        void onSuccess(VideoReportResponseBean responseBean);
    }

    /** Grants and reports the reward of a finished video and tells listener; no coin count is known here. */
    public void reportReward(String settingId, String type, boolean rewardAgain, RewardResultListener listener) {
        grantReward(settingId, type, rewardAgain, null);
        if (listener != null) {
            listener.onSuccess(null);
        }
    }

    private void report(String settingId, String type, boolean rewardAgain, int minutes) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("position", type);
            jo.put("content", "激励视频奖励");
            jo.put("setting_id", settingId == null ? "" : settingId);
            jo.put("reward_again", rewardAgain);
            jo.put("reward_minutes", minutes);
            SensorsTracker.track2("reward_Video", jo);
        } catch (Exception e) {
        }
    }
}
