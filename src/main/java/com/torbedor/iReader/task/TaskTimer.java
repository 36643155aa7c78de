/*
 * A lifecycle contract for a timer: initialise, start, pause, and react to foreground changes.
 */
package com.torbedor.iReader.task;

public interface TaskTimer {
    void start();

    void pause();

    void init();

    void onForegroundChanged(boolean isForeground);
}
