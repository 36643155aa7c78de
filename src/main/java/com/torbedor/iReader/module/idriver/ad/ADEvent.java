/*
 * Every public method ends in track, which turns an EventBuild into a JSON object of properties
 * and sends it to the analytics SDK's shared instance under one of two fixed event names. The
 * String overloads make a build that holds only the entrance.
 */
package com.torbedor.iReader.module.idriver.ad;

import android.text.TextUtils;
import android.util.Log;

import com.torbedor.analytics.SensorsDataAPI;

import org.json.JSONObject;

/**
 * Records that an entrance to a reward video or to the ad wall was shown.
 */
public class ADEvent {

    static final String EVENT_VIDEO_ENTRANCE = "show_video_entrance";
    static final String EVENT_AD_WALL_ENTRANCE = "show_ad_wall_entrance";

    public static void adEvent2VideoEntrance(String entrance) {
        EventBuild build = EventBuild.createEventBuild();
        build.set_entrance(entrance);
        adEvent2VideoEntrance(build);
    }

    public static void adEvent2VideoEntrance(EventBuild build) {
        track(EVENT_VIDEO_ENTRANCE, build);
    }

    public static void adEvent2AdWallEntrance(String entrance) {
        EventBuild build = EventBuild.createEventBuild();
        build.set_entrance(entrance);
        adEvent2AdWallEntrance(build);
    }

    public static void adEvent2AdWallEntrance(EventBuild build) {
        track(EVENT_AD_WALL_ENTRANCE, build);
    }

    private static void track(String event, EventBuild build) {
        // A null build records nothing.
        if (build == null) {
            return;
        }
        try {
            JSONObject props = new JSONObject();
            // The entrance is put in every case; the other three properties go in only when they
            // are not empty.
            props.put("entrance", build.entrance);
            if (!TextUtils.isEmpty(build.style1)) {
                props.put("style1", build.style1);
            }
            if (!TextUtils.isEmpty(build.rewardAmount)) {
                props.put("reward_amount", build.rewardAmount);
            }
            if (!TextUtils.isEmpty(build.rewardType)) {
                props.put("reward_type", build.rewardType);
            }
            SensorsDataAPI.sharedInstance().track(event, props);
        } catch (Exception e) {
            // A failure in the JSON or the analytics call is logged under the event name and does
            // not reach the caller.
            Log.e("ADEvent", event, e);
        }
    }
}
