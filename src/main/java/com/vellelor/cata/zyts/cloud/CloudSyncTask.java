/*
 * A base thread for sync jobs, set up with book ids, a cache key, a file path and a label. launch
 * stamps startTime, records the same value as the class-wide lastRunTime and starts the thread.
 * run then creates an HttpChannel and hands off to the subclass's doSync. Every read and write of
 * lastRunTime, cancelled and channel takes the class lock. So isLatest tells whether no other task
 * has launched, and recordRunTime has not run, since this task launched. A blank cacheKey reports
 * onError(0) to the listener, if one is set, instead of syncing.
 */
package com.vellelor.cata.zyts.cloud;

import android.os.SystemClock;

import com.torbedor.iReader.account.ExclusiveTask;
import com.torbedor.iReader.cloud3.vo.CloudSyncResult;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.HttpChannel;

import java.util.ArrayList;

public abstract class CloudSyncTask extends Thread implements ExclusiveTask {
    // a flag for running task
    private static long lastRunTime = 0L;
    private long startTime;
    private boolean cancelled;

    // http channel
    protected HttpChannel channel;
    // book id, 多本书
    protected ArrayList<Long> bookIds;
    protected String cacheKey;
    protected String filePath;
    protected String label;
    // callbacks
    protected CloudSyncResult listener;

    protected CloudSyncTask(ArrayList<Long> bookIds, String cacheKey, String filePath, String label) {
        this.bookIds = bookIds;
        this.cacheKey = cacheKey;
        this.filePath = filePath;
        this.label = label;
    }

    protected static void recordRunTime() {
        synchronized (CloudSyncTask.class) {
            lastRunTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public boolean isLatest() {
        synchronized (CloudSyncTask.class) {
            return lastRunTime == startTime;
        }
    }

    @Override
    public void launch() {
        synchronized (CloudSyncTask.class) {
            // Both fields get one uptime reading inside the lock, so isLatest stays true until
            // another launch or recordRunTime moves lastRunTime.
            lastRunTime = startTime = SystemClock.uptimeMillis();
            start();
        }
    }

    protected void setListener(CloudSyncResult listener) {
        this.listener = listener;
    }

    /**
     * The channel is only created in run, so a cancel before run is remembered and run skips the sync.
     */
    public void cancel() {
        synchronized (CloudSyncTask.class) {
            cancelled = true;
            if (channel != null) {
                channel.abort();
            }
            channel = null;
        }
    }

    @Override
    public void run() {
        synchronized (CloudSyncTask.class) {
            if (cancelled) {
                return;
            }
            // The channel is created under the lock. A concurrent cancel therefore either sees the
            // channel and aborts it, or runs first and makes this run return early.
            channel = new HttpChannel();
        }
        // check params
        if (StringUtil.isEmpty(cacheKey) == true) {
            if (listener != null) {
                listener.onError(0);
            }
            return;
        }
        // do work
        doSync();
    }

    protected abstract void doSync();

}
