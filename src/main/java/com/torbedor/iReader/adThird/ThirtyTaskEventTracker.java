package com.torbedor.iReader.adThird;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * The analytics of the thirty-day task popup: each request and show attempt with its outcome
 * ("请求成功", "展示失败" ...), the task's state ("已领取"/"未领取") and, on failure, why.
 */
public class ThirtyTaskEventTracker {
    static final String EVENT = "thirty_task_popup";

    public static void trackThirtyTaskPopup(String result, String state, String reason) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("result", result);
            obj.put("state", state);
            obj.put("reason", reason);
            EventTracker.track(EVENT, obj);
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
