package com.torbedor.iReader.task.gold.task;

/**
 * One timed gold task of the gold config (GoldHelper): read or listen (timing type "1" or "2") for
 * its minutes to get its coins. The tasks of one timing type form a chain through next, done in
 * order; progress is the milliseconds already timed of this one.
 */
public class GoldTask {
    private String id;
    private String incrId;
    private String taskId;
    private int goldNum;
    private int durationMinutes;
    private int type;
    private String timingType;
    private int progress;
    private GoldTask next;

    /** The task's id in the config, the one the server is told when it is done. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The id of the config entry the task belongs to. */
    public String getIncrId() {
        return incrId;
    }

    public void setIncrId(String incrId) {
        this.incrId = incrId;
    }

    /** The id of a task pushed to the user (PushBookTiming). */
    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /** The coins it gives. */
    public int getGoldNum() {
        return goldNum;
    }

    public void setGoldNum(int goldNum) {
        this.goldNum = goldNum;
    }

    public int getCoin() {
        return goldNum;
    }

    public void setCoin(int coin) {
        this.goldNum = coin;
    }

    /** The minutes to read or listen. */
    public int getDurationMinutes() {
        return durationMinutes;
    }

    public void setDurationMinutes(int durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    public int getTime() {
        return durationMinutes;
    }

    public void setTime(int time) {
        this.durationMinutes = time;
    }

    /** The server's task type (3 reading, 34 the wastage task, ...). */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** GoldHelper.GOLDTIMING_TYPE_NORMAL or GOLDTIMING_TYPE_VOICE. */
    public String getTimingType() {
        return timingType;
    }

    public void setTimingType(String timingType) {
        this.timingType = timingType;
    }

    /** The milliseconds already timed. */
    public int getElapsedMillis() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public GoldTask getNext() {
        return next;
    }

    public void setNext(GoldTask next) {
        this.next = next;
    }

    @Override
    public String toString() {
        return "GoldTask{id='" + id + "', incrId='" + incrId + "', goldNum=" + goldNum + ", durationMinutes="
                + durationMinutes + ", type=" + type + ", timingType='" + timingType + "', progress=" + progress + '}';
    }
}
