/*
 * Drives per-second timers for gold tasks on an Android Handler: each tick adds a second toward
 * the current task's totalMillis, reports progress, and hands over to onTaskComplete when that
 * time is used up. startTiming registers the instance in the shared ACTIVE_TASKS list and restores
 * lastTickTime from preferences, resume re-arms ticking and checks the reset deadline, and stop
 * unregisters and cancels pending ticks. Quick repeated resumes start a countdown that holds back
 * counting, and counting stops once DURATION_THRESHOLD has been counted since the last resume or
 * reset.
 */
package com.torbedor.iReader.task.gold.task;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.DATE;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTiming {
    public static final String PRE_TIME_KEY = "gold_timing_pre_time"; //记录上一次完成单个计时的时间
    public static final int PAUSE_COUNTDOWN_MILLIS = 5000; //resume后的倒计时, 避免pause、resume来回抖动
    public static final int RESET_WINDOW_MILLIS = 2000; //两次resume间隔小于此值时视为来回抖动
    public static final int DURATION_THRESHOLD = 15000; //累计计时超过这个时长后停止心跳
    public static final int TICK_MILLIS = 1000; //每次tick的间隔
    /**
     * Shared by all instances and subclasses; startTiming adds each instance once and finish
     * removes it.
     */
    protected static List<BaseTiming> ACTIVE_TASKS = new ArrayList<>();
    private final int minTotalMillis = 60 * 1000;
    private String logTag = "Timing_Base";
    protected int stepMillis = TICK_MILLIS;
    protected int totalMillis = stepMillis * 30;
    protected int elapsedMillis = 0;
    protected GoldTask currentTask;
    public ITimingProgress progressListener;
    protected long nextResetTime;
    private long lastTickTime; //上一次resume的时间。注意：值为0时代表未启动

    private int accumulatedMillis; //累计计时时长, 用于判断是否计时超过DURATION_THRESHOLD。注意: reset时需要被置为0
    private boolean paused;
    private int pauseCountdown = 0; //pause->resume这个过程会启动一个倒计时
    private Handler tickHandler;
    public String taskId;
    protected int timingType; // 保存任务时传入的类型


    {
        logTag += ("_" + getClass().getSimpleName());
        // The no-argument Handler binds to the Looper of the constructing thread, so instances
        // must be built on a thread with a Looper, and every tick runs on that thread.
        tickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 消息值见taskIdToMessage
                switch (msg.what) {
                    case 920032:
                    case 920033:
                    case 920034:
                        onTick();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    protected abstract void loadTask();

    /**
     * True while counting is held back after a quick repeated resume; always false while paused is
     * set.
     */
    private boolean isInCountdown() {
        if (paused) {
            return false;
        }
        return pauseCountdown > 0;
    }

    public static void stopAll() {
        // Iterates a copy because stop removes each instance from ACTIVE_TASKS during the loop.
        for (BaseTiming baseTiming : new ArrayList<BaseTiming>(ACTIVE_TASKS)) {
            if (baseTiming != null) {
                baseTiming.stop();
            }
        }
    }

    private boolean isDurationReached() {
        if (paused) {
            return false;
        }
        return accumulatedMillis >= DURATION_THRESHOLD;
    }

    /**
     * tick之后需要更新进度, 并传递进度变更的通知
     */
    private void onTick() {
        // Without a listener or task the tick is dropped and nothing is rescheduled, so ticking
        // stops until scheduleTick runs again.
        if (progressListener == null) {
            return;
        }
        if (currentTask == null) {
            return;
        }

        // Decremented on every tick and may go below zero; e.g. after being set to 5000, the next
        // four ticks leave 4000 down to 1000 and skip counting, and the fifth reaches 0 and
        // counts.
        pauseCountdown -= TICK_MILLIS;
        if (isInCountdown()) {
            scheduleTick(); //倒计时期间不notifyProgress, 但会一直tick
            return;
        }

        elapsedMillis += TICK_MILLIS;
        accumulatedMillis += TICK_MILLIS;
        if (elapsedMillis >= totalMillis) {
            // Keeps any overshoot, normally 0; this path schedules no tick, so the subclass's
            // onTaskComplete decides whether ticking continues.
            elapsedMillis = elapsedMillis % totalMillis;
            onTaskComplete();
        } else {
            notifyProgress();
            scheduleTick(); //每次tick之后, 需要再安排下一次tick
        }
        // After 15000 ms counted since the last resume or reset, pending ticks are removed, and
        // unless paused is set scheduleTick adds no more until accumulatedMillis is cleared.
        if (isDurationReached()) {
            cancelPending(); //全局时长统计超了: 暂停本计时器
        }
    }

    public boolean hasTask() {
        return currentTask != null;
    }

    protected void finish(boolean removeProgressListener) {
        reset(removeProgressListener);
        if (ACTIVE_TASKS != null) {
            ACTIVE_TASKS.remove(this);
        }
        if (tickHandler != null) {
            tickHandler.removeMessages(taskIdToMessage(taskId));
        }
    }

    protected void onTaskComplete() {

    }

    public void resume() {
        accumulatedMillis = 0;
        if (!isTimingEnabled()) {
            return;
        }
        long curTimeMillis = System.currentTimeMillis();
            // Only a started instance (lastTickTime above 0) that is not paused can set the
            // countdown or schedule a tick; e.g. a resume 1500 ms after the previous one sets the
            // countdown to 5000.
            if (!paused && lastTickTime > 0) {
            if (pauseCountdown > 0) {
                //倒计时期间重新开始倒计时
                pauseCountdown = PAUSE_COUNTDOWN_MILLIS;
            } else if (curTimeMillis - lastTickTime < RESET_WINDOW_MILLIS) {
                //来回抖动的暂停
                pauseCountdown = PAUSE_COUNTDOWN_MILLIS;
            }
            if (!tickHandler.hasMessages(taskIdToMessage(taskId))) {
                scheduleTick();
            }
        }
        // Once the deadline from DATE.getDayEnd() has passed, it is moved,
        // GoldHelper.tryResetTaskQueue is called, and timing starts if no task is held.
        if (curTimeMillis > nextResetTime) {
            nextResetTime = DATE.getDayEnd();
            GoldHelper.getInstance().tryResetTaskQueue();

            if (!hasTask()) {
                startTiming();
            }
        }
        lastTickTime = curTimeMillis;
    }

    public void stop() {
        finish(true);
    }

    public void resetProgress() {
        if (currentTask != null) {
            currentTask.setProgress(0);
        }
    }

    /**
     * Always clears counters and the countdown; only true also zeroes lastTickTime, which resume
     * then treats as not started, and drops the listener.
     */
    public void reset(boolean notifyAndRemoveListener) {
        elapsedMillis = 0;
        accumulatedMillis = 0;
        pauseCountdown = 0;
        paused = false;
        if (notifyAndRemoveListener) {
            lastTickTime = 0;
            progressListener = null;
        }
    }

    public void cancelPending() {
        tickHandler.removeMessages(taskIdToMessage(taskId));
    }

    protected void notifyProgress() {
        if (currentTask != null) {
            if (progressListener != null) {
                progressListener.onProgressChange(elapsedMillis * 360 / totalMillis);
            }
            currentTask.setProgress(elapsedMillis);
        }
    }

    protected void setTotalMillis(int totalMillis) {
        this.totalMillis = totalMillis < minTotalMillis ? minTotalMillis : totalMillis;
    }

    /**
     * Any other id, including null, gives -1, whose messages handleMessage ignores.
     */
    protected int taskIdToMessage(String taskId) {
        if ("1".equals(taskId)) {
            return 920032;
        }
        if ("2".equals(taskId)) {
            return 920033;
        }
        return -1;
    }

    /**
     * 保证每次总在秒点后发送消息
     */
    protected void scheduleTick() {
        tickHandler.removeMessages(taskIdToMessage(taskId));
        if (isDurationReached()) {
            //已经超过最大时长, 无需生成心跳
            return;
        }
        //当前系统开机后的毫秒数
        long millis = SystemClock.uptimeMillis();
        // Rounds up to the next whole second of uptime, e.g. 12345 becomes 13000; exactly 12000
        // also waits a full second, to 13000.
        long triggerMillis = millis + (TICK_MILLIS - millis % TICK_MILLIS);//确保延迟到秒点上再发送消息
        tickHandler.sendEmptyMessageAtTime(taskIdToMessage(taskId), triggerMillis);
    }

    public void setProgressListener(ITimingProgress progressListener) {
        this.progressListener = progressListener;
    }


    protected boolean isTimingEnabled() {
        return true;
    }

    public void setPaused (boolean pause) {
        paused = pause;
    }

    public void startTiming () {
        if (nextResetTime > 0 && System.currentTimeMillis() > nextResetTime) {
            GoldHelper.getInstance().tryResetTaskQueue();
        }
        nextResetTime = DATE.getDayEnd();
        // Reads the time stored under PRE_TIME_KEY, 0 if none; with 0, resume schedules no tick.
        lastTickTime = SPHelperTemp.getInstance().getLong(PRE_TIME_KEY, 0);
        if (!ACTIVE_TASKS.contains(this)) {
            ACTIVE_TASKS.add(this);
        }
    }

    public void setTimingType(int timingType) {
        this.timingType = timingType;
    }
}
