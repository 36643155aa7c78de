/*
 * Mutable holder for a long time value and an int count, read and written only through its
 * accessors; toString renders both fields as name=value pairs in braces.
 */
package com.torbedor.iReader.read.task;

public class AlipayRedPacketStatus {
    private long time;
    private int num;

    public int getNum() {
        return num;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public String toString() {
        return "AlipayRedPacketRewardStatusBean{" +
                "time=" + time +
                ", num=" + num +
                '}';
    }
}
