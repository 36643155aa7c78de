package com.vellelor.cata.zyts.loader;

/**
 * A load of shelf data that runs in steps: the shelf screen pauses it while it is in the
 * background, resumes it when it is back, and cancels it when its result is no longer wanted.
 */
public interface ShelfLoader {
    void pause();

    void resume();

    void cancel();
}
