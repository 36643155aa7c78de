/*
 * Adds a simple integer state to an observable unit of work. The mark methods set that state, and
 * the protected helpers raise the changed flag and notify observers of success or failure.
 */
package com.vellelor.cata.zyts.task;

/**
 * the smallest task unit,supply operation such as (markRunning, markCompleted, markCancelled)
 */

public abstract class Task extends Observable2 {
    public static final int STATE_IDLE = 0x00;
    public static final int STATE_RUNNING = 0x01;
    public static final int STATE_COMPLETED = 0x02;
    public static final int STATE_CANCELLED = 0x03;

    protected int state = STATE_IDLE;

    public void markRunning() {
        state = STATE_RUNNING;
    }

    /**
     * Sets the same RUNNING state as markRunning, and no method here checks the previous state.
     */
    public void markResumed() {
        state = STATE_RUNNING;
    }

    public int getState() {
        return state;
    }

    protected void notifySucceeded() {
        // Without setChanged(), the inherited dispatch would skip every observer.
        setChanged();
        notifySuccess();
    }

    public void markCompleted() {
        state = STATE_COMPLETED;
    }

    public void setState(int state) {
        this.state = state;
    }

    protected void notifyFailed() {
        setChanged();
        notifyFailure();
    }

    public void markCancelled() {
        state = STATE_CANCELLED;
    }
}
