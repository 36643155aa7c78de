package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

/** The extra settings of a bubble or red-envelope task: its link, picture and show interval (minutes). */
public class Extension {
    private String url;
    private String picUrl;
    private int interval;

    /** Null for a missing object. */
    public static Extension parseJSON(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        Extension extension = new Extension();
        extension.url = obj.optString("url", "");
        extension.picUrl = obj.optString("picUrl", "");
        extension.interval = obj.optInt("interval");
        return extension;
    }

    public String getUrl() {
        return url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getInterval() {
        return interval;
    }

    @Override
    public String toString() {
        return "Extension{url='" + url + "', picUrl='" + picUrl + "', interval=" + interval + '}';
    }
}
