package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

/** The bubble a read-end task shows: its text and how many seconds it stays. */
public class Bubble {
    private String text;
    private int showTime;

    /** Null for a missing object. */
    public static Bubble parseJSON(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        Bubble bubble = new Bubble();
        bubble.text = obj.optString("text", "");
        bubble.showTime = obj.optInt("showTime");
        return bubble;
    }

    public String getText() {
        return text;
    }

    public int getShowTime() {
        return showTime;
    }

    @Override
    public String toString() {
        return "Bubble{text='" + text + "', showTime=" + showTime + '}';
    }
}
