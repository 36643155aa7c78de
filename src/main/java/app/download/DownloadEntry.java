/*
 * Pairs a Download task with the key that DownloadManager uses to store and look it up.
 */
package app.download;

public class DownloadEntry {
    public String key;
    public Download task;

    public DownloadEntry(String key, Download task) {
        this.key = key;
        this.task = task;
    }

    public Download getTask(){
        return task;
    }

    public String getKey(){
        return key;
    }
}
