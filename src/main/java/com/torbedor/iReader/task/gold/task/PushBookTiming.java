/*
 * Times a single gold task built locally from values passed to configure, without saving it
 * through GoldHelper. configure must precede startTiming, which has loadTask build the task; ticks
 * report progress on a 0 to 500 scale, and completion fires both completion callbacks, clears the
 * task and lets ticking end.
 */
package com.torbedor.iReader.task.gold.task;

import android.text.TextUtils;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

/**
 * 推送看书触发，走计时器
 */
public class PushBookTiming extends BaseTiming {

    public static final int PROGRESS_SCALE = 500;
    private static final String TASK_ID = "local_push_book_timing";
    private static final String LOG_TAG = "Timing_PushBook";
    private int durationMinutes;
    private int goldNum;
    private String pushTaskId;

    {
        // A fixed id so taskIdToMessage yields 920034, apart from the ids mapped in BaseTiming.
        taskId = TASK_ID;
    }

    public PushBookTiming(){
    }

    @Override
    protected void onTaskComplete() {
        //本地计时不存储只单独处理
        if (progressListener != null) {
            progressListener.onCompleteSingleTiming(String.format(APP.getString(R.string.gold_timing_task_tips), currentTask.getGoldNum()), currentTask.getGoldNum());
            progressListener.onCompleteAllTiming();
        }
        // Clearing pushTaskId makes loadTask refuse until configure is called again; no tick is
        // scheduled, so timing ends here.
        currentTask = null;
        pushTaskId = null;
    }

    @Override
    protected void loadTask() {
        // An empty id or non-positive minutes or gold leaves currentTask null, so startTiming
        // schedules nothing.
        if (TextUtils.isEmpty(pushTaskId) || durationMinutes <= 0 || goldNum <= 0) {
            LOG.D(LOG_TAG, "参数异常，Task未获取到，不执行计时：");
            return;
        }

        currentTask = new GoldTask();
        currentTask.setGoldNum(goldNum);
        currentTask.setDurationMinutes(durationMinutes);
        currentTask.setTaskId(pushTaskId);
        elapsedMillis = 0;
        setTotalMillis(currentTask.getDurationMinutes() * 60 * stepMillis);
        LOG.D(LOG_TAG, "taskId--" + pushTaskId + " taskDuration--" + durationMinutes + " taskGoldNum--" + goldNum);
    }

    @Override
    protected void notifyProgress() {
        if (progressListener != null) {
            // e.g. 30000 of 60000 gives 250; unlike the base class, the listener is told even when
            // there is no task.
            progressListener.onProgressChange(elapsedMillis * PROGRESS_SCALE / totalMillis);
        }
        if (currentTask != null) {
            currentTask.setProgress(elapsedMillis);
        }
    }

    /**
     * Only stores the values; the task is built on the next startTiming that finds no current
     * task.
     */
    public void configure(String taskId, int durationMinutes, int goldNum) {
        this.pushTaskId = taskId;
        this.durationMinutes = durationMinutes;
        this.goldNum = goldNum;
    }

    @Override
    public void startTiming () {
        super.startTiming();
        LOG.D(LOG_TAG, "PushBookTiming start!");
        if (currentTask == null) {
            loadTask();
        } else {
            elapsedMillis = currentTask.getElapsedMillis();
        }

        if (currentTask != null) {
            if (progressListener != null) {
                progressListener.onStartTiming();
            }
            scheduleTick();
        }
    }

    @Override
    protected int taskIdToMessage(String taskId) {
        if (TASK_ID.equals(taskId)) {
            return 920034;
        }
        return super.taskIdToMessage(taskId);
    }
}
