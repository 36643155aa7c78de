/*
 * Keeps one reentrant lock per task id, created on first request, and passes tasks to
 * ThreadPoolManager for execution. clearAll shuts that pool down and drops every lock.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.util.SparseArray;

import com.torbedor.iReader.threadpool.ThreadPoolManager;

import java.util.concurrent.locks.ReentrantLock;

public class TaskLockPool {
    private SparseArray<ReentrantLock> pool = new SparseArray<>();

    /**
     * Returns the stored lock for the id or stores a new one, so every caller asking for one id
     * gets the same lock.
     */
    ReentrantLock lockFor(int taskId) {
        ReentrantLock lk = pool.get(taskId);
        if (lk == null) {
            lk = new ReentrantLock();
            pool.put(taskId, lk);
        }
        return lk;
    }

    void clearAll() {
        ThreadPoolManager.shutdown();
        pool.clear();
    }

    // Runs the task only when its lock exists and is not held
    void removeIdle(MsgTask task) {
        if (task == null) {
            return;
        }
        ReentrantLock lk = pool.get(task.getTask());
        if (lk != null && !lk.isLocked()) {
            ThreadPoolManager.execute2(task);
        }
    }
}
