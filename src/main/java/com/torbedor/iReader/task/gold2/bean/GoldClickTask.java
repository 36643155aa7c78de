package com.torbedor.iReader.task.gold2.bean;

/** The click task (type 16), with the time the page must be kept after the click. */
public class GoldClickTask extends GoldTasknd {
    private int time;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
