/*
 * Builds ThreadPoolExecutors with a size, thread priority and queue order chosen by the caller.
 * Their threads come from a factory that numbers them per pool and clears the daemon flag.
 */
package com.torbedor.iReader.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class ExecutorFactory {

    protected static Executor newExecutor(int corePoolSize, int maximumPoolSize, int priority, QueueType queueType) {
        boolean isLIFO = queueType == QueueType.LIFO;
        // A LinkedBlockingQueue built without a capacity only refuses a task at Integer.MAX_VALUE
        // queued entries, so in FIFO mode the pool effectively stays at corePoolSize. The zero
        // keep-alive applies only to threads above the core size.
        BlockingQueue taskQueue = isLIFO ? new LIFOLinkedBlockingDeque() : new LinkedBlockingQueue();
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 0L, TimeUnit.MILLISECONDS, taskQueue, newThreadFactory(priority));
    }

    private static ThreadFactory newThreadFactory(int priority) {
        return new DefaultThreadFactory(priority);
    }

    private static class DefaultThreadFactory implements ThreadFactory {
        /**
         * Shared by every factory, so each new pool gets the next number: the first pool's threads
         * are Default-pool-1-thread-1, -2 and so on, and the second pool's start at
         * Default-pool-2-thread-1.
         */
        private static final AtomicInteger poolCount = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadCount = new AtomicInteger(1);
        private final String namePrefix;
        private final int priority;

        DefaultThreadFactory(int priority) {
            this.priority = priority;
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "Default-pool-" + poolCount.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 means the platform default; the daemon flag inherited from the
            // creating thread is cleared.
            Thread t = new Thread(group, r, namePrefix + threadCount.getAndIncrement(), 0);
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            // Thread.setPriority throws IllegalArgumentException outside 1 to 10, and it caps the
            // value at the thread group's maximum priority.
            t.setPriority(priority);
            return t;
        }
    }
}
