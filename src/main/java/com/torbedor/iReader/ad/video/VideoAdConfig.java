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

    static final String KEY_CALLBACK_TYPE = "video_callback_type";
    public static final String CALLBACK_REWARD = "param_video_callback_reward";

    /**
     * The reward video's position of the app's own entrances (bookshelf banner and the like).
     */
    public static String getPosition() {
        return "VIDEOFREE";
    }

    private static Bundle askConfig(String command) {
        Bundle reply = ask(command, null, null);
        return reply == null || reply.isEmpty() ? null : reply;
    }

    /**
     * The settings of reward videos that unlock chapters; null when the ad module has none.
     */
    public static Bundle getRewardConfig() {
        return askConfig("get_reward_config");
    }

    /**
     * The settings of unlocking chapters by reading time; null when the ad module has none.
     */
    public static Bundle getUnlockConfig() {
        return askConfig("get_unlock_config");
    }

    /**
     * The settings of videos that give listening time; null when the ad module has none.
     */
    public static Bundle getTtsVideoConfig() {
        return askConfig("get_tts_video_config");
    }

    /**
     * What the ad module last reported for command (e.g. an ecpm), null when nothing.
     */
    public static Bundle getCommandBundle(String command) {
        Bundle request = new Bundle();
        request.putString("param_command_name", command);
        Bundle reply = ask("get_command_bundle", request, null);
        return reply == null || reply.isEmpty() ? null : reply;
    }

    /**
     * Forgets what the ad module reported for command.
     */
    public static void clearCommand(String command) {
        Bundle request = new Bundle();
        request.putString("param_command_name", command);
        ask("clear_command_bundle", request, null);
    }

    public static boolean isVideoEnable(String position, String entrance, int unit) {
        return isVideoAvailable(position, entrance, unit);
    }

    public static boolean isEnabled(String position, String entrance, int unit) {
        return isVideoAvailable(position, entrance, unit);
    }

    /**
     * Whether config (getConfig()) turns the video of position on.
     */
    public static boolean isPosEnabled(Bundle config, String position, int unit) {
        return config != null && config.getBoolean(position, false);
    }

    /**
     * Minutes to wait between two videos of position and entrance, 0 when no wait.
     */
    public static int getIntervalMinutes(String position, String entrance, int unit) {
        Bundle reply = ask("get_video_data", buildRewardParams(position, entrance, unit), null);
        return reply == null ? 0 : reply.getInt("param_video_interval_minutes", 0);
    }

    /**
     * The picture of the entrance's video banner, "" when none.
     */
    public static String getCoverUrl(String position, String entrance, int unit) {
        Bundle reply = ask("get_video_data", buildRewardParams(position, entrance, unit), null);
        return reply == null ? "" : reply.getString("param_video_cover_url", "");
    }

    public static void showVideo(String position, String entrance, int unit, Callback callback) {
        requestVideo(position, entrance, entrance, unit, callback);
    }

    public static void showVideo(String position, String tacticPosition, String entrance, int unit, Callback callback) {
        requestVideo(position, tacticPosition, entrance, unit, callback);
    }

    public static void showRewardVideo(String position, String tacticPosition, String entrance, int unit, Callback callback) {
        requestVideo(position, tacticPosition, entrance, unit, callback);
    }

    public static void loadVideoAd(String position, String tacticPosition, String entrance, int unit, Callback callback) {
        requestVideo(position, tacticPosition == null ? position : tacticPosition, entrance, unit, callback);
    }

    /**
     * Whether a reply of a playing video is of kind flag ("param_video_callback_dismiss",
     * "param_video_callback_no_video", "param_video_callback_reward").
     */
    public static boolean isCallbackFlag(Bundle reply, String flag) {
        return reply != null && flag != null && flag.equalsIgnoreCase(reply.getString(KEY_CALLBACK_TYPE, ""));
    }

    public static boolean hasCallbackFlag(Bundle reply, String flag) {
        return isCallbackFlag(reply, flag);
    }

    public static boolean isCommand(Bundle reply, String flag) {
        return isCallbackFlag(reply, flag);
    }

    /**
     * Whether a reply of a playing video is the reward one ("reward_video_result" says whether
     * it was earned).
     */
    public static boolean isRewardResult(Bundle reply) {
        return isCallbackFlag(reply, CALLBACK_REWARD);
    }

    public static boolean isRewardCallback(Bundle reply) {
        return isRewardResult(reply);
    }
}
