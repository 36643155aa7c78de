package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

/** A task's state as the server reports it: when it was last drawn (ms) and how often today. */
public class SStatus {
    private long drawTime;
    private int count;

    /** Null for a missing object. */
    public static SStatus parseJSON(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        SStatus status = new SStatus();
        status.drawTime = obj.optLong("drawTime");
        status.count = obj.optInt("count");
        return status;
    }

    public long getDrawTime() {
        return drawTime;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "SStatus{drawTime=" + drawTime + ", count=" + count + '}';
    }
}
