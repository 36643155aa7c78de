/*
 * Process-wide singleton over one private SharedPreferences file for plugin values, built eagerly
 * when the class loads. Every getter and putter first calls loadPrefs, which opens the file and a
 * single shared Editor if they are not open yet, so callers need no init call. Each put stages its
 * value in that shared editor and calls apply, which writes asynchronously. init(Context) opens
 * the same file through IreaderApplication instead of PluginRely's app context.
 */
package com.torbedor.iReader.DB;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.Set;

/**
 * 为了插件内tag存取
 */
public class PluginPreferences {
    public final static String PREFS_NAME = "com.torbedor.iReader.SharedPreferences.commonPlugin";
    private SharedPreferences  preferences;
    private SharedPreferences.Editor   editor;
    private static PluginPreferences   instance;

    static {
        // Because the instance is built in a static initializer, the constructor's reload, and
        // with it PluginRely.getAppContext(), runs when this class is first touched.
        instance = new PluginPreferences();

    }

    private PluginPreferences() {
        reload();
    }

    public static PluginPreferences getInstance() {
        return instance;
    }

    @SuppressLint("CommitPrefEdits")
    private void loadPrefs() {
        // The file and its editor are opened once; every later put reuses that same editor.
        if (preferences == null) {
            preferences = PluginRely.getAppContext()
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void loadPrefs(Context c) {
        // Opens the same PREFS_NAME file through IreaderApplication. Once either loadPrefs variant
        // has run, the null check turns this into a no-op.
        if (preferences == null) {
            preferences = IreaderApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
    }

    public void init(Context c) {
        loadPrefs(c);
    }

    public void reload() {
        loadPrefs();
    }

    public void putBoolean(String tag, boolean value) {
        loadPrefs();
        editor.putBoolean(tag, value);
        editor.apply();
    }

    public void putInt(String tag, int value) {
        loadPrefs();
        editor.putInt(tag, value);
        editor.apply();
    }

    public void putFloat(String tag, float value) {
        loadPrefs();
        editor.putFloat(tag, value);
        editor.apply();
    }

    public boolean getBoolean(String tag, boolean def) {
        loadPrefs();
        preferences.getBoolean(tag, def);
        return preferences.getBoolean(tag, def);
    }

    public int getInt(String tag, int def) {
        loadPrefs();
        return preferences.getInt(tag, def);
    }

    public float getFloat(String tag, float def) {
        loadPrefs();
        return preferences.getFloat(tag, def);
    }

    /**
     * Unlike the other accessors, this does not call loadPrefs. It relies on the constructor
     * having already loaded the file.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    public String getString(String key, String defaultValue) {
        loadPrefs();
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        loadPrefs();
        editor.putString(key, value);
        // Any exception thrown by apply is caught and ignored, so putString never propagates it to
        // the caller.
        try{
            editor.apply();
        }catch (Exception e) {
        }
        
    }

    public void putStringSet(String key, Set<String> value) {
        loadPrefs();
        editor.putStringSet(key, value);
        editor.apply();
    }

    public long getLong(String key, long defaultValue) {
        loadPrefs();
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        loadPrefs();
        editor.putLong(key, value);
        editor.apply();
    }
}
