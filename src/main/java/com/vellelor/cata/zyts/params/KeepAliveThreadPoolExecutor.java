/*
 * ThreadPoolExecutor whose keep-alive is fixed at 2 in the given unit, whatever keepAliveTime
 * argument is passed, and which also lets its core threads time out while
 * ThreadPoolSwitch.isEnabled() is true. Its threadFactory field is separate from the factory the
 * executor uses, which is either the JDK default or the one the caller passes.
 */
package com.vellelor.cata.zyts.params;

import com.vellelor.cata.zyts.thread.PoolThreadFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class KeepAliveThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * The field initializer runs after the super constructor, so this is already a constructed
     * ThreadPoolExecutor when it is passed.
     */
    public PoolThreadFactory threadFactory = new PoolThreadFactory(this);

    public KeepAliveThreadPoolExecutor(int corePoolSize,
                                       int maximumPoolSize,
                                       long keepAliveTime,
                                       TimeUnit unit,
                                       BlockingQueue<Runnable> workQueue) {
        // The keepAliveTime parameter is not read; 2 is used in the supplied unit, and the other
        // constructors do the same.
        super(corePoolSize, maximumPoolSize, 2, unit, workQueue);
        configureCoreTimeout();
    }

    public KeepAliveThreadPoolExecutor(int corePoolSize,
                                       int maximumPoolSize,
                                       long keepAliveTime,
                                       TimeUnit unit,
                                       BlockingQueue<Runnable> workQueue,
                                       ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, 2, unit, workQueue, threadFactory);
        configureCoreTimeout();
    }

    /**
     * Reads the keep-alive in whole seconds and raises it to at least 2 before
     * allowCoreThreadTimeOut(true), which throws on a zero keep-alive. For example, unit
     * MILLISECONDS gives 2 ms, which reads as 0 and is set to 2 seconds, while MINUTES gives 120
     * seconds, which is kept. Exceptions are swallowed, leaving the pool as built.
     */
    private void configureCoreTimeout() {
        try {
            if (ThreadPoolSwitch.isEnabled() && !this.allowsCoreThreadTimeOut()) {
                // keep-alive of at least 2 seconds, so that core threads can time out
                super.setKeepAliveTime(Math.max(2, this.getKeepAliveTime(TimeUnit.SECONDS)), TimeUnit.SECONDS);
                this.allowCoreThreadTimeOut(true);
            }
        } catch (Exception e) {

        }
    }

    public KeepAliveThreadPoolExecutor(int corePoolSize,
                                       int maximumPoolSize,
                                       long keepAliveTime,
                                       TimeUnit unit,
                                       BlockingQueue<Runnable> workQueue,
                                       RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, 2, unit, workQueue, handler);
        configureCoreTimeout();
    }

    public KeepAliveThreadPoolExecutor(int corePoolSize,
                                       int maximumPoolSize,
                                       long keepAliveTime,
                                       TimeUnit unit,
                                       BlockingQueue<Runnable> workQueue,
                                       ThreadFactory threadFactory,
                                       RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, 2, unit, workQueue, threadFactory, handler);
        configureCoreTimeout();
    }

}
