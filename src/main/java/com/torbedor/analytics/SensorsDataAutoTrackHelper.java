/*
 * Each public track method fills a new JSONObject with element properties and passes it to
 * SensorsDataAPI.sharedInstance().track under the single event name in APP_CLICK.
 * putViewProperties adds view fields, putContent adds non-empty text, and findActivity supplies
 * the screen name. Property building runs inside try, so a failure is logged, the properties stop
 * where it happened, and the event is still tracked. Only trackViewOnClick, trackMenuItem and
 * trackRadioGroup return early, and only on a null argument.
 */
package com.torbedor.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Called from click and selection listeners: records the $AppClick event of the view, menu item,
 * list item or radio button, and does nothing else. loadUrl2/postUrl2 follow a web view's own
 * loadUrl/postUrl, which has already loaded the page, and do nothing.
 */
public class SensorsDataAutoTrackHelper {

    private static final String TAG = "SensorsDataAutoTrack";
    private static final String APP_CLICK = "$AppClick";

    public static void trackViewOnClick(View view) {
        if (view == null) {
            return;
        }
        JSONObject props = new JSONObject();
        try {
            putViewProperties(props, view);
        } catch (Exception e) {
            Log.e(TAG, "trackViewOnClick", e);
        }
        SensorsDataAPI.sharedInstance().track(APP_CLICK, props);
    }

    public static void trackListView(AdapterView<?> parent, View view, int position) {
        JSONObject props = new JSONObject();
        try {
            if (parent != null) {
                putViewProperties(props, parent);
            }
            // The position is sent as a string, so 3 becomes "3"; text from a TextView row then
            // sets $element_content.
            props.put("$element_position", String.valueOf(position));
            if (view instanceof TextView) {
                putContent(props, ((TextView) view).getText());
            }
        } catch (Exception e) {
            Log.e(TAG, "trackListView", e);
        }
        SensorsDataAPI.sharedInstance().track(APP_CLICK, props);
    }

    public static void trackMenuItem(MenuItem menuItem) {
        if (menuItem == null) {
            return;
        }
        JSONObject props = new JSONObject();
        try {
            props.put("$element_type", "MenuItem");
            // The item id is sent as its number in text form, not as a resource entry name the way
            // views get one.
            props.put("$element_id", String.valueOf(menuItem.getItemId()));
            putContent(props, menuItem.getTitle());
        } catch (Exception e) {
            Log.e(TAG, "trackMenuItem", e);
        }
        SensorsDataAPI.sharedInstance().track(APP_CLICK, props);
    }

    public static void trackRadioGroup(RadioGroup group, int checkedId) {
        if (group == null) {
            return;
        }
        JSONObject props = new JSONObject();
        try {
            putViewProperties(props, group);
            // When no view in the group has checkedId, checked is null, the instanceof test fails
            // and no content is added.
            View checked = group.findViewById(checkedId);
            if (checked instanceof TextView) {
                putContent(props, ((TextView) checked).getText());
            }
        } catch (Exception e) {
            Log.e(TAG, "trackRadioGroup", e);
        }
        SensorsDataAPI.sharedInstance().track(APP_CLICK, props);
    }

    public static void loadUrl2(WebView webView, String url) {
    }

    public static void postUrl2(WebView webView, String url, byte[] postData) {
    }

    private static void putViewProperties(JSONObject props, View view) throws Exception {
        props.put("$element_type", view.getClass().getSimpleName());
        // A view with no id (View.NO_ID) gets no $element_id key at all.
        if (view.getId() != View.NO_ID) {
            try {
                props.put("$element_id", view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                props.put("$element_id", String.valueOf(view.getId()));
            }
        }
        if (view instanceof TextView) {
            putContent(props, ((TextView) view).getText());
        }
        // A view whose context chain holds no Activity gets no $screen_name.
        Activity activity = findActivity(view.getContext());
        if (activity != null) {
            props.put("$screen_name", activity.getClass().getCanonicalName());
        }
    }

    private static void putContent(JSONObject props, CharSequence text) throws Exception {
        // TextUtils.isEmpty is true for both null and empty text, so neither adds a key, and any
        // earlier $element_content is kept.
        if (!TextUtils.isEmpty(text)) {
            props.put("$element_content", text.toString());
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers through getBaseContext until an Activity turns up; a
        // context that is not a wrapper, or null, ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
