package com.torbedor.iReader.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A small store of numbered values kept apart from the app's main preferences, so they outlive a
 * reset of those: slot 1 backs up the access token, slot 2 records the version whose guide was
 * shown.
 */
public class AppStatsReporter {

    private static final String PREFS = "app_stats";

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(int slot) {
        return "value_" + slot;
    }

    public static boolean hasValue(int slot) {
        return prefs().contains(key(slot));
    }

    public static String getValue(int slot) {
        return prefs().getString(key(slot), "");
    }

    public static void setValue(int slot, String value) {
        prefs().edit().putString(key(slot), value).apply();
    }

    public static void clearValue(int slot) {
        prefs().edit().remove(key(slot)).apply();
    }

    /** Records the value of a slot. */
    public static void report(int slot, String value) {
        setValue(slot, value);
    }
}
