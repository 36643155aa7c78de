/*
 * Data holder for one gold-coin reading task. It stores the task's identity and display text, a
 * list of ConfigItem steps, status values and counters, plus optional parts such as an extension,
 * a detailed status, a current book and a before-dawn reward. Apart from addConfigs and the
 * creation timestamp, every member is a plain field with a getter and a setter. Any rules about
 * these values therefore live with the callers.
 */
package com.torbedor.iReader.read.task;

import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读页金币任务
 */
public class ReadGoldTask {
    /**
     * incrId
     */
    protected int inCrId;
    /**
     * 名称
     */
    protected String showName;
    /**
     * 内容
     */
    protected String content;

    protected int type;

    /**
     * Starts as an empty list, but setConfigs can replace it with any list, including null.
     */
    protected List<ConfigItem> configs = new ArrayList<>();

    protected int status;

    protected String key;
    /**
     * 金币数量
     */
    protected int coin;
    /**
     * 创建时间
     */
    private long createTimeStamp = Util.getServerTimeOrPhoneTime();
    /**
     * 计数
     */
    private int count;
    /**
     * 连续 不点击 次数
     */
    private int showNotClickNum;
    /**
     * 某些任务独有的属性
     */
    private ReadGoldTaskExtension extension;
    /**
     * 热力值
     */
    private int prestigeNum;
    /**
     * 任务具体状态
     */
    private ReadGoldTaskStatus taskStatus;
    /**
     * 每本书的时长
     */
    private int oneBookTime;

    /**
     * 每本书的金币
     */
    private int oneBookCoin;

    /**
     * The boolean getter and setter drop the "is" prefix: they are isOnlyBook() and setOnlyBook().
     */
    private boolean isOnlyBook;
    /**
     * 当前书籍
     */
    private Book currentBook;

    private boolean showInsertPage;//是否需要显示插页

    /**
     * 强制等待时间
     */
    private int forceWaitTime;

    private BeforeDawnReward beforeDawn;//凌晨红包子项信息


    /**
     * Recreates the list if setConfigs left it null, then appends the item. A null item is
     * ignored, and an item already in the list is appended again.
     */
    public void addConfigs(ConfigItem configs) {
        if (this.configs == null) {
            this.configs = new ArrayList<>();
        }

        if (configs != null)
            this.configs.add(configs);
    }

    public BeforeDawnReward getBeforeDawn() {
        return beforeDawn;
    }

    public int getCoin() {
        return coin;
    }

    /**
     * Returns the live list, not a copy, so the caller's changes affect this task. It can be null
     * after setConfigs(null).
     */
    public List<ConfigItem> getConfigs() {
        return configs;
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public Book getCurrentBook() {
        return currentBook;
    }

    public ReadGoldTaskExtension getExtension() {
        return extension;
    }

    public int getForceWaitTime() {
        return forceWaitTime;
    }

    public int getInCrId() {
        return inCrId;
    }

    public String getKey() {
        return key;
    }

    public int getOneBookCoin() {
        return oneBookCoin;
    }

    public int getOneBookTime() {
        return oneBookTime;
    }

    public int getPrestigeNum() {
        return prestigeNum;
    }

    public String getShowName() {
        return showName;
    }

    public int getShowNotClickNum() {
        return showNotClickNum;
    }

    public int getStatus() {
        return status;
    }

    public ReadGoldTaskStatus getTaskStatus() {
        return taskStatus;
    }

    public int getType() {
        return type;
    }

    public boolean isOnlyBook() {
        return isOnlyBook;
    }

    public boolean isShowInsertPage() {
        return showInsertPage;
    }

    public void setBeforeDawn(BeforeDawnReward beforeDawn) {
        this.beforeDawn = beforeDawn;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    /**
     * Stores the given list itself, and later addConfigs calls append to it. An unmodifiable list
     * would make those calls throw UnsupportedOperationException.
     */
    public void setConfigs(List<ConfigItem> configs) {
        this.configs = configs;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCurrentBook(Book currentBook) {
        this.currentBook = currentBook;
    }

    public void setExtension(ReadGoldTaskExtension extension) {
        this.extension = extension;
    }

    public void setForceWaitTime(int forceWaitTime) {
        this.forceWaitTime = forceWaitTime;
    }

    public void setInCrId(int inCrId) {
        this.inCrId = inCrId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOneBookCoin(int oneBookCoin) {
        this.oneBookCoin = oneBookCoin;
    }

    public void setOneBookTime(int oneBookTime) {
        this.oneBookTime = oneBookTime;
    }

    public void setOnlyBook(boolean onlyBook) {
        isOnlyBook = onlyBook;
    }

    public void setPrestigeNum(int prestigeNum) {
        this.prestigeNum = prestigeNum;
    }

    public void setShowInsertPage(boolean showInsertPage) {
        this.showInsertPage = showInsertPage;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setShowNotClickNum(int showNotClickNum) {
        this.showNotClickNum = showNotClickNum;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaskStatus(ReadGoldTaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints configs through their own toString, so each ConfigItem shows its raw fields
        // inline.
        return "ReadGoldTask{" +
                "inCrId=" + inCrId +
                ", showName='" + showName + '\'' +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", configs=" + configs +
                ", status=" + status +
                ", key='" + key + '\'' +
                ", coin=" + coin +
                ", createTimeStamp=" + createTimeStamp +
                ", count=" + count +
                ", showNotClickNum=" + showNotClickNum +
                ", extension=" + extension +
                ", prestigeNum=" + prestigeNum +
                ", taskStatus=" + taskStatus +
                ", oneBookTime=" + oneBookTime +
                ", oneBookCoin=" + oneBookCoin +
                ", currentBook=" + currentBook +
                ", forceWaitTime=" + forceWaitTime +
                ", beforeDawn=" + beforeDawn +
                '}';
    }
}
