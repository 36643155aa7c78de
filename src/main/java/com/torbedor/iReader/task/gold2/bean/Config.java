package com.torbedor.iReader.task.gold2.bean;

/**
 * One reward step of a gold task (an entry of the task's "config" list): its id, the coins it gives,
 * its ratio, type and group.
 */
public class Config {
    private int id;
    private int coinNum;
    private int ratio;
    private int type;
    private int group;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    @Override
    public String toString() {
        return "Config{id=" + id + ", coinNum=" + coinNum + ", ratio=" + ratio + ", type=" + type + ", group=" + group + '}';
    }
}
