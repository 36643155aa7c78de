/*
 * Builds a sleep timer on the plugin's alarm clock. startTimer with a positive minute count
 * registers one shared clock listener and starts the clock; zero or a negative value cancels the
 * clock and drops the listener. Each tick stores the remaining milliseconds in remainingTime and
 * forwards them to the optional PlaybackListener. When the clock finishes, playback that is still
 * running is stopped and the timer is reset. All state is static, so every caller shares one
 * timer, and the mode field only records the chosen timer type without being read by the clock
 * logic.
 */
package com.torbedor.iReader.read.TtsNew;

import com.vellelor.cata.zyts.tts.PlaybackListener;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.plugin.PluginRely;

public class TtsSleepTimer {
    
    /**
     * 无定时模式
     */
    public static final int TYPE_NONE = -1;

    /**
     * 倒计时模式
     */
    public static final int TYPE_COUNTDOWN = 0;

    /**
     * 当前章节模式
     */
    public static final int TYPE_CHAPTER = 1;

    private static PlaybackListener callback;
    /**
     * Single listener instance whose identity the contains checks compare, so startTimer and
     * resumeIfClocking skip adding it when it is already present.
     */
    private static PluginRely.ProxyAlarmClockCallback clockCallback = new PluginRely.ProxyAlarmClockCallback() {

        @Override
        public void clockTimer(long curMills) {
            remainingTime = curMills;
            if (TtsSleepTimer.callback != null) {
                TtsSleepTimer.callback.onProgress(curMills);
            }
        }

        @Override
        public void clockTimerFinish() {
            if (TtsSleepTimer.callback != null) {
                TtsSleepTimer.callback.onFinish();
            }
            // Only while playback is still running: stop it, reset the timer (startTimer(-1) also
            // clears remainingTime, cancels the clock and removes this listener) and set the
            // selection index back to 0.
            if (TtsHelper.isRunning()) {
                TtsHelper.stop(BID.TTSStopBy.menu);
                startTimer(-1);
                PluginRely.setTimeSelectIndex(0);
            }
            PluginRely.cancelAlarmClock();
        }
    };

    private static long lastClickTime = 0;

    public static long remainingTime = -1;

    //定时模式类型
    private static int mode = TYPE_NONE;

    public static int getMode() {
        return mode;
    }

    public static void setCallback(PlaybackListener callback) {
        TtsSleepTimer.callback = callback;
    }

    public static void startTimer(long minutes) {
        if (minutes > 0) {
            // Added only when the callback list exists and does not already hold it; calling
            // startTimer(30) twice keeps a single registration.
            if (PluginRely.getAlarmClockCallbacks() != null && !PluginRely.getAlarmClockCallbacks().contains(clockCallback)) {
                PluginRely.addClockTimerCallback(clockCallback);
            }
            // Minutes to milliseconds: 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms, computed in
            // long.
            PluginRely.startAlarmClock(minutes * 60 * 1000);
        } else {
            // Zero or negative minutes turns the timer off, and remainingTime -1 marks that no
            // countdown is active.
            remainingTime = -1;
            PluginRely.cancelAlarmClock();
            PluginRely.removeClockTimerCallback(clockCallback);
        }
    }

    /**
     * Reattaches the shared listener when the alarm clock still reports time left, so ticks again
     * update remainingTime; unlike startTimer it does not restart the clock.
     */
    public static void resumeIfClocking(){
        if (PluginRely.getClockingTime() > 0) {
            if (PluginRely.getAlarmClockCallbacks() != null && !PluginRely.getAlarmClockCallbacks().contains(clockCallback)) {
                PluginRely.addClockTimerCallback(clockCallback);
            }
        }
    }

    /**
     * Detaches the listener and clears remainingTime but, unlike startTimer with a non-positive
     * value, does not cancel the alarm clock itself.
     */
    public static void cancelTimer() {
        remainingTime = -1;
        PluginRely.removeClockTimerCallback(clockCallback);
    }

    public static boolean isDoubleClick() {
        // True only when the previous call was 1 to 599 ms ago. Every call moves the timestamp, so
        // the first call, compared against 0, returns false, and a third quick tap pairs with the
        // second.
        boolean result = System.currentTimeMillis() - lastClickTime > 0 && System.currentTimeMillis() - lastClickTime < 600;
        lastClickTime = System.currentTimeMillis();
        return result;
    }

    public static void setMode(int mode) {
        TtsSleepTimer.mode = mode;
    }

    public static boolean isChapterMode() {
        return mode == TYPE_CHAPTER;
    }

    public static boolean isModeNone() {
        return mode == TYPE_NONE;
    }

    public static boolean isCountdownMode() {
        return mode == TYPE_COUNTDOWN;
    }
}
