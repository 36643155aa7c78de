/*
 * Runs diagnosis tasks one at a time in insertion order. start attaches a listener to each queued
 * task and runs the first. Each task's onComplete or onFail then takes the next task off the list,
 * and the OnFinishedListener fires once the list is empty.
 */
package com.torbedor.iReader.networkDiagnose.task;

import java.util.LinkedList;

public class DiagnoseTaskQueue {
    private boolean running;
    private OnFinishedListener finishedListener;
    private LinkedList<DiagnoseTask<?>> tasks = new LinkedList<>();

    public interface OnFinishedListener {
        void onFinished();
    }

    /**
     * Removes the head before executing it. For example, with [dns, http], start runs dns, whose
     * synchronous onFail runs http; when http later signals, the list is empty, so running resets
     * and onFinished fires.
     */
    private void runNext() {
        DiagnoseTask<?> next = null;
        if (this.tasks.size() > 0) {
            next = this.tasks.removeFirst();
        }
        if (next != null) {
            next.execute();
            return;
        }
        this.running = false;
        if (this.finishedListener != null) {
            this.finishedListener.onFinished();
        }
    }

    public void start() {
        // Listeners are attached only to tasks queued at this point, and a second start while
        // running does nothing.
        if (!this.running) {
            this.running = true;
            for (final DiagnoseTask<?> task : this.tasks) {
                task.setListener(new DiagnoseTask.Listener() {
                    @Override
                    public void onComplete() {
                        synchronized (DiagnoseTaskQueue.this.tasks) {
                            DiagnoseTaskQueue.this.tasks.remove(task);
                            DiagnoseTaskQueue.this.runNext();
                        }
                    }

                    @Override
                    public void onFail() {
                        synchronized (DiagnoseTaskQueue.this.tasks) {
                            DiagnoseTaskQueue.this.runNext();
                        }
                    }
                });
            }
            runNext();
        }
    }

    public void remove(DiagnoseTask<?> task) {
        synchronized (this.tasks) {
            if (task != null) {
                this.tasks.remove(task);
            }
        }
    }

    public DiagnoseTaskQueue setOnFinishedListener(OnFinishedListener listener) {
        this.finishedListener = listener;
        return this;
    }

    public DiagnoseTaskQueue add(DiagnoseTask<?> task) {
        synchronized (this.tasks) {
            if (task != null) {
                this.tasks.add(task);
            }
        }
        return this;
    }
}
