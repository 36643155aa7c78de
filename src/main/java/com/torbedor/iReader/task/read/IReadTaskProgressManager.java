package com.torbedor.iReader.task.read;

import com.torbedor.iReader.task.ReadDuration;

/**
 * A page whose reading (or listening) time counts toward the read task: it is handed the duration
 * that counts, and told when counting starts and pauses.
 */
public interface IReadTaskProgressManager {
    void setReadTaskReadDuration(ReadDuration readDuration);

    void startReadTask();

    void pauseReadTask();
}
