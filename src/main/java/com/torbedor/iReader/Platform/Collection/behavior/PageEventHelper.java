package com.torbedor.iReader.Platform.Collection.behavior;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the page part of a tracking event: the page's name and the tab it shows.
 */
public class PageEventHelper {

    public static void putPageInfo(JSONObject object, String page, String tab) throws JSONException {
        object.put("page", page);
        object.put("tab", tab);
    }
}
