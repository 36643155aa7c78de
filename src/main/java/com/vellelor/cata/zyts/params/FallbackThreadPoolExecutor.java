/*
 * ThreadPoolExecutor that runs none of its tasks itself while ThreadPoolSwitch.isEnabled() is
 * true: execute and both submit methods hand work to the delegate field if it is set, otherwise to
 * the shared core pool from ThreadPools. If that hand-off throws OutOfMemoryError, the core pool
 * is passed to ThreadPoolWeaver.allowCoreTimeout and the task goes to the extra pool instead.
 * While the switch is off, it behaves as a plain ThreadPoolExecutor. Every constructor ends in
 * configureCoreTimeout, which lets core threads time out when the switch is on.
 */
package com.vellelor.cata.zyts.params;

import com.vellelor.cata.zyts.thread.PoolThreadFactory;
import com.vellelor.cata.zyts.diagnostics.ThreadPoolWeaver;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FallbackThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Field initializers run after the super constructor but before configureCoreTimeout, and this
     * call forces the static pools of ThreadPools to be created if they do not exist yet.
     */
    public PoolThreadFactory threadFactory = new PoolThreadFactory(ThreadPools.getCorePool());

    public FallbackThreadPoolExecutor(int corePoolSize,
                                      int maximumPoolSize,
                                      long keepAliveTime,
                                      TimeUnit unit,
                                      BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        configureCoreTimeout();
    }

    public FallbackThreadPoolExecutor(int corePoolSize,
                                      int maximumPoolSize,
                                      long keepAliveTime,
                                      TimeUnit unit,
                                      BlockingQueue<Runnable> workQueue,
                                      ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        configureCoreTimeout();
    }

    /**
     * allowCoreThreadTimeOut(true) throws on a zero keep-alive, so the keep-alive is raised first;
     * e.g. 500 ms reads as 0 seconds and becomes 10 seconds, while 30 seconds stays 30. Any
     * exception leaves the pool with whatever settings were already applied.
     */
    private void configureCoreTimeout() {
        try {
            if (ThreadPoolSwitch.isEnabled() && !this.allowsCoreThreadTimeOut()) {
                // keep-alive of at least 10 seconds, so that core threads can time out
                super.setKeepAliveTime(Math.max(10, this.getKeepAliveTime(TimeUnit.SECONDS)), TimeUnit.SECONDS);
                this.allowCoreThreadTimeOut(true);
            }
        } catch (Exception e) {

        }
    }

    public FallbackThreadPoolExecutor(int corePoolSize,
                                      int maximumPoolSize,
                                      long keepAliveTime,
                                      TimeUnit unit,
                                      BlockingQueue<Runnable> workQueue,
                                      RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        configureCoreTimeout();
    }

    public FallbackThreadPoolExecutor(int corePoolSize,
                                      int maximumPoolSize,
                                      long keepAliveTime,
                                      TimeUnit unit,
                                      BlockingQueue<Runnable> workQueue,
                                      ThreadFactory threadFactory,
                                      RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        configureCoreTimeout();
    }

    /**
     * Public and null by default; when it is set and the switch is on, it receives every task in
     * place of the core pool.
     */
    public ThreadPoolExecutor delegate = null;

    @Override
    public void execute(Runnable command) {
        // The switch is read on each call, so changing it affects later tasks, while tasks already
        // queued in this pool stay here.
        if (!ThreadPoolSwitch.isEnabled()) {
            super.execute(command);
            return;
        }
        // when enabled, tasks go to the delegate or the shared core pool; on OOM to the extra pool
        try {
            if (delegate != null) {
                delegate.execute(command);
            } else {
                ThreadPools.getCorePool().execute(command);
            }
            return;
        } catch (OutOfMemoryError e) {
            ThreadPoolWeaver.allowCoreTimeout(ThreadPools.getCorePool());
        }
        ThreadPools.getExtraPool().execute(command);
    }

    @Override
    public Future<?> submit(Runnable task) {
        if (!ThreadPoolSwitch.isEnabled()) {
            // The inherited submit wraps the task and calls the overridden execute, which reads
            // the switch again.
            return super.submit(task);
        }
        try {
            if (delegate != null) {
                return delegate.submit(task);
            }
            return ThreadPools.getCorePool().submit(task);
        } catch (OutOfMemoryError e) {
            ThreadPoolWeaver.allowCoreTimeout(ThreadPools.getCorePool());
        }
        return ThreadPools.getExtraPool().submit(task);
    }


    @Override
    public <T> Future<T> submit(Callable<T> task) {
        if (!ThreadPoolSwitch.isEnabled()) {
            return super.submit(task);
        }
        try {
            if (delegate != null) {
                return delegate.submit(task);
            }
            return ThreadPools.getCorePool().submit(task);
        } catch (OutOfMemoryError e) {
            ThreadPoolWeaver.allowCoreTimeout(ThreadPools.getCorePool());
        }
        return ThreadPools.getExtraPool().submit(task);
    }
}
