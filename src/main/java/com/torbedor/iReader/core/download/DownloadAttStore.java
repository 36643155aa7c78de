/*
 * Keeps a small, insertion-ordered map from keys to boolean flags, stored with Java serialization
 * in the file at PATH.getDownloadAtt(). The singleton loads that file once, in its constructor.
 * setFlag changes only memory and save writes the whole map back, so a change is lost unless save
 * is called. A key that was never flagged reads as enabled.
 */
package com.torbedor.iReader.core.download;

import com.torbedor.iReader.app.PATH;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

public class DownloadAttStore {

    /**
     * volatile works with the double-checked lock in getInstance, so other threads see a fully
     * built instance.
     */
    private static volatile DownloadAttStore instance;
    private LinkedHashMap<String,Boolean> entries;

    private DownloadAttStore() {
        entries = new LinkedHashMap<>();
        entries.putAll(loadFromFile());
    }

    public static DownloadAttStore getInstance() {
        if (instance == null) {
            synchronized (DownloadAttStore.class) {
                if (instance == null) instance = new DownloadAttStore();
            }
        }
        return instance;
    }

    /**
     * Any failure, such as a missing file or a stored object of another type, is printed and
     * yields a new empty map, never null.
     */
    public LinkedHashMap<String,Boolean> loadFromFile(){
        ObjectInputStream input = null;
        FileInputStream fileInput = null;
        LinkedHashMap<String,Boolean> loadedEntries = null;
        try {
            try {
                fileInput = new FileInputStream(PATH.getDownloadAtt());
                input = new ObjectInputStream(fileInput);
                loadedEntries = (LinkedHashMap<String, Boolean>) input.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                // Closing the ObjectInputStream also closes the file stream under it, so the file
                // stream is closed directly only when the wrapper was never built.
                if (input != null) input.close();
                else if (fileInput != null) fileInput.close();
            } catch (Exception e) {
            }
        }
        return loadedEntries == null ? new LinkedHashMap<String,Boolean>() : loadedEntries;
    }

    /**
     * 未标记过时返回true，否则返回标记的值
     */
    public boolean isEnabled(String storeKey) {
        if (entries.containsKey(storeKey)) return entries.get(storeKey);
        else return true;
    }

    public void setFlag(String storeKey ,boolean enabled){
        // 超过上限时移除最早加入的标记
        if (entries.size() > 10) entries.remove(entries.keySet().iterator().next());
        entries.put(storeKey,enabled);
    }

    public void save(){
        ObjectOutputStream output = null;
        try {
            try {
                output = new ObjectOutputStream(new FileOutputStream(PATH.getDownloadAtt()));
                output.writeObject(entries);
            } catch (Exception e){
                e.printStackTrace();
            }
        } finally {
            try {
                if (output != null) output.close();
            } catch (Exception e) {
            }
        }
    }


}
