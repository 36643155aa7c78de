/*
 * Runs queued Task objects one after another on the main thread, advancing when a task reports
 * success through its observer. start() attaches an observer to each queued task and posts the
 * first step. Each step takes the head of the queue and marks it running, and an empty queue ends
 * in complete() and the callback's onFinish(). A failure either cancels the whole sequence or
 * moves on, depending on the flag given to start(). Calls that touch the queue throw when made off
 * the main thread.
 */
package com.vellelor.cata.zyts.task;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;

import java.util.LinkedList;

/**
 * a TaskSequence contains one or more tasks, the tasks are execute one by one
 * <p/>
 * you can setup a callback to get result of this serials
 */

public class TaskSequence {
    private boolean started = false;
    private LinkedList<Task> tasks = new LinkedList<>();
    private Callback2 callback;

    private void dispatchNext() {
        if (!TtsUtils.isMainThread()) {
            throw new RuntimeException("only support main thread!");
        }
        IreaderApplication.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                // A step still pending after stopTasks() finds started false, drops any queue and
                // falls through to complete().
                if (!started) {
                    if (null != tasks) {
                        tasks.clear();
                        tasks = null;
                    }
                }

                Task nextTask = null;
                //shift
                if (null != tasks && tasks.size() > 0) {
                    nextTask = tasks.removeFirst();
                }
                if (null != nextTask) {
                    // This only sets the task's state; the task itself must do its work and call
                    // notifySucceeded() or notifyFailed() to move the sequence on.
                    nextTask.markRunning();
                } else {
                    complete();
                }

            }
        });
    }

    public int size() {
        if (!TtsUtils.isMainThread()) {
            throw new RuntimeException("only support main thread!");
        }
        // -1 means a stop released the queue, which is distinct from 0 for an empty queue.
        return (tasks == null) ? -1 : tasks.size();
    }

    public void setCallback(Callback2 cb) {
        this.callback = cb;
    }

    public void start(final boolean cancelOnFailure) {
        if (!TtsUtils.isMainThread()) {
            throw new RuntimeException("only upport main thread!");
        }

        if (started) {
            return;
        }
        started = true;
        // Only tasks already queued get an observer here; a task added after start() has none, so
        // its result would not advance the sequence.
        for (final Task task : (tasks == null) ? new LinkedList<Task>() : tasks) {
            task.addObserver(new Observer2() {

                @Override
                public void update(final Observable2 observable, final boolean succeed, final Object param) {

                    //if this task failed, either cancel the sequence or drop it and go on
                    if (!succeed) {
                        if (cancelOnFailure) {
                            cancel();
                            return;
                        } else {
                            if (null != tasks) {
                                // The running task was already taken off by dispatchNext, so this
                                // removal only has an effect if the task is still queued.
                                tasks.remove(task);
                                // go to next
                                dispatchNext();
                            }
                            return;
                        }
                    }

                    // go to next
                    dispatchNext();
                }
            });
        }

        //run the first
        dispatchNext();
    }

    public void complete() {
        stopTasks(false);

        if (null != callback) {
            callback.onFinish();
            // Clearing the callback makes onFinish() and onCancel() together fire at most once for
            // this callback.
            callback = null;
        }
    }

    public void stopTasks(final boolean completed) {
        if (!TtsUtils.isMainThread()) {
            throw new RuntimeException("only support main thread!");
        }


        //mark start = false,the next will not execute
        started = false;

        if (null != tasks) {
            for (Task task : tasks) {
                if (!completed) {
                    // With completed false, any tasks still queued are marked cancelled before the
                    // queue is released.
                    task.markCancelled();
                } else {
                    task.markCompleted();
                }
            }
            tasks.clear();
            tasks = null;
        }
    }

    public void cancel() {
        stopTasks(false);

        if (null != callback) {
            callback.onCancel();
            callback = null;
        }
    }

    /**
     * append a task to the task queue of TaskSequence
     */
    public TaskSequence addTask(Task task) {
        if (!TtsUtils.isMainThread()) {
            throw new RuntimeException("only support main thread!");
        }

        // Recreates the queue after a stop released it, and returning this lets calls be chained.
        if (tasks == null) {
            tasks = new LinkedList<>();
        }

        tasks.add(task);
        return this;
    }

    public interface Callback2 {
        void onFinish();

        void onCancel();
    }

}
