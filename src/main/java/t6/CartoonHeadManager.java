package t6;

import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.download.DownloadCache;
import com.torbedor.iReader.tools.FILE;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import o6.CartoonDownloadInfo;

/**
 * Keeps the chapter head downloads (HeadDownloadTask) by their keys until they are started, reads
 * stored heads, and caches loaded heads where the reader looks them up (DownloadCache).
 */
public class CartoonHeadManager {
    private static final CartoonHeadManager INSTANCE = new CartoonHeadManager();

    private final Map<String, HeadDownloadTask> tasks = new ConcurrentHashMap<>();

    public static CartoonHeadManager getInstance() {
        return INSTANCE;
    }

    public void addTask(HeadDownloadTask task) {
        tasks.put(task.getTaskKey(), task);
    }

    /** Starts the task added under key (once); an unknown key does nothing. */
    public void startTask(String key) {
        HeadDownloadTask task = tasks.remove(key);
        if (task != null) {
            task.start();
        }
    }

    /** The head stored in the file headPath; null when there is none or it holds no head. */
    public CartoonPaintHead loadHead(String headPath) {
        if (headPath == null || !FILE.isExist(headPath)) {
            return null;
        }
        return CartoonPaintHead.parse(FILE.read(headPath));
    }

    public void cacheHead(String key, CartoonDownloadInfo.TaskInfo info, CartoonPaintHead head) {
        DownloadCache.getInstance().putHead(key != null ? key : info.headPath, head);
    }
}
