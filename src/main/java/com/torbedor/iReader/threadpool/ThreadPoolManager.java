/*
 * Holds the app's shared executor in one static field, built through ExecutorFactory and rebuilt
 * after shutdown. getExecutor, getOrCreateExecutor and execute all check and fill that same field
 * under the class lock, so whichever call creates the pool first fixes its settings.
 */
package com.torbedor.iReader.threadpool;

import com.torbedor.iReader.app.APP;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class ThreadPoolManager {

    private static Executor executor = null;
    public static final int CORE_POOL_SIZE = 3;//线程池中保留在线程池中的线程数量即使它们是空闲的
    private static final int PRIORITY = 4;

    private static final QueueType QUEUE_TYPE = QueueType.FIFO;//后进先出(LIFO)或先进先出(FIFO),线程池中的workQueues

    private static Executor createExecutor() {

        // The maximum is the core count but never below 3: 2 cores give a maximum of 3, and 8
        // cores give 8.
        int maxThreadCount = APP.getNumCores();
        if (maxThreadCount < CORE_POOL_SIZE) {
            maxThreadCount = CORE_POOL_SIZE;
        }
        executor = ExecutorFactory.newExecutor(CORE_POOL_SIZE, maxThreadCount, PRIORITY, QUEUE_TYPE);
        return executor;
    }

    public static Executor getExecutor() {
        if (executor == null || ((ExecutorService) executor).isShutdown()) {
            synchronized (ThreadPoolManager.class) {
                // Checked again inside the lock, so two threads that both saw a missing or
                // shut-down pool create only one.
                if (executor == null || ((ExecutorService) executor).isShutdown()) {
                    executor = createExecutor();
                }
            }
        }
        return executor;
    }

    /**
     * The arguments are used only when no live executor exists. Otherwise the existing pool is
     * returned unchanged, whatever sizes it was built with.
     */
    public static Executor getOrCreateExecutor(int corePoolSize, int maximumPoolSize, int priority, QueueType queueType) {
        if (executor == null || ((ExecutorService) executor).isShutdown()) {
            synchronized (ThreadPoolManager.class) {
                if (executor == null || ((ExecutorService) executor).isShutdown()) {
                    executor = ExecutorFactory.newExecutor(corePoolSize, maximumPoolSize, priority, queueType);
                }
            }
        }
        return executor;
    }

    /**
     * Stops new submissions and lets queued tasks finish; the next getExecutor call then builds a
     * fresh pool.
     */
    public static void shutdown() {
        synchronized (ThreadPoolManager.class) {
            if (executor != null) {
                if (!((ExecutorService) executor).isShutdown()) {
                    ((ExecutorService) executor).shutdown();
                }
            }
        }
    }

    public static void execute(final Runnable task) {
        // Holding the lock keeps shutdown from running between fetching the executor and
        // submitting to it.
        synchronized (ThreadPoolManager.class) {
            ThreadPoolManager.getExecutor().execute(task);
        }
    }

    /** Same as execute. */
    public static void execute2(final Runnable task) {
        execute(task);
    }
}
