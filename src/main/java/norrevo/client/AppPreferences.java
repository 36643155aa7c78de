package norrevo.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The socket push client's own preferences file: its device record, the heart beat period the
 * server asked for, the ids of the last messages shown. A put with a default stores the default
 * when the value is missing (null, or not above 0 for numbers).
 */
public class AppPreferences {
    public static final String PREFS_NAME = "norrevo_client";

    private static final AppPreferences INSTANCE = new AppPreferences();

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return NorrevoEnv.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putString(String key, String value, String defValue) {
        putString(key, value != null ? value : defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value, long defValue) {
        prefs().edit().putLong(key, value > 0 ? value : defValue).apply();
    }
}
