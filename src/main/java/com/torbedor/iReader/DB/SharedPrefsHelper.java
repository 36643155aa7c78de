/*
 * Lazily binds to a named SharedPreferences file through the application context and keeps one
 * Editor for every write. The typed put methods commit at once. putString only stages the value
 * and returns this, so calls can be chained before commit(). Getters return the supplied default
 * when a key is absent.
 */
package com.torbedor.iReader.DB;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

public class SharedPrefsHelper {

    private String prefsName;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private Context context;

    public SharedPrefsHelper(Context context,String prefsName){
        this.context = context;
        this.prefsName = prefsName;
    }

    @SuppressLint("CommitPrefEdits")
    private void ensureEditor(){
        if(prefs == null){
            prefs =  context.getApplicationContext().getSharedPreferences(prefsName, APP.getPreferenceMode());
            editor = prefs.edit();
        }
    }

    public synchronized boolean getBoolean(String key,boolean value){
        ensureEditor();
        return prefs.getBoolean(key, value);
    }
    public synchronized float getFloat(String key,float value){
        ensureEditor();
        return prefs.getFloat(key, value);
    }

    /**
     * Uses editor without calling ensureEditor, so some get or put on this object must run first.
     * The commit writes synchronously and includes everything staged, such as putString values.
     */
    public void commit(){
        editor.commit();
    }

    public synchronized void putBoolean(String key,boolean value){
        ensureEditor();
        editor.putBoolean(key, value);
        editor.commit();
    }
    public synchronized void putInt(String key,int value){
        ensureEditor();
        editor.putInt(key, value);
        editor.commit();
    }
    public synchronized void putLong(String key,long value){
        ensureEditor();
        editor.putLong(key, value);
        editor.commit();
    }
    public synchronized void putFloat(String key,float value){
        ensureEditor();
        editor.putFloat(key, value);
        editor.commit();
    }
    /**
     * Neither synchronized nor committing; the value is persisted only by commit() or a later
     * committing put.
     */
    public SharedPrefsHelper putString(String key,String value){
        ensureEditor();
        editor.putString(key, value);
        return this;
    }
    public synchronized void putStringAndCommit(String key,String value){
        ensureEditor();
        editor.putString(key, value);
        editor.commit();
    }
    public synchronized long getLong(String key,long value){
        ensureEditor();
        return prefs.getLong(key, value);
    }
    public synchronized int getInt(String key,int value){
        ensureEditor();
        return prefs.getInt(key, value);
    }
    public synchronized String getString(String key,String value){
        ensureEditor();
        return prefs.getString(key, value);
    }
}
