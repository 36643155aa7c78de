/*
 * Holds one configured step of a reading task: its reading time, coin reward, type, status and
 * related reward settings, exposed through plain getters and setters. The only derived value is
 * the step time, which falls back to a default when unset.
 */
package com.torbedor.iReader.read.task;

/**
 * 阅读任务中的子项
 */

public class ConfigItem {
    /**
     * These fields are protected so that subclasses and classes in this package can read and set
     * them directly.
     */
    protected int id;
    protected int time;
    protected int coin;
    protected int type;
    protected int status;

    private int prestigeNum;//热力值
    private int noAdTime;//免看广告的时长
    private int coin2Cash;
    private boolean hasShow;

    private int stepTime;//配置时长，未配置时默认为30

    private float receiveMultiple;//激励领取的倍数

    public int getCoin() {
        return coin;
    }

    public int getCoin2Cash() {
        return coin2Cash;
    }

    public int getId() {
        return id;
    }

    public int getNoAdTime() {
        return noAdTime;
    }

    public int getPrestigeNum() {
        return prestigeNum;
    }

    public float getReceiveMultiple() {
        return receiveMultiple;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any value of zero or below counts as unset. A stepTime of 0 or -5 returns 30, while 45
     * returns 45.
     */
    public int getStepTime() {
        return stepTime <= 0 ? 30 : stepTime;
    }

    public int getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public boolean isHasShow() {
        return hasShow;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setCoin2Cash(int coin2Cash) {
        this.coin2Cash = coin2Cash;
    }

    public void setHasShow(boolean hasShow) {
        this.hasShow = hasShow;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNoAdTime(int noAdTime) {
        this.noAdTime = noAdTime;
    }

    public void setPrestigeNum(int prestigeNum) {
        this.prestigeNum = prestigeNum;
    }

    public void setReceiveMultiple(float receiveMultiple) {
        this.receiveMultiple = receiveMultiple;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStepTime(int stepTime) {
        this.stepTime = stepTime;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints the raw stepTime field, so an unset step shows 0 here even though getStepTime
        // reports 30.
        return "ConfigItem{" +
                "id=" + id +
                ", time=" + time +
                ", coin=" + coin +
                ", type=" + type +
                ", status=" + status +
                ", prestigeNum=" + prestigeNum +
                ", noAdTime=" + noAdTime +
                ", coin2Cash=" + coin2Cash +
                ", hasShow=" + hasShow +
                ", stepTime=" + stepTime +
                ", receiveMultiple=" + receiveMultiple +
                '}';
    }
}
