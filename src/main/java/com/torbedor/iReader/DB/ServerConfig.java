/*
 * Wraps one SharedPreferences file, iReaderServer.xml, as a lazily built singleton. The
 * constructor and each accessor call ensureInitialized, which uses double-checked locking on
 * volatile fields to open the preferences with the app-wide mode and keep one shared editor.
 * putLimitedString refuses writes once the file on disk exceeds 2048 bytes. clearPreferences
 * deletes the file and clears the in-memory copy.
 */
package com.torbedor.iReader.DB;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**
 * 单例的模式的数据访问接口，当前的配置文件存取使用的是SharedPreferences
 * 
 * 配置文件的加载将lazy-init的方法，第一次获取配置器时加载
 */
public final class ServerConfig {
	public final static String PREF_FILE_NAME = "iReaderServer.xml";

	private volatile static ServerConfig instance = null;

	private volatile SharedPreferences preferences;

	private volatile SharedPreferences.Editor editor;

	private ServerConfig() {
		prepare();
	}

	public static ServerConfig getInstance() {
		if (instance == null) {
			synchronized (ServerConfig.class) {
				if (instance == null) {
					instance = new ServerConfig();
				}
			}
		}
		return instance;
	}

	@SuppressLint("CommitPrefEdits")
	private void ensureInitialized() {
		if (preferences == null || editor == null) {
			synchronized (ServerConfig.class) {
				if (preferences == null || editor == null) {
					preferences = IreaderApplication
							.getInstance()
							.getSharedPreferences(PREF_FILE_NAME,
									APP.getPreferenceMode());
					editor = preferences.edit();
				}
			}
		}
	}

	@SuppressLint("ApplySharedPref")
	public void clearPreferences() {

		try {
			/* 删除所有的，直接删除文件 */
			FILE.delete(PATH.getSharePrefsDir() + PREF_FILE_NAME);
			preferences.edit().clear().apply();

		} catch (Exception e) {

		}
	}

	/**
	 * config文件总大小超过2kb时不再保存
	 * 
	 * @param key
	 * @param value
	 */
	public boolean putLimitedString(String key, String value) {
		ensureInitialized();
		// Measures the file as last written to disk. apply writes asynchronously, so recently
		// applied values may not count yet, and the value being added is not counted at all.
		if ((FILE.getSize(PATH.getSharePrefsDir()+PREF_FILE_NAME))>2048) {
			return false;
		}
		editor.putString(key, value);
		editor.apply();
		return true;
	}

	public void prepare() {
		ensureInitialized();
	}

	public String getString(String key, String defValue) {
		ensureInitialized();
		return preferences.getString(key, defValue);
	}

}
