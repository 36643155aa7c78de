/*
 * Runs reading-time gold tasks supplied by GoldHelper for one task id, one after another: loadTask
 * takes the current task and its stored progress, startTiming begins ticking, and onTaskComplete
 * saves the finished task, fetches the next and keeps ticking until none is left. Instances are
 * shared through ACTIVE_TASKS, one per task id.
 */
package com.torbedor.iReader.task.gold.task;

import android.util.Log;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class BookBrowserTiming extends BaseTiming {

    private static String TAG = "Timing_BookBrowserGold";

    private BookBrowserTiming(String taskId) {
        reset(true);
        setTaskId(taskId);
    }

    /**
     * Returns a registered BookBrowserTiming with the same id; a new instance is only registered
     * once its startTiming runs, so calls before that each build a fresh one.
     */
    public static BookBrowserTiming getInstance(String taskId) {
        if (!Util.isEmpty(ACTIVE_TASKS)) {
            for (BaseTiming task : ACTIVE_TASKS) {
                if (task != null && task.taskId.equals(taskId)&& (task instanceof BookBrowserTiming)) {
                    return (BookBrowserTiming) task;
                }
            }
        }
        return new BookBrowserTiming(taskId);
    }

    private void setTaskId(String taskId) {
        this.taskId = taskId;
        loadTask();
    }

    @Override
    protected void onTaskComplete() {
        // Stores the completion time that a later startTiming reads back into lastTickTime.
        SPHelperTemp.getInstance().setLong(BookBrowserTiming.PRE_TIME_KEY, System.currentTimeMillis());
        if (progressListener != null) {
            progressListener.onProgressChange(360);
            progressListener.onCompleteSingleTiming(String.format(APP.getString(R.string.bookbrowser_gold_timing_task_tips), currentTask.getGoldNum()), currentTask.getGoldNum());
        }
        GoldHelper.getInstance().saveTask(currentTask,timingType);
        // Replaced by GoldHelper's next task for this id, or null when all are done.
        currentTask = GoldHelper.getInstance().getCurTask(taskId);

        if (currentTask == null) {//全部完成
            if (progressListener != null) {
                progressListener.onCompleteAllTiming();
            }
            LOG.D(TAG, "onCompleteAllTiming-全部完成--");
            // Unregisters and stops ticking but keeps the listener, since false skips clearing it.
            finish(false);
        } else {//开始下一个计时
            // The task's minutes: with stepMillis 1000, a value of 30 gives 1800000.
            setTotalMillis(currentTask.getDurationMinutes() * 60 * stepMillis);
            if (progressListener != null&&progressListener instanceof BookBrowserITimingProgress) {
                ((BookBrowserITimingProgress) progressListener).onStartSingleTask(currentTask.getGoldNum());
            }
            LOG.D(TAG, "onCompleteTiming-开始下一次进度--" + taskId);
            // The new task starts from the remainder left in elapsedMillis by onTick, normally 0;
            // scheduleTick is needed because onTick schedules nothing on the completion path.
            notifyProgress();
            scheduleTick();
        }
    }

    @Override
    protected void loadTask() {
        // With the feature flag on no task is loaded, so startTiming reports all tasks complete.
        if (ABTestUtil.isFeatureOn()){
            return;
        }

        currentTask = GoldHelper.getInstance().getCurTask(taskId);
        if (currentTask != null) {
            setTotalMillis(currentTask.getDurationMinutes() * 60 * stepMillis);
            // Continues from the progress stored on the task instead of zero.
            elapsedMillis = currentTask.getElapsedMillis();
        }
    }

    @Override
    public void startTiming () {
        LOG.D(TAG, "BookBrowserGoldTiming start!--当前类型是：" + taskId);
        // Runs first so a passed deadline resets GoldHelper's queue before the task is loaded
        // below.
        super.startTiming();
        if (currentTask == null) {
            loadTask();
        } else {
            elapsedMillis = currentTask.getElapsedMillis();
        }


        if (currentTask == null) {
            if (PluginRely.isDebuggable()) {
                LOG.E(TAG, "!!! 调用start后，此时没有获取到任务，所以不做任务！！！！\n" + Log.getStackTraceString(new Throwable()));
            }

            if (progressListener!=null) {
                progressListener.onCompleteAllTiming();
            }
        } else {
            if (progressListener != null) {
                progressListener.onStartTiming();
                if (progressListener instanceof BookBrowserITimingProgress) {
                    ((BookBrowserITimingProgress) progressListener).onStartSingleTask(currentTask.getGoldNum());
                }
            }
            scheduleTick();
        }
    }
}
