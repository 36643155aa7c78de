/*
 * Holds a reading-time challenge and derives display text from it. updateTimeStatus turns today's
 * read time in milliseconds into timeStatus, and getRemainingTimeText then reads that status, so
 * updateTimeStatus should run first. getFormattedGoldNum shortens the gold count using 万 and 亿
 * units.
 */
package com.torbedor.iReader.read.ui.bean;

import androidx.annotation.NonNull;

import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;

import java.text.DecimalFormat;

public class TimeChallengeBean {
    // 最短阅读分钟
    private static final int MIN_READ_MINUTES = 5;
    // 1亿
    private static final double HUNDRED_MILLION = 1E8;
    // 1万
    private static final int TEN_THOUSAND = 10000;

    // 挑战状态，-1:无状态；1:时长任务；2:快完成任务；3:今日任务已完成
    private int timeStatus = -1;
    // 金币数量
    private String goldNum;
    // 目标阅读时长
    private int targetTime;
    // 倍数
    private int multipleFactor;
    // 活动状态
    private int challengeStatus;
    // 活动链接
    private String actUrl;
    private long today24;
    // 阅读时长
    private ReadDuration readTimeRecord;

    /**
     * One formatter per instance, used only in the 亿 case to keep one decimal place.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.0");

    public void setActUrl(String actUrl) {
        this.actUrl = actUrl;
    }

    public void setChallengeStatus(int challengeStatus) {
        this.challengeStatus = challengeStatus;
    }

    public void setMultipleFactor(int multipleFactor) {
        this.multipleFactor = multipleFactor;
    }

    public void setGoldNum(String goldNum) {
        this.goldNum = goldNum;
    }

    public void setToday24(long today24) {
        this.today24 = today24;
    }

    public void setTimeStatus(int timeStatus) {
        this.timeStatus = timeStatus;
    }

    public void setTargetTime(int targetTime) {
        this.targetTime = targetTime;
    }

    public void setReadTimeRecord(ReadDuration readTimeRecord) {
        this.readTimeRecord = readTimeRecord;
    }

    public String getActUrl() {
        return actUrl;
    }

    public int getChallengeStatus() {
        return challengeStatus;
    }

    public long getToday24() {
        return today24;
    }

    public int getTargetTime() {
        return targetTime;
    }

    public int getTimeStatus() {
        return timeStatus;
    }

    /**
     * Tests challengeStatus, not the timeStatus set by updateTimeStatus.
     */
    public boolean isChallengeAlmostDue() {
        return getChallengeStatus() == 2;
    }

    /**
     * A null or non-numeric goldNum makes parseLong throw, and the catch leaves the result as "".
     */
    public String getFormattedGoldNum() {
        String result = "";
        try {
            long longGoldNum = Long.parseLong(goldNum);     // 金币数量
            // The test is strictly greater, so exactly 100000000 falls to the 万 branch and gives
            // 10000万, while 250000000 gives 2.5亿.
            if (longGoldNum > HUNDRED_MILLION) {
                result = decimalFormat.format(longGoldNum / HUNDRED_MILLION) + "亿";
            } else if (longGoldNum < TEN_THOUSAND) {
                result += longGoldNum;
            } else {
                // Integer division truncates, so 159999 becomes 15万.
                result = longGoldNum / TEN_THOUSAND + "万";
            }
        } catch (Exception e) {
            /* no ops */
        }

        return result;
    }

    public int getMultipleFactor() {
        return multipleFactor;
    }

    public void updateTimeStatus(long readTime) {
        // Integer division drops partial minutes, so 299999 ms counts as 4 minutes.
        long readMinutes = readTime / 60000;
        LOG.D("TimeChallengeView", "updateTimeStatus，今日阅读时长：" + readMinutes + "m 目标时长：" + getTargetTime() + "m");
        // Branch order matters: too little reading is checked before a short target, and each
        // later branch assumes both values are at least 5.
        if (readMinutes < MIN_READ_MINUTES) {
            LOG.D("TimeChallengeView", "当日阅读时长为：" + readMinutes + "min，小于 " + MIN_READ_MINUTES + " min，timeStatus 设置 -1");
            setTimeStatus(-1);
        } else if (getTargetTime() < MIN_READ_MINUTES) {
            LOG.D("TimeChallengeView", "目标阅读时长小于 10 分钟，timeStatus 设置 -1");
            setTimeStatus(-1);
        } else if (getTargetTime() - readMinutes <= 0) {
            setTimeStatus(3);
        } else if (getTargetTime() - readMinutes <= 15) {
            setTimeStatus(2);
        } else {
            setTimeStatus(1);
        }
    }

    public String getRemainingTimeText() {
        String remainingTimeText = "";
        // Status 1 shows the whole target, not the time that is left.
        if (timeStatus == 1) {
            remainingTimeText = targetTime + "分钟";
        } else if (readTimeRecord != null) {
            // Once the target is reached this is zero or negative; for example, a target of 30
            // with 35 minutes read gives -5分钟. With no record and a status other than 1, the text
            // stays empty.
            long remainingTimes = getTargetTime() - (readTimeRecord.getReadDuration() / 60000);
            remainingTimeText = remainingTimes + "分钟";
        }

        return remainingTimeText;
    }

    @NonNull
    @Override
    public String toString() {
        return "TimeChallengeBean{" +
                "timeStatus=" + timeStatus +
                ", goldNum='" + goldNum + '\'' +
                ", targetTime=" + targetTime +
                ", multipleFactor='" + multipleFactor + '\'' +
                ", challengeStatus=" + challengeStatus +
                ", actUrl=" + actUrl +
                ", today24=" + today24 +
                '}';
    }
}
