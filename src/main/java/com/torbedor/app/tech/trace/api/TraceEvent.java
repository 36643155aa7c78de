package com.torbedor.app.tech.trace.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A tech-trace event: its event id and time, plus the @SerializedName fields of the subclass.
 * report() turns it into JSON and queues it for the trace uploader, which takes the queue with
 * drainPending(); report(true) asks for the queue to be sent at once.
 */
public abstract class TraceEvent {

    private static final String TAG = "TraceEvent";
    private static final Gson GSON = new Gson();
    private static final List<String> PENDING = new ArrayList<>();
    private static boolean sendRequested;

    @SerializedName("eid")
    private final String eid;

    @SerializedName("event_time")
    private long eventTime;

    protected TraceEvent(String eid) {
        this.eid = eid;
    }

    public final String getEid() {
        return eid;
    }

    public void report(boolean immediately) {
        eventTime = System.currentTimeMillis();
        String json;
        try {
            json = GSON.toJson(this);
        } catch (Throwable e) {
            Log.e(TAG, "report " + eid, e);
            return;
        }
        synchronized (PENDING) {
            PENDING.add(json);
            if (immediately) {
                sendRequested = true;
            }
        }
    }

    /**
     * Hands over the queued events, oldest first, and empties the queue.
     */
    public static List<String> drainPending() {
        synchronized (PENDING) {
            List<String> out = new ArrayList<>(PENDING);
            PENDING.clear();
            sendRequested = false;
            return out;
        }
    }

    /**
     * True when an event was reported with immediately = true since the last drain.
     */
    public static boolean isSendRequested() {
        synchronized (PENDING) {
            return sendRequested;
        }
    }
}
