/*
 * Implements BookBrowserITimingProgress by passing every callback unchanged to the shared
 * TimingProgressManager, so a timer holding this single listener reaches all listeners registered
 * there.
 */
package com.torbedor.iReader.task.gold.task;

public class TimingProgressForwarder implements BookBrowserITimingProgress {

    @Override
    public void onProgressChange(int progress) {
        TimingProgressManager.getInstance().dispatchProgress(progress);
    }
    @Override
    public void onStartTiming() {
        TimingProgressManager.getInstance().dispatchTimingStart();
    }
    @Override
    public void onCompleteSingleTiming(String value, int value2) {
        TimingProgressManager.getInstance().dispatchSingleComplete(value, value2);
    }
    @Override
    public void onStartSingleTask(int value) {
        TimingProgressManager.getInstance().dispatchSingleTaskStart(value);
    }

    @Override
    public void onCompleteAllTiming() {
        TimingProgressManager.getInstance().dispatchCompleteAll();
    }
}
