package download;

import com.torbedor.iReader.core.download.CloudDownload;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Downloads of cloud shelf books, one per book file: addTask starts one (unless that file is
 * already being fetched), cancelTask stops and forgets it.
 */
public class CloudDownloadManager {

    private static volatile CloudDownloadManager instance;

    private final Map<String, CloudDownload> tasks = new LinkedHashMap<>();

    public static CloudDownloadManager getInstance() {
        if (instance == null) {
            synchronized (CloudDownloadManager.class) {
                if (instance == null) {
                    instance = new CloudDownloadManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addTask(CloudDownload task) {
        if (task == null || tasks.containsKey(task.getBookPath())) {
            return;
        }
        tasks.put(task.getBookPath(), task);
        task.start();
    }

    public synchronized void cancelTask(String bookPath) {
        CloudDownload task = tasks.remove(bookPath);
        if (task != null) {
            task.cancel();
        }
    }

}
