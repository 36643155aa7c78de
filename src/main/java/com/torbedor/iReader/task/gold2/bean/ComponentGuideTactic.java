package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

/**
 * The tactic of the home-screen widget guide: whether the guide is on (guideStatus 1) and how many
 * minutes must be read in a day before it shows (guideDeepTime).
 */
public class ComponentGuideTactic {
    private int guideStatus;
    private int guideDeepTime;

    /** Null for a missing object. */
    public static ComponentGuideTactic parse(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ComponentGuideTactic tactic = new ComponentGuideTactic();
        tactic.guideStatus = obj.optInt("guideStatus");
        tactic.guideDeepTime = obj.optInt("guideDeepTime");
        return tactic;
    }

    public int getGuideStatus() {
        return guideStatus;
    }

    public int getGuideDeepTime() {
        return guideDeepTime;
    }
}
