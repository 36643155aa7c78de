/*
 * Lazily created singleton around one SharedPreferences file for temporary book values, opened
 * with the mode from APP.getPreferenceMode(). The preferences and editor fields are volatile and
 * are loaded under double-checked locking on the class. Every accessor except getPreferences calls
 * loadPrefs first. Each write goes through the one shared editor and ends with apply, so writes
 * land asynchronously.
 */
package com.torbedor.iReader.DB;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;

public class TmpBookPreferences {
	public final static String PREFS_NAME = "com.torbedor.iReader.SharedPreferences.tmpBook";
	private volatile SharedPreferences preferences;
	private volatile static TmpBookPreferences instance;
	private volatile SharedPreferences.Editor editor;

	private TmpBookPreferences() {
		reload();
	}

	/**
	 * instance is volatile, so a thread that skips the lock still sees a fully constructed object.
	 */
	public static TmpBookPreferences getInstance() {
		if (instance == null) {
			synchronized (TmpBookPreferences.class) {
				if (instance == null) {
					instance = new TmpBookPreferences();
				}
			}

		}
		return instance;
	}
	@SuppressLint("CommitPrefEdits")
	private void loadPrefs() {
		// Either field being null triggers a load. The repeated check under the lock keeps two
		// threads from both opening the file and creating editors.
		if (preferences == null || editor==null) {
			synchronized (TmpBookPreferences.class) {
				if (preferences == null || editor==null) {
					preferences = IreaderApplication.getInstance()
							.getSharedPreferences(PREFS_NAME, APP.getPreferenceMode());
					editor = preferences.edit();
				}
			}

		}
	}
	@SuppressLint("CommitPrefEdits")
	private void loadPrefs(Context c) {
		if (preferences == null || editor==null) {
			synchronized (TmpBookPreferences.class) {
				if (preferences == null || editor==null) {
					// Uses the caller's application context rather than IreaderApplication. After
					// any earlier load, the null checks make this a no-op.
					preferences = c.getApplicationContext()
							.getSharedPreferences(PREFS_NAME, APP.getPreferenceMode());
					editor = preferences.edit();
				}
			}

		}
	}
	public void init(Context c){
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
	/**
	 * After the removal is applied, getters for this key return their default value.
	 */
	public void remove(String tag) {
		loadPrefs();
		editor.remove(tag);
		editor.apply();
	}

	public void putFloat(String tag, float value) {
		loadPrefs();
		editor.putFloat(tag, value);
		editor.apply();
	}
	public void putLong(String tag, long value) {
		loadPrefs();
		editor.putLong(tag, value).apply();
	}
	public boolean getBoolean(String tag, boolean def) {
		loadPrefs();
		preferences.getBoolean(tag, def);
		return preferences.getBoolean(tag, def);
	}

	public float getFloat(String tag, float def) {
		loadPrefs();
		return preferences.getFloat(tag, def);
	}
	/**
	 * Does not call loadPrefs, so it depends on the constructor's reload having set the field.
	 */
	public SharedPreferences getPreferences() {
		return preferences;
	}

	public String getString(String key, String defaultValue) {
		loadPrefs();
		return preferences.getString(key, defaultValue);
	}

	public int getInt(String key, int defaultValue){
		loadPrefs();
		return preferences.getInt(key, defaultValue);
	}

	public void putInt(String key, int value){
		loadPrefs();
		editor.putInt(key, value);
		editor.apply();
	}

	public void putString(String key, String value) {
		loadPrefs();
		editor.putString(key, value);
		editor.apply();
	}

	public long getLong(String key, long defaultValue) {
		loadPrefs();
		return preferences.getLong(key, defaultValue);
	}
}
