package com.torbedor.iReader.task.gold.task;

/**
 * The reading and listening pages' timer listener: also told when the next timed task starts, with
 * the coins it will give.
 */
public interface BookBrowserITimingProgress extends ITimingProgress {
    void onStartSingleTask(int goldNum);
}
