/*
 * Lazily builds one process-wide fixed-size pool and sends Runnables to it. execute and execute3
 * both submit through getExecutor, while postToApp skips the pool and hands the action to the
 * application object's post.
 */
package com.torbedor.iReader.threadpool;

import com.torbedor.iReader.app.IreaderApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DjThreadPool {
    private static ExecutorService executor = null;

    private static ExecutorService createExecutor() {
        int processors = Runtime.getRuntime().availableProcessors();
        // Core and maximum are both the processor count, so on 8 processors up to 8 threads run
        // and further tasks wait in the unbounded queue.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(processors, processors, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
            private final AtomicInteger threadIndex = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                // Threads are named dj_thread_1, dj_thread_2 and so on, counting every thread this
                // factory creates, including replacements for timed-out ones.
                t.setName("dj_thread_" + threadIndex.getAndIncrement());
                return t;
            }
        });
        // Even core threads exit after the 1-second keep-alive, so an idle pool holds no threads
        // and the next submit starts new ones.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public static ExecutorService getExecutor() {
        if (executor == null) {
            executor = createExecutor();
        }
        return executor;
    }

    public static void postToApp(Runnable action) {
        IreaderApplication.getInstance().post(action);
    }

    public static void execute(Runnable action) {
        getExecutor().execute(action);
    }

    /** Runs the action on this pool (the form the ad initialisers call). */
    public static void execute3(Runnable action) {
        execute(action);
    }
}
