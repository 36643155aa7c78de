/*
 * Redirects calls to the Executors factory methods to the project's own executors, using Lancet
 * invoke replacement. It also declares constructor replacements for direct ThreadPoolExecutor,
 * ScheduledThreadPoolExecutor and Thread construction. Fixed and cached pools become
 * FallbackThreadPoolExecutor instances built with the JDK's queue shapes, and scheduled pools
 * become ScheduledPoolExecutor. allowCoreTimeout is a helper that other weavers call to let a
 * pool's core threads expire.
 */
package com.vellelor.cata.zyts.diagnostics;

import com.vellelor.cata.zyts.params.FallbackThreadPoolExecutor;
import com.vellelor.cata.zyts.params.PoolSwitch;
import com.vellelor.cata.zyts.params.ThreadPools;
import com.vellelor.cata.zyts.params.ScheduledPoolExecutor;
import com.vellelor.cata.zyts.params.PoolThread;
import com.vellelor.cata.zyts.params.ThreadProxy;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.ReplaceInvoke;
import com.knightboost.lancet.api.annotations.ReplaceNewInvoke;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 将 Executors 创建的线程池替换为自定义实现。
 */
@Weaver
@Group("threadOptimize")
public class ThreadPoolWeaver {

    public static boolean enabled;

    /**
     * Keeps the JDK fixed-pool shape: nThreads core and maximum threads, zero keep-alive and an
     * unbounded queue. With nThreads 4, at most 4 threads run and further tasks wait in the queue.
     */
    @TargetClass(value = "java.util.concurrent.Executors", scope = Scope.SELF)
    @ReplaceInvoke(isStatic =  true)
    @TargetMethod(methodName = "newFixedThreadPool")
    public static ExecutorService newFixedPool(int nThreads, ThreadFactory threadFactory) {
        FallbackThreadPoolExecutor executorService = new FallbackThreadPoolExecutor(nThreads, nThreads,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),threadFactory);
        return executorService;
    }

    @TargetClass(value = "java.util.concurrent.Executors", scope = Scope.SELF)
    @ReplaceInvoke(isStatic =  true)
    @TargetMethod(methodName = "newFixedThreadPool")
    public static ExecutorService newFixedPoolDefault(int nThreads) {
        FallbackThreadPoolExecutor executorService = new FallbackThreadPoolExecutor(nThreads, nThreads,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
        return executorService;
    }

    @TargetClass(value = "java.util.concurrent.Executors", scope = Scope.SELF)
    @ReplaceInvoke(isStatic =  true)
    @TargetMethod(methodName = "newCachedThreadPool")
    public static ExecutorService newCachedPool() {
        // Zero core threads and an unbounded maximum over a SynchronousQueue, as in the JDK cached
        // pool, but idle threads are kept for 1 second instead of 60.
        FallbackThreadPoolExecutor executorService =  new FallbackThreadPoolExecutor(0, Integer.MAX_VALUE,
                1, TimeUnit.SECONDS,
                new SynchronousQueue<>());
        // Every cached pool created here gets the same shared delegate.
        executorService.delegate = ThreadPools.cachedPool;
        return executorService;
    }

    @TargetClass(value = "java.util.concurrent.Executors", scope = Scope.SELF)
    @ReplaceInvoke(isStatic =  true)
    @TargetMethod(methodName = "newScheduledThreadPool")
    public static ScheduledExecutorService newScheduledPoolWithFactory(int i,ThreadFactory threadFactory) {

        return new ScheduledPoolExecutor(i,threadFactory);
    }

    @TargetClass(value = "java.util.concurrent.Executors", scope = Scope.SELF)
    @ReplaceInvoke(isStatic =  true)
    @TargetMethod(methodName = "newScheduledThreadPool")
    public static ScheduledExecutorService newScheduledPool(int i) {

        return new ScheduledPoolExecutor(i);
    }

    @TargetClass(value = "java.util.concurrent.Executors", scope = Scope.SELF)
    @ReplaceInvoke(isStatic =  true)
    @TargetMethod(methodName = "newCachedThreadPool")
    public static ExecutorService newCachedPoolWithFactory(ThreadFactory threadFactory) {
        FallbackThreadPoolExecutor executorService =  new FallbackThreadPoolExecutor(0, Integer.MAX_VALUE,
                1, TimeUnit.SECONDS,
                new SynchronousQueue<>(),threadFactory);
        executorService.delegate = ThreadPools.cachedPool;

        return executorService;
    }


    /**
     * The body stays empty: Lancet reads the parameter types and replaces construction of the
     * first type with the second.
     */
    @ReplaceNewInvoke
    public static void hookScheduledPoolCreate(ScheduledThreadPoolExecutor originT, ScheduledPoolExecutor newExecutor) {
    }

    public static void allowCoreTimeout(ThreadPoolExecutor threadPoolExecutor) {
        // Does nothing unless PoolSwitch is enabled. Any exception is swallowed, such as the one
        // the JDK throws when keep-alive is zero.
        if (PoolSwitch.isEnabled()) {
            try {
                if (threadPoolExecutor.allowsCoreThreadTimeOut()) {
                    // Switching the flag off first makes the next call a real change. The executor
                    // only interrupts idle workers when the flag changes to true, so idle core
                    // threads are woken to time out even if the flag was already on.
                    threadPoolExecutor.allowCoreThreadTimeOut(false);
                }
                threadPoolExecutor.allowCoreThreadTimeOut(true);
            } catch (Exception e) {
            }
        }
    }


    @ReplaceNewInvoke
    public static void hookPoolCreate(ThreadPoolExecutor originThreadPoolExecutor, FallbackThreadPoolExecutor newThreadPoolExecutor) {
    }


    /**
     * The same pattern applies to plain Thread construction, with PoolThread and ThreadProxy named
     * as the replacement types.
     */
    @ReplaceNewInvoke
    public static void hookThreadCreate(Thread originThread, PoolThread newThread, ThreadProxy threadProxy) {
    }
}
