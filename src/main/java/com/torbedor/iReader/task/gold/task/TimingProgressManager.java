/*
 * Fans timing events out to registered listeners held through weak references, so registration
 * alone does not keep a listener alive. addListener and removeListener change the list under lock;
 * each dispatch method posts a Runnable to APP.getCurrHandler(), which snapshots the list under
 * lock and calls each still-live listener outside it. Listeners are cast to
 * BookBrowserITimingProgress at dispatch, so each one registered must implement that interface.
 */
package com.torbedor.iReader.task.gold.task;

import com.torbedor.iReader.app.APP;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * progress转发源, 转发progress等事件给所有listener
 */
public class TimingProgressManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static TimingProgressManager instance = new TimingProgressManager();

    /**
     * Guards listeners for add, remove, clear and snapshot; the unlocked size checks in the
     * dispatch methods only decide whether to post.
     */
    private Object lock = new Object();
    private List<WeakReference<ITimingProgress>> listeners = new ArrayList<>();

    public static TimingProgressManager getInstance() {
        return instance;
    }

    /**
     * Returns null for an empty list so callers stop early; the array copy lets callbacks add or
     * remove listeners without disturbing the loop.
     */
    private Object[] snapshotListeners() {
        synchronized (lock) {
            if (listeners.size() > 0) {
                return listeners.toArray();
            }else{
                return null;
            }
        }
    }

    //调用是需加同步锁
    private boolean containsListener(ITimingProgress l) {
        // Compares referents by identity, so distinct listeners that are equal are kept
        // separately; a cleared reference never matches, as callers pass non-null listeners.
        for (WeakReference<ITimingProgress> item : listeners) {
            if (item == null) {
                continue;
            }
            if (item.get() == l) {
                return true;
            }
        }
        return false;
    }

    public void addListener(ITimingProgress listener) {
        if (listener == null) {
            return;
        }
        synchronized (lock) {
            if (!containsListener(listener)) {
                listeners.add(new WeakReference<>(listener));
            }
        }
    }

    public void dispatchCompleteAll() {
        // Nothing is posted when the list is empty at call time; a listener added before the
        // Runnable runs is still reached, because the snapshot is taken inside it.
        if (listeners.size() == 0) {
            return;
        }
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                Object []copyListeners= snapshotListeners();
                if (copyListeners==null){
                    return;
                }
                for (int i = 0; i < copyListeners.length; i++) {
                    Object item = copyListeners[i];
                    if (item == null) {
                        continue;
                    }
                    // Elements are the WeakReference objects copied from the list; a cleared one
                    // means its listener was collected, so it is skipped.
                    WeakReference<ITimingProgress> weakReference = (WeakReference<ITimingProgress>) item;
                    if (weakReference == null || weakReference.get() == null) {
                        continue;
                    }
                    ((BookBrowserITimingProgress)weakReference.get()).onCompleteAllTiming();
                }}

        });
    }

    /**
     * progress is captured as final, so the posted Runnable delivers the value from call time.
     */
    public void dispatchProgress(final int progress) {
        if (listeners.size() == 0) {
            return;
        }
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                Object []copyListeners= snapshotListeners();
                if (copyListeners==null){
                    return;
                }
                for (int i = 0; i < copyListeners.length; i++) {
                    Object item = copyListeners[i];
                    if (item == null) {
                        continue;
                    }
                    WeakReference<ITimingProgress> weakReference = (WeakReference<ITimingProgress>) item;
                    if (weakReference == null || weakReference.get() == null) {
                        continue;
                    }
                    ((BookBrowserITimingProgress)weakReference.get()).onProgressChange(progress);
                }}

        });
    }


    /**
     * Same post-and-snapshot pattern, delivering onStartSingleTask with the captured value.
     */
    public void dispatchSingleTaskStart(final int value) {
        if (listeners.size() == 0) {
            return;
        }
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                Object []copyListeners= snapshotListeners();
                if (copyListeners==null){
                    return;
                }
                for (int i = 0; i < copyListeners.length; i++) {
                    Object item = copyListeners[i];
                    if (item == null) {
                        continue;
                    }
                    WeakReference<ITimingProgress> weakReference = (WeakReference<ITimingProgress>) item;
                    if (weakReference == null || weakReference.get() == null) {
                        continue;
                    }
                    ((BookBrowserITimingProgress)weakReference.get()).onStartSingleTask(value);
                }}

        });
    }

    /**
     * Same post-and-snapshot pattern, delivering onStartTiming.
     */
    public void dispatchTimingStart() {
        if (listeners.size() == 0) {
            return;
        }
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                Object []copyListeners= snapshotListeners();
                if (copyListeners==null){
                    return;
                }
                for (int i = 0; i < copyListeners.length; i++) {
                    Object item = copyListeners[i];
                    if (item == null) {
                        continue;
                    }
                    WeakReference<ITimingProgress> weakReference = (WeakReference<ITimingProgress>) item;
                    if (weakReference == null || weakReference.get() == null) {
                        continue;
                    }
                    ((BookBrowserITimingProgress)weakReference.get()).onStartTiming();
                }}

        });
    }


    /**
     * Both values are captured at call time and delivered later through onCompleteSingleTiming.
     */
    public void dispatchSingleComplete(final String value, final int value2) {
        if (listeners.size() == 0) {
            return;
        }
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                Object []copyListeners= snapshotListeners();
                if (copyListeners==null){
                    return;
                }
                for (int i = 0; i < copyListeners.length; i++) {
                    Object item = copyListeners[i];
                    if (item == null) {
                        continue;
                    }
                    WeakReference<ITimingProgress> weakReference = (WeakReference<ITimingProgress>) item;
                    if (weakReference == null || weakReference.get() == null) {
                        continue;
                    }
                    ((BookBrowserITimingProgress)weakReference.get()).onCompleteSingleTiming(value, value2);
                }}

        });
    }

    public void removeListener(ITimingProgress listener) {
        if (listener == null) {
            return;
        }
        synchronized (lock) {
            WeakReference<ITimingProgress> item;
            // Walks backward so removing by index does not skip the next element; cleared
            // references are pruned along with the matching listener.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                item = listeners.get(i);
                if (item == null || item.get() == null || item.get() == listener) {
                    listeners.remove(i);
                }
            }
        }
    }

    public void clearListeners() {
        synchronized (lock) {
            if (listeners != null) {
                listeners.clear();
            }
        }
    }
}
