package com.torbedor.iReader.task.gold2.bean;

/** The chapter task (type 17): a chapter read for at least leastTime seconds counts. */
public class GoldChapTask extends GoldTasknd {
    private int leastTime;

    public int getLeastTime() {
        return leastTime;
    }

    public void setLeastTime(int leastTime) {
        this.leastTime = leastTime;
    }
}
