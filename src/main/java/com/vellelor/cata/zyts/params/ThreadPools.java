/*
 * Creates the program's shared executors as static fields at class load: a two-thread extra pool,
 * a core pool and a single-thread cached pool that are built with FallbackRejectedHandler pointing
 * at the extra pool, and a scheduled pool.
 */
package com.vellelor.cata.zyts.params;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    /**
     * Declared first, so it is initialized before the pools whose rejection handler forwards to
     * it.
     */
    private static ThreadPoolExecutor extraPool = new ThreadPoolExecutor(
            2, 2, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE)
            , new NamedThreadFactory("extraThreadPool"));

    private static ThreadPoolExecutor corePool = new ManagedThreadPoolExecutor(8, 18, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(52)
            , new NamedThreadFactory("ZyCoreThreadPool"), new FallbackRejectedHandler());


    static ScheduledThreadPoolExecutor scheduledPool = new ShelfDataManager(2, new NamedThreadFactory("ZyScheduledThreadPool"));

    /**
     * Runs the task on the extra pool, not the core pool.
     */
    public static void execute(Runnable runnable) {
        extraPool.execute(runnable);
    }

    public static ThreadPoolExecutor getExtraPool() {
        return extraPool;
    }

    public static ThreadPoolExecutor getCorePool() {
        return corePool;
    }

    public static ThreadPoolExecutor cachedPool = new ManagedThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE), new NamedThreadFactory("ZyNewCachedThreadPool"),
            new FallbackRejectedHandler()
    );
}
