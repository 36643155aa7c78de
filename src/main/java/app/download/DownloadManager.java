/*
 * Process-wide registry of DownloadEntry objects keyed by their key and kept in insertion order in
 * a LinkedHashMap; each entry method is synchronized on the single instance.
 */
package app.download;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadManager {

    public static volatile DownloadManager instance;
    public Map<String, DownloadEntry> tasks;

    public DownloadManager() {
        initTasks();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private void initTasks() {
        if (tasks == null) {
            tasks = new LinkedHashMap<>();
        }
    }

    /**
     * Adding an entry whose key is already present replaces the old entry but keeps that key's
     * original place in the order.
     */
    public synchronized void addEntry(DownloadEntry entry) {
        tasks.put(entry.getKey(), entry);
    }

    public synchronized void removeEntry(String key) {
        tasks.remove(key);
    }

    public synchronized void cancelEntry(String key) {
    }

    /**
     * Returns null when no entry has that key.
     */
    public synchronized DownloadEntry getEntry(String key) {
        return tasks.get(key);
    }
}
