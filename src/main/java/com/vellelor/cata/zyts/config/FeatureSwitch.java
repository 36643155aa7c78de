package com.vellelor.cata.zyts.config;

import com.torbedor.iReader.DB.SPHelper;

import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * The server's feature switches, kept in the preferences ("feature_switch_" + key; on unless the
 * server turned it off), and the tasks a screen still waits for before it goes on.
 */
public class FeatureSwitch {

    public static final String CALENDAR = "calendar";
    /** The launch screen's waiting tasks. */
    public static final String welcomeKey = "welcome";

    static final String SP_PREFIX = "feature_switch_";

    public interface Callback {
        /** The switches are there; cached is true when they came from the stored copy. */
        void onLoaded(boolean cached);
    }

    private static final HashMap<String, Boolean> CACHE = new HashMap<>();
    private static final HashMap<String, LinkedHashSet<String>> PENDING = new HashMap<>();

    public static synchronized boolean isEnabled(String key) {
        Boolean value = CACHE.get(key);
        if (value == null) {
            value = SPHelper.getInstance().getBoolean(SP_PREFIX + key, true);
            CACHE.put(key, value);
        }
        return value;
    }

    /** Forgets what was read, so the next check reads the stored switches again. */
    public static synchronized void reset() {
        CACHE.clear();
    }

    /** The tasks the screen under key still waits for; empty when none. */
    public static synchronized String[] getPendingTasks(String key) {
        LinkedHashSet<String> tasks = PENDING.get(key);
        return tasks == null ? new String[0] : tasks.toArray(new String[0]);
    }
}
