/*
 * Holds Runnables until start, which hands each queued one to ThreadPoolManager once and sets
 * started. After that, add sends each new task to the pool right away. Both methods lock the
 * instance, so a task added while start runs is neither lost nor run twice.
 */
package com.vellelor.cata.zyts.launch;

import com.torbedor.iReader.threadpool.ThreadPoolManager;

import java.util.ArrayList;

/**
 * Work to do once per process after the launch init: start runs what was added, once.
 */
public class LaunchTaskManager {

    private static final LaunchTaskManager INSTANCE = new LaunchTaskManager();

    private final ArrayList<Runnable> tasks = new ArrayList<>();
    private boolean started;

    public static LaunchTaskManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Runnable task) {
        if (task == null) {
            return;
        }
        if (started) {
            ThreadPoolManager.execute(task);
        } else {
            tasks.add(task);
        }
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        for (Runnable task : tasks) {
            ThreadPoolManager.execute(task);
        }
        // A second start returns early, so clearing the list leaves nothing to run again.
        tasks.clear();
    }
}
