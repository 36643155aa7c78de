/*
 * Base for diagnosis steps that report their outcome to a Callback and signal a queue-level
 * Listener when done; subclasses implement execute to run against target, and cancel to stop.
 */
package com.torbedor.iReader.networkDiagnose.task;

import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;

public abstract class DiagnoseTask<T> {
    protected Callback<T> callback;
    protected Listener listener;
    protected String target;

    public interface Callback<T> {
        void onError(DiagnoseException diagnoseException);

        void onSuccess(T t);
    }

    /** The name the network diagnosis screen uses for Callback. */
    public interface Callback2<T> extends Callback<T> {
    }

    public interface Listener {
        void onComplete();

        void onFail();
    }

    public abstract void cancel();

    public abstract void execute();

    public DiagnoseTask(Callback<T> callback, String target) {
        this.callback = callback;
        this.target = target;
    }

    /**
     * DiagnoseTaskQueue.start installs a listener here that moves the queue on to its next task.
     */
    protected void setListener(Listener listener) {
        this.listener = listener;
    }
}
