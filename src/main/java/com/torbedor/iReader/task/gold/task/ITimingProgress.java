package com.torbedor.iReader.task.gold.task;

/**
 * Told how a gold timer (BaseTiming) goes: it starts, its progress changes (0..360 degrees of the
 * ring), one timed task is done (with the tip to show and the coins it gave), or all are done.
 */
public interface ITimingProgress {
    void onProgressChange(int progress);

    void onStartTiming();

    void onCompleteSingleTiming(String tip, int goldNum);

    void onCompleteAllTiming();
}
