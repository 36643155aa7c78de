package com.torbedor.iReader.discover;

import org.json.JSONObject;

/**
 * One line of a menu the server configures (the mine page's menu): its title, the page it opens and
 * its highlight (focus: a version, newer ones show as new, and a short text), null without one.
 */
public class LineItemData {
    public String title;
    public String url;
    public Focus focus;

    public LineItemData(JSONObject obj) {
        title = obj.optString("title");
        url = obj.optString("url");
        JSONObject focusObj = obj.optJSONObject("focus");
        if (focusObj != null) {
            focus = new Focus();
            focus.version = focusObj.optInt("version");
            focus.desc = focusObj.optString("desc");
        }
    }

    public static class Focus {
        public int version;
        public String desc;
    }
}
