package com.torbedor.iReader.Platform.Collection.behavior;

import android.content.Context;
import android.text.TextUtils;

import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;

import behavior.report.RealtimeEventUploader;
import behavior.report.TopicEvent;

import org.json.JSONArray;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The user-behaviour events of the app: a named event with its values, a click and an exposure.
 * Each is recorded through the app's analytics SDK; realtime events ask it to send at once.
 */
public class BEvent {

    private static final String TAG = "BEvent";
    static final String EVENT_CLICK = "behavior_click";
    static final String EVENT_SHOW = "behavior_show";
    static final String EVENT_PUSH = "behavior_push";

    public static Context getAppContext() {
        return APP.getAppContext();
    }

    public static void event(String name) {
        record(name, null, null, false);
    }

    public static void event(String name, int value) {
        record(name, null, String.valueOf(value), false);
    }

    public static void event(String name, Map<String, String> values) {
        record(name, values, null, false);
    }

    /**
     * name recorded under topic (none when null); realtime sends it at once.
     */
    public static void event(String topic, boolean realtime, String name, Map<String, String> values, boolean unique, Object config) {
        event(topic, realtime, name, values, unique, config, false);
    }

    public static void event(String topic, boolean realtime, String name, Map<String, String> values, boolean unique, Object config, boolean compress) {
        JSONObject props = toJson(values);
        try {
            if (!TextUtils.isEmpty(topic)) {
                props.put("topic", topic);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        track(name, props, realtime);
        if (realtime && !TextUtils.isEmpty(topic)) {
            sendToUserCenter(topic, values, config, compress);
        }
    }

    /**
     * A topic event to be sent at once goes to the user centre now (RealtimeEventUploader, on a
     * worker thread): as a form, or gzip-compressed when compress is set. config is the channel's
     * EventConfig, whose listener hears the outcome; one that could not be sent joins the
     * recorded events (postUcEvent).
     */
    private static void sendToUserCenter(String topic, Map<String, String> values, Object config, boolean compress) {
        EventConfig eventConfig = config instanceof EventConfig ? (EventConfig) config : null;
        TopicEvent topicEvent = new TopicEvent(topic, values == null ? new HashMap<String, String>() : new HashMap<>(values));
        RealtimeEventUploader uploader = compress
                ? new RealtimeEventUploader(new JSONArray().put(topicEvent.buildJson()).toString(), eventConfig)
                : new RealtimeEventUploader(topicEvent, eventConfig);
        DjThreadPool.execute(uploader);
    }

    /** A push message event (its action: click, show...), sent at once. */
    public static void pushEvent(Map<String, String> values) {
        record(EVENT_PUSH, values, null, true);
    }

    public static void clickEvent(Map<String, String> values, boolean realtime, Object config) {
        record(EVENT_CLICK, values, null, realtime);
    }

    public static void showEvent(Map<String, String> values, boolean realtime, Object config) {
        record(EVENT_SHOW, values, null, realtime);
    }

    /**
     * A user-center event that could not be sent at once (RealtimeEventUploader) joins the
     * recorded events under its topic, to be sent with them.
     */
    public static void postUcEvent(behavior.report.TopicEvent event) {
        if (event != null) {
            track(event.topic, event.buildJson(), false);
        }
    }

    /**
     * The app exits: what is recorded is sent now.
     */
    public static void exit(int reason) {
        LOG.I(TAG, "exit " + reason);
        SensorsDataAPI.sharedInstance().flush();
    }

    private static void record(String name, Map<String, String> values, String value, boolean realtime) {
        JSONObject props = toJson(values);
        if (value != null) {
            try {
                props.put("value", value);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
        track(name, props, realtime);
    }

    private static void track(String name, JSONObject props, boolean realtime) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        SensorsDataAPI.sharedInstance().track(name, props);
        if (realtime) {
            SensorsDataAPI.sharedInstance().flush();
        }
    }

    private static JSONObject toJson(Map<String, String> values) {
        JSONObject props = new JSONObject();
        if (values == null) {
            return props;
        }
        try {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                props.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return props;
    }
}
