package com.torbedor.iReader.task.gold2.bean;

/** The server's answer to a gold task upload: coins given, when (ms), and how often done today. */
public class TaskResponseBean {
    public int coin;
    public long lastGetTime;
    public int hasCompletedCounts;

    @Override
    public String toString() {
        return "TaskResponseBean{coin=" + coin + ", lastGetTime=" + lastGetTime + ", hasCompletedCounts=" + hasCompletedCounts + '}';
    }
}
