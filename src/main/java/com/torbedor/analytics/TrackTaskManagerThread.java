/*
 * Hands tracking tasks from the shared TrackTaskManager queue to a worker pool, acting as a
 * dispatcher loop on its own thread. stop() sets the flag read by run(). run() then submits what
 * is left without blocking and shuts the pool down.
 */
package com.torbedor.analytics;

import com.vellelor.cata.zyts.diagnostics.ThreadPoolWeaver;

import java.util.concurrent.ExecutorService;

public class TrackTaskManagerThread implements Runnable {
    private static final int POOL_SIZE = 1;//单例线程池
    /**
     * Volatile so that a value written by stop() on another thread is seen by the loop in run().
     */
    private volatile boolean isStop = false;
    private ExecutorService mPool;
    private TrackTaskManager mTrackTaskManager;

    TrackTaskManagerThread() {
        try {
            mTrackTaskManager = TrackTaskManager.getInstance();
            mPool = ThreadPoolWeaver.newFixedPoolDefault(POOL_SIZE);
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
    }

    boolean isStopped() {
        return isStop;
    }

    @Override
    public void run() {
        try {
            while (!isStop) {
                Runnable task = mTrackTaskManager.takeTrackEventTask();
                mPool.execute(task);
            }
            // Once the flag is set, poll replaces take, so the remaining queued tasks are still
            // submitted and the loop ends when the queue returns null.
            Runnable task;
            while ((task = mTrackTaskManager.pollTrackEventTask()) != null) {
                mPool.execute(task);
            }
            mPool.shutdown();
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
    }

    void stop() {
        isStop = true;
        if (mTrackTaskManager.isEmpty()) {//如果没有数据了，要塞一条进去，否则队列take会一直阻塞，会一直循环不到 while (!isStop) 里去，也就不会执行stop任务
            mTrackTaskManager.addTrackEventTask(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }
}
