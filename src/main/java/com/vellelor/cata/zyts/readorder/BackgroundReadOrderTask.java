package com.vellelor.cata.zyts.readorder;

import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.LOG;
import com.vellelor.cata.zyts.task.Task;

/**
 * A chapter-download (read-order) task that ReadOrderManager runs in front or in the background:
 * its key (the book's file path, or the book and chapters it orders), its type (cancelled by type
 * in ReadOrderManager) and its work. markRunning starts the work on a pool thread; when it ends,
 * the task is completed and its observers told of success, or of failure when the work threw. A
 * task cancelled meanwhile tells nobody.
 */
public class BackgroundReadOrderTask extends Task {

    private final String key;
    private final int taskType;
    private final Runnable work;

    public BackgroundReadOrderTask(String key, int taskType, Runnable work) {
        this.key = key;
        this.taskType = taskType;
        this.work = work;
    }

    public String getKey() {
        return key;
    }

    public int getTaskType() {
        return taskType;
    }

    @Override
    public void markRunning() {
        super.markRunning();
        ThreadPoolManager.execute2(new Runnable() {
            @Override
            public void run() {
                boolean succeeded = true;
                try {
                    work.run();
                } catch (Exception e) {
                    LOG.e(e);
                    succeeded = false;
                }
                if (getState() != STATE_RUNNING) {
                    return;
                }
                markCompleted();
                if (succeeded) {
                    notifySucceeded();
                } else {
                    notifyFailed();
                }
            }
        });
    }

    @Override
    public void markResumed() {
        markRunning();
    }
}
