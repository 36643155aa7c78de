/*
 * Describes one retention popup as fastjson parses it: where and when it shows, its image, text
 * and jump target, a reward type and amount, and an optional book and ranking. Every field is
 * public and also has plain accessors that read or write that same field, so a change made through
 * either path is seen by the other.
 */
package com.torbedor.iReader.read.ui.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * A payload without a given key leaves that field at Java's default of 0 or null, except
 * internetType, which starts at 1.
 */
public class RetainUserBean {
    public static final int TYPE_NONE = 0;      // 无效
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_OTHER = 3;

    // 显示时间 周/月
    public static final String PERIOD_WEEK = "week";
    /**
     * These are String constants, so compare a parsed period against them with equals rather than
     * ==.
     */
    public static final String PERIOD_MONTH = "month";

    // 弹窗显示的位置
    @JSONField(name = "showLocation")
    public String showLocation;
    // 弹窗开始时间
    @JSONField(name = "startTime")
    public long startTime;
    // 弹窗结束时间
    @JSONField(name = "endTime")
    public long endTime;
    // 弹窗id
    @JSONField(name = "id")
    public int popId;
    // 弹窗展示类型
    @JSONField(name = "showType")
    public int showType;
    // 网络类型
    @JSONField(name = "internetType")
    public int internetType = 1;
    // 挽留页弹窗跳转路径
    @JSONField(name = "jumpUrl")
    public String jumpUrl;
    // 挽留页弹窗显示名称
    @JSONField(name = "displayName")
    public String displayName;
    // 挽留页弹窗背景图
    @JSONField(name = "picUrl")
    public String picUrl;
    // 挽留弹窗展示类型
    @JSONField(name = "popType")
    public int popType;
    // 挽留页弹窗文描述
    @JSONField(name = "desc")
    public String desc;
    // 唯一值
    @JSONField(name = "uniqueValue")
    public String uniqueValue;
    // 奖励类型
    @JSONField(name = "rewardType")
    public int rewardType;
    // 奖励数量
    @JSONField(name = "rewardNum")
    public int rewardNum;
    // 弹窗样式展示类型
    @JSONField(name = "windowType")
    public int windowType;
    /**
     * encStr is held as an opaque string; nothing here decodes or checks it, and setEncStr and
     * getEncStr pass it through unchanged.
     */
    @JSONField(name = "encStr")
    public String encStr;
    // 书籍id
    @JSONField(name = "bookId")
    public int bookId;
    // 弹窗文案展示文案
    @JSONField(name = "showStr")
    public String showStr;
    // 动作类型
    @JSONField(name = "actionType")
    public int actionType;
    // 书名
    @JSONField(name = "bookName")
    public String bookName;
    // 图片
    @JSONField(name = "pics")
    public ArrayList<String> pics;
    // 榜单类型
    @JSONField(name = "rankType")
    public String rankType;


    /**
     * Like every setter here, stores the value as given, with no null, range or consistency check.
     */
    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUniqueValue(String uniqueValue) {
        this.uniqueValue = uniqueValue;
    }

    public void setShowStr(String showStr) {
        this.showStr = showStr;
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list show up in
     * this bean.
     */
    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    public void setPopType(int popType) {
        this.popType = popType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public void setEncStr(String encStr) {
        this.encStr = encStr;
    }

    public void setPopId(int popId) {
        this.popId = popId;
    }

    /**
     * Replaces the default of 1 that the field starts with.
     */
    public void setInternetType(int internetType) {
        this.internetType = internetType;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getBookId() {
        return bookId;
    }

    /**
     * popId is filled from the JSON key "id".
     */
    public int getPopId() {
        return popId;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    /**
     * Returns the live list, which is null when the payload had no pics; changing the returned
     * list changes this bean.
     */
    public ArrayList<String> getPics() {
        return pics;
    }

    public int getInternetType() {
        return internetType;
    }

    public String getRankType() {
        return rankType;
    }

    public int getRewardNum() {
        return rewardNum;
    }

    public int getPopType() {
        return popType;
    }

    /**
     * Raw value from the payload; nothing here ties it to startTime.
     */
    public long getEndTime() {
        return endTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getBookName() {
        return bookName;
    }

    public String getShowLocation() {
        return showLocation;
    }

    public void setRewardNum(int rewardNum) {
        this.rewardNum = rewardNum;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * windowType has no setter, so apart from parsing it changes only through the public field.
     */
    public int getWindowType() {
        return windowType;
    }

    public String getShowStr() {
        return showStr;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getUniqueValue() {
        return uniqueValue;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getActionType() {
        return actionType;
    }

    public int getShowType() {
        return showType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEncStr() {
        return encStr;
    }

    public int getRewardType() {
        return rewardType;
    }

    /**
     * Some labels differ from the field names, such as id for popId and mEncStr, mBookId,
     * mActionType and mBookName, which matters when searching logs. desc appears here even though
     * it has no accessor.
     */
    @Override
    public String toString() {
        return "RetainUserBean{" +
                "showLocation='" + showLocation + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", id=" + popId +
                ", showType=" + showType +
                ", internetType=" + internetType +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", displayName='" + displayName + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", popType=" + popType +
                ", desc='" + desc + '\'' +
                ", uniqueValue='" + uniqueValue + '\'' +
                ", mEncStr='" + encStr + '\'' +
                ", mBookId=" + bookId +
                ", mActionType=" + actionType +
                ", mBookName='" + bookName + '\'' +
                ", showStr='" + showStr + '\'' +
                ", windowType=" + windowType +
                ", pics=" + pics +
                ", rankType='" + rankType + '\'' +
                ", rewardType=" + rewardType +
                ", rewardNum=" + rewardNum +
                '}';
    }
}
