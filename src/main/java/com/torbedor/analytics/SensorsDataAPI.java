/*
 * Holds one process-wide instance that startWithConfigOptions must set up before use; it sets the
 * context, the options and a stored anonymous id. track() merges the properties, stamps an
 * increasing id and the distinct id, hands the event to each listener and queues it. flush() moves
 * the queue to a single sender thread and puts the batch back at the front if posting fails. The
 * listeners, properties, login id, queue and timers are shared across threads and guarded by this
 * object's monitor.
 */
package com.torbedor.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.torbedor.analytics.listener.SAEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app's own analytics SDK. Each event is built from the super properties, the dynamic super
 * properties and the event's own properties, handed to the listeners and queued; flush() posts
 * the queue as a JSON array to the server URL of the start-up options and keeps it when sending
 * fails.
 */
public class SensorsDataAPI {

    private static final String TAG = "SensorsDataAPI";
    /**
     * This preferences file holds the anonymous id and the install-recorded flag.
     */
    private static final String PREF_NAME = "com.torbedor.analytics";
    private static final String KEY_ANONYMOUS_ID = "anonymous_id";
    private static final String KEY_APP_INSTALL = "first_track_installation";

    /**
     * Created eagerly; its fields stay unset until startWithConfigOptions runs.
     */
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();
    /**
     * Increased once per track event; profileSet records do not use it.
     */
    private static final AtomicLong sIncrementId = new AtomicLong();

    private Context context;
    private SAConfigOptions configOptions;
    private String anonymousId;
    private String loginId;
    private final JSONObject superProperties = new JSONObject();
    private SensorsDataDynamicSuperProperties dynamicSuperProperties;
    private final List<SAEventListener> listeners = new ArrayList<>();
    private final List<JSONObject> queue = new ArrayList<>();
    /**
     * Maps each event name to {accumulated ms, running since, or 0 when paused}.
     */
    private final Map<String, long[]> timers = new HashMap<>();
    /**
     * A single thread runs flushes one at a time, so a failed batch is back in the queue before
     * the next flush takes it.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    private SensorsDataAPI() {
    }

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        // The application context is kept when there is one, so the context passed in is not the
        // one held.
        INSTANCE.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        INSTANCE.configOptions = options;
        SharedPreferences sp = INSTANCE.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_ANONYMOUS_ID, null);
        // An id that is missing or empty is replaced by a random UUID and stored, so the same id
        // is used across launches.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_ANONYMOUS_ID, id).apply();
        }
        INSTANCE.anonymousId = id;
    }

    public static SAConfigOptions getConfigOptions() {
        return INSTANCE.configOptions;
    }

    /**
     * The id of the last event recorded in this process; ids count up from 1.
     */
    public static long getIncrementId() {
        // Returns 0 before any event is tracked.
        return sIncrementId.get();
    }

    public void login(String loginId) {
        synchronized (this) {
            this.loginId = loginId;
        }
        // Listeners are called on a copy, outside the lock.
        for (SAEventListener listener : snapshotListeners()) {
            listener.login();
        }
    }

    public void onAppExitClearData() {
        synchronized (this) {
            // Timers ended after this record their event without $event_duration.
            timers.clear();
        }
    }

    public void addEventListener(SAEventListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (this) {
            listeners.add(listener);
        }
    }

    public void registerSuperProperties(JSONObject properties) {
        if (properties == null) {
            return;
        }
        synchronized (this) {
            // The new keys overwrite the old ones, so the latest registration wins.
            merge(superProperties, properties);
        }
    }

    public void registerDynamicSuperProperties(SensorsDataDynamicSuperProperties properties) {
        synchronized (this) {
            dynamicSuperProperties = properties;
        }
    }

    public void trackFragmentAppViewScreen() {
    }

    /**
     * A profile record goes only to the queue: it gets no _track_id and no listener sees it.
     */
    public void profileSet(JSONObject properties) {
        JSONObject record = new JSONObject();
        try {
            record.put("type", "profile_set");
            record.put("time", System.currentTimeMillis());
            record.put("distinct_id", getDistinctId());
            record.put("properties", properties == null ? new JSONObject() : properties);
        } catch (Exception e) {
            Log.e(TAG, "profileSet", e);
            return;
        }
        enqueue(record);
    }

