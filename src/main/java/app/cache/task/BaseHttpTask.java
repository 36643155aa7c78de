/*
 * Runs one HTTP request per thread and treats the most recently started task as current, using a
 * class-wide tick that grows on every start. startRequest must be used rather than start, so
 * startTime is stamped before the thread runs. run stops when the task was cancelled beforehand,
 * reports result 0 when CacheChecker finds the URL cached, and otherwise calls the subclass's
 * doRequest.
 */
package app.cache.task;

import android.os.SystemClock;

import request.RequestTask;
import result.ResultListener;
import cache.CacheChecker;

import com.torbedor.net.HttpChannel;

import java.util.ArrayList;

/**
 * HTTP 请求任务。只有最后启动的任务才被视为当前任务。
 */
public abstract class BaseHttpTask extends Thread implements RequestTask {
    public static long lastStartTime;
    public long startTime;
    public String url;
    public ArrayList<Long> chapterIds;
    public String cacheKey;
    public String fileName;
    public HttpChannel httpChannel;
    public ResultListener listener;
    private boolean cancelled;

    public BaseHttpTask(ArrayList<Long> chapterIds, String url, String cacheKey, String fileName) {
        this.chapterIds = chapterIds;
        this.cacheKey = cacheKey;
        this.url = url;
        this.fileName = fileName;
    }

    public static void updateLastTick() {
        synchronized (BaseHttpTask.class) {
            // The tick is the uptime or the last tick plus one, whichever is larger, so two starts
            // at uptime 5000 get 5000 and 5001.
            lastStartTime = Math.max(SystemClock.uptimeMillis(), lastStartTime + 1);
        }
    }

    @Override
    public boolean isCurrent() {
        synchronized (BaseHttpTask.class) {
            // True only until another task starts; any newer start makes every older task not
            // current.
            return lastStartTime == startTime;
        }
    }

    @Override
    public void startRequest() {
        // Taking the tick and starting under the class lock stops another task from taking a newer
        // tick between the two steps.
        synchronized (BaseHttpTask.class) {
            updateLastTick();
            startTime = lastStartTime;
            start();
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void cancelRequest() {
        synchronized (BaseHttpTask.class) {
            // Uses the same lock as run, so a cancel before run creates the channel stops the
            // task, and a later cancel aborts the open channel.
            cancelled = true;
            if (httpChannel != null) {
                httpChannel.cancel();
            }
            httpChannel = null;
        }
    }

    public abstract void doRequest();

    @Override
    public void run() {
        synchronized (BaseHttpTask.class) {
            if (cancelled) {
                return;
            }
            httpChannel = new HttpChannel();
        }
        // The cache check and doRequest run outside the lock; a cached URL reports 0 without
        // sending any request.
        if (CacheChecker.isCached(url)) {
            if (listener != null) {
                listener.onResult(0);
            }
        } else {
            doRequest();
        }
    }
}
