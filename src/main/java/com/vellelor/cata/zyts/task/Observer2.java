package com.vellelor.cata.zyts.task;

public interface Observer2 {

    /**
     * Called by an observed object to notify the observer that it has been updated
     * with data.
     *
     * @param observable the observed object.
     * @param succceed   whether the observed object succeeded
     * @param param      the data.
     */
    void update(Observable2 observable, boolean succceed, Object param);
}
