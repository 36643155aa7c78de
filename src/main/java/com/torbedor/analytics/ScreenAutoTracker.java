package com.torbedor.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen that names itself for the view-screen event: its url and the properties sent along.
 */
public interface ScreenAutoTracker {

    String getScreenUrl();

    JSONObject getTrackProperties() throws JSONException;
}
