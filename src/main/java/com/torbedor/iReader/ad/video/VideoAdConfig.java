package com.torbedor.iReader.ad.video;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

/**
 * Reward videos: their settings and requests, asked of the ad module through AdProxy. No ad SDK is
 * here, so the settings are empty, no video is available and a request is answered with a reply
 * that gives no reward.
 */
public class VideoAdConfig {

    static final String KEY_COMMAND = "transact_command";
    static final String KEY_POSITION = "reward_video_position";
    static final String KEY_TACTIC_POS = "param_video_tactic_pos";
    static final String KEY_FEE_UNIT = "param_fee_unit";

    private static Bundle ask(String command, Bundle request, Callback callback) {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle in = request == null ? new Bundle() : request;
        in.putString(KEY_COMMAND, command);
        if (adProxy == null) {
            if (callback != null) {
                callback.onReply(null);
            }
            return null;
        }
        return adProxy.transact(in, callback);
    }

    /**
     * The ad module's reward-video settings; never null.
     */
    public static Bundle getConfig() {
        Bundle reply = ask("get_video_config", null, null);
        return reply == null ? new Bundle() : reply;
    }

    /**
     * The tactic for unlocking listening time by video, null when there is none.
     */
    public static Bundle getTtsUnlockTacticInfo() {
        Bundle reply = ask("get_tts_unlock_tactic", null, null);
        if (reply == null || !reply.getBoolean(AdProxy.KEY_RESULT, false)) {
            return null;
        }
        return reply;
    }

    /**
     * The request values of a reward video at position, entrance and fee unit.
     */
    public static Bundle buildRewardParams(String position, String entrance, int unit) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_POSITION, position);
        bundle.putString(KEY_TACTIC_POS, entrance);
        bundle.putInt(KEY_FEE_UNIT, unit);
        return bundle;
    }

    public static boolean isVideoAvailable(String position, String entrance, int unit) {
        Bundle reply = ask("get_video_data", buildRewardParams(position, entrance, unit), null);
        return reply != null && reply.getBoolean("param_video_is_available", false);
    }

    /**
     * Plays the reward video of position and entrance; callback gets the ad module's reply.
     */
    public static void requestVideo(String position, String tacticPosition, String entrance, int unit, Callback callback) {
        Bundle request = buildRewardParams(position, tacticPosition, unit);
        request.putString("param_video_entrance", entrance);
        ask("show_video", request, callback);
    }

    /**
     * Whether the reply of a video request gives the reward.
     */
    public static boolean isRewardOk(Bundle reply) {
        return reply != null && reply.getBoolean(AdProxy.KEY_RESULT, false);
    }
}
