package executor;

import com.torbedor.iReader.threadpool.ThreadPoolManager;

/** Runs work off the main thread, on the app's shared pool. */
public class BackgroundExecutor {

    public static void execute(Runnable task) {
        ThreadPoolManager.execute(task);
    }
}
