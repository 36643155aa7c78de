/*
 * A ReadCallback that can also be started and paused.
 */
package com.torbedor.iReader.task;

public interface PausableTask extends ReadCallback {
    void onStart();

    void onPause();
}
