package com.torbedor.iReader.task.gold2.bean;

/** The pop-up task (type 999): shown after chapTaskCount chapters. */
public class GoldPopTask extends GoldTasknd {
    private int chapTaskCount;

    public int getChapTaskCount() {
        return chapTaskCount;
    }

    public void setChapTaskCount(int chapTaskCount) {
        this.chapTaskCount = chapTaskCount;
    }
}
