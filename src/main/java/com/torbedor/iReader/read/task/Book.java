package com.torbedor.iReader.read.task;

/**
 * The book of the new-book reading task (type 40, "currentBook"): the server's flag, the minutes it
 * must be read (needTime) and how far the task is (doStatus: 1 being read, 2 read long enough, its
 * reward not yet claimed).
 */
public class Book {
    public static final int DO_STATUS_IN_PROGRESS = 1;
    public static final int DO_STATUS_COMPLETED = 2;

    private int flag;
    private int needTime;
    private int doStatus;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getNeedTime() {
        return needTime;
    }

    public void setNeedTime(int needTime) {
        this.needTime = needTime;
    }

    public int getDoStatus() {
        return doStatus;
    }

    public void setDoStatus(int doStatus) {
        this.doStatus = doStatus;
    }

    public boolean isInProgress() {
        return doStatus == DO_STATUS_IN_PROGRESS;
    }

    public boolean isCompleted() {
        return doStatus == DO_STATUS_COMPLETED;
    }

    @Override
    public String toString() {
        return "Book{flag=" + flag + ", needTime=" + needTime + ", doStatus=" + doStatus + '}';
    }
}
