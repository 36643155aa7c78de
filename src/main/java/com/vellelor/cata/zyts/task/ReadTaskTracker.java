package com.vellelor.cata.zyts.task;

import com.torbedor.iReader.read.task.ReadTaskManager;

/**
 * Keeps the reading tasks current: when the welfare page is shown, the tasks are fetched again.
 */
public class ReadTaskTracker {
    private static final ReadTaskTracker INSTANCE = new ReadTaskTracker();

    public static ReadTaskTracker getInstance() {
        return INSTANCE;
    }

    public void refreshTask() {
        ReadTaskManager.getInstance().loadTasks(null, false, null, 0);
    }
}
