/*
 * Lazily keeps one unbounded pool whose threads are all named "FIFO Thread" at priority 4, and
 * rebuilds it whenever it is found shut down. Creation and submission lock ThreadPoolManager's
 * class object, so they are serialized with that class's own calls.
 */
package com.torbedor.iReader.threadpool;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FifoThreadPool {

    private static Executor executor = null;
    private static final int PRIORITY = 4;


    private static Executor createExecutor() {
        // With zero core threads and an unbounded queue, ThreadPoolExecutor queues each task and
        // starts a worker only when none is running. Tasks therefore run largely one at a time in
        // submission order, and with a keep-alive of 0 the worker exits as soon as the queue is
        // empty.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setPriority(PRIORITY);
                t.setName("FIFO Thread");
                return t;
            }
        });
        return executor;
    }

    public static Executor getExecutor() {
        if (executor == null || ((ExecutorService) executor).isShutdown()) {
            synchronized (ThreadPoolManager.class) {
                executor = createExecutor();
            }
        }
        return executor;
    }

    public static void execute(Runnable task) {
        synchronized (ThreadPoolManager.class) {
            getExecutor().execute(task);
        }
    }
}
