/*
 * Keeps the identity part's key/value settings in a private SharedPreferences file named
 * "identity", reached through one lazily built instance; each write uses apply, so it returns
 * before the value reaches disk.
 */
package com.torbedor.iReader.app.identity;

import android.content.Context;
import android.content.SharedPreferences;

/** The identity part's own preferences ("identity"), apart from the app's. */
public class SPHelperIdentity {

    private static volatile SPHelperIdentity sInstance;
    private final SharedPreferences prefs;

    private SPHelperIdentity(Context context) {
        prefs = context.getSharedPreferences("identity", Context.MODE_PRIVATE);
    }

    public static SPHelperIdentity getInstance() {
        if (sInstance == null) {
            synchronized (SPHelperIdentity.class) {
                if (sInstance == null) {
                    // IdentityInitHelper.init must have run before the first call, since the
                    // preferences are opened from its application; the volatile field and double
                    // check build one instance across threads.
                    sInstance = new SPHelperIdentity(IdentityInitHelper.getApplication());
                }
            }
        }
        return sInstance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