    /**
     * Records $AppInstall once per installation.
     */
    public void trackAppInstall(JSONObject properties) {
        // Without a context the flag cannot be checked, so each call records the event.
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            if (sp.getBoolean(KEY_APP_INSTALL, false)) {
                return;
            }
            // The flag is stored before tracking, so a failure in track still counts as recorded.
            sp.edit().putBoolean(KEY_APP_INSTALL, true).apply();
        }
        track("$AppInstall", properties);
    }

    public void track(String eventName, JSONObject properties) {
        // Events without a name are dropped without a trace.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // Later sources overwrite earlier ones: with super {a:1}, dynamic {a:2} and own {a:3}, the
        // event gets a = 3.
        JSONObject props = new JSONObject();
        SensorsDataDynamicSuperProperties dynamic;
        synchronized (this) {
            merge(props, superProperties);
            dynamic = dynamicSuperProperties;
        }
        if (dynamic != null) {
            // The dynamic provider is called outside the lock; if it throws, the error is logged
            // and the event is still sent.
            try {
                merge(props, dynamic.getDynamicSuperProperties());
            } catch (Throwable e) {
                Log.e(TAG, "dynamic super properties", e);
            }
        }
        merge(props, properties);
        JSONObject event = new JSONObject();
        try {
            // The id is taken first; if building the event fails, that number is skipped.
            event.put("_track_id", sIncrementId.incrementAndGet());
            event.put("type", "track");
            event.put("event", eventName);
            event.put("time", System.currentTimeMillis());
            event.put("distinct_id", getDistinctId());
            synchronized (this) {
                if (!TextUtils.isEmpty(loginId)) {
                    event.put("login_id", loginId);
                }
                if (!TextUtils.isEmpty(anonymousId)) {
                    event.put("anonymous_id", anonymousId);
                }
            }
            event.put("properties", props);
        } catch (Exception e) {
            Log.e(TAG, "track " + eventName, e);
            return;
        }
        // configOptions is null before start-up, and then nothing is logged.
        if (configOptions != null && configOptions.log) {
            Log.i(TAG, event.toString());
        }
        for (SAEventListener listener : snapshotListeners()) {
            // Each listener is guarded on its own, so one that throws does not stop the others or
            // the enqueue.
            try {
                listener.trackEvent(event);
            } catch (Throwable e) {
                Log.e(TAG, "listener", e);
            }
        }
        enqueue(event);
    }

    /**
     * Records $AppViewScreen for an activity or fragment: its class as the screen name, plus the
     * url and properties that a ScreenAutoTracker gives.
     */
    public void trackViewScreen(Object screen) {
        if (screen == null) {
            return;
        }
        JSONObject props = new JSONObject();
        try {
            // For an anonymous class getCanonicalName is null, and org.json's put with a null
            // value stores no key.
            props.put("$screen_name", screen.getClass().getCanonicalName());
            if (screen instanceof Activity) {
                CharSequence title = ((Activity) screen).getTitle();
                if (!TextUtils.isEmpty(title)) {
                    props.put("$title", title.toString());
                }
            }
            if (screen instanceof ScreenAutoTracker) {
                ScreenAutoTracker tracker = (ScreenAutoTracker) screen;
                String url = tracker.getScreenUrl();
                if (!TextUtils.isEmpty(url)) {
                    props.put("$url", url);
                }
                merge(props, tracker.getTrackProperties());
            }
        } catch (Exception e) {
            // Whatever was gathered before the exception is still tracked.
            Log.e(TAG, "trackViewScreen", e);
        }
        track("$AppViewScreen", props);
    }

    /**
     * Starts timing event; returns the name under which the timer runs.
     */
    public String trackTimerStart(String eventName) {
        synchronized (this) {
            // {accumulated ms, running since (0 when paused)}
            timers.put(eventName, new long[]{0, SystemClock.elapsedRealtime()});
        }
        return eventName;
    }

    public void trackTimerPause(String eventName) {
        synchronized (this) {
            long[] timer = timers.get(eventName);
            // Only a running timer pauses; it adds the time elapsed since it last started.
            if (timer != null && timer[1] != 0) {
                timer[0] += SystemClock.elapsedRealtime() - timer[1];
                timer[1] = 0;
            }
        }
    }

    public void trackTimerResume(String eventName) {
        synchronized (this) {
            long[] timer = timers.get(eventName);
            // Only a paused timer resumes.
            if (timer != null && timer[1] == 0) {
                timer[1] = SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * Records eventName with $event_duration in seconds when a timer for it runs.
     */
    public void trackTimerEnd(String eventName, JSONObject properties) {
        long[] timer;
        synchronized (this) {
            // The timer is removed, so each timer ends once.
            timer = timers.remove(eventName);
        }
        JSONObject props = new JSONObject();
        merge(props, properties);
        if (timer != null) {
            // For example, 3000 ms accumulated plus 2000 ms running gives 5000 ms, stored as 5.0
            // seconds; this overwrites any $event_duration in the given properties.
            long duration = timer[0] + (timer[1] != 0 ? SystemClock.elapsedRealtime() - timer[1] : 0);
            try {
                props.put("$event_duration", duration / 1000.0);
            } catch (Exception e) {
                Log.e(TAG, "trackTimerEnd", e);
            }
        }
        // With no timer the event is still tracked, only without a duration.
        track(eventName, props);
    }

    public String getScreenOrientation() {
        if (context == null) {
            return "";
        }
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return "landscape";
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return "portrait";
        }
        // Returns an empty string for orientations that are neither landscape nor portrait.
        return "";
    }

    /**
     * Posts the queued events to the server URL on the SDK's own thread.
     */
    public void flush() {
        final String serverUrl = configOptions == null ? null : configOptions.serverUrl;
        // Without a server URL nothing is sent and the queue stays as it is.
        if (TextUtils.isEmpty(serverUrl)) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                List<JSONObject> batch;
                synchronized (SensorsDataAPI.this) {
                    if (queue.isEmpty()) {
                        return;
                    }
                    // The queue is copied and cleared under the lock, so events tracked during the
                    // post go into the fresh queue.
                    batch = new ArrayList<>(queue);
                    queue.clear();
                }
                if (!post(serverUrl, batch)) {
                    synchronized (SensorsDataAPI.this) {
                        // Putting the batch back at the front keeps it ahead of events queued
                        // meanwhile.
                        queue.addAll(0, batch);
                    }
                }
            }
        });
    }

    /**
     * Sends the batch as one JSON array with 10-second timeouts; only a 2xx response counts as
     * sent.
     */
    private boolean post(String serverUrl, List<JSONObject> batch) {
        HttpURLConnection conn = null;
        try {
            JSONArray array = new JSONArray();
            for (JSONObject event : batch) {
                array.put(event);
            }
            byte[] body = array.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new java.net.URL(serverUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w(TAG, "flush: HTTP " + code + ", " + batch.size() + " events kept");
                return false;
            }
            return true;
        } catch (Throwable e) {
            Log.w(TAG, "flush failed, " + batch.size() + " events kept: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private synchronized String getDistinctId() {
        // The login id takes precedence over the anonymous id once it is set.
        return !TextUtils.isEmpty(loginId) ? loginId : anonymousId;
    }

    private synchronized List<SAEventListener> snapshotListeners() {
        return new ArrayList<>(listeners);
    }

    private synchronized void enqueue(JSONObject record) {
        queue.add(record);
    }

    /**
     * Copies the top-level keys onto target, overwriting keys it already has; a null source
     * changes nothing.
     */
    private static void merge(JSONObject target, JSONObject source) {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                target.put(key, source.opt(key));
            } catch (Exception e) {
                Log.e(TAG, "merge " + key, e);
            }
        }
    }
}
