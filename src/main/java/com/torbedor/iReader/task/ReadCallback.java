package com.torbedor.iReader.task;

/**
 * Told how long the user has read each time ReadDuration reports.
 */
public interface ReadCallback {
    /** duration: the reading time counted, as ReadDuration reports it. */
    void onReport(long duration);
}
