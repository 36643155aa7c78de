package com.torbedor.iReader.task.gold2.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One gold-coin task of the gold config (GoldConfigParser): its type, the server's incrId (kept as
 * group id, which uploads and status queries send back), how many times it may be done a day and how
 * many are left, how often the client may show it (cliShowNum, -1 without a cap) and its reward
 * configs. A task is valid while some of it is left to do; claiming it (createAward) uses one up and
 * marks it done (status 1, the value CoinTaskDb's queries look for).
 */
public class GoldTasknd {
    public static final int STATUS_UNDONE = 0;
    public static final int STATUS_DONE = 1;

    private int groupId;
    private int type;
    private int totalCount;
    private int remainCount;
    private int cliShowNum = -1;
    private int status = STATUS_UNDONE;
    private List<Config> configs = new ArrayList<>();

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public int getCliShowNum() {
        return cliShowNum;
    }

    public void setCliShowNum(int cliShowNum) {
        this.cliShowNum = cliShowNum;
    }

    public int getStatus() {
        return status;
    }

    public void addConfig(Config config) {
        if (config != null) {
            configs.add(config);
        }
    }

    public List<Config> getConfigs() {
        return configs;
    }

    /** Some of the task is left for today. */
    public boolean isValid() {
        return remainCount > 0;
    }

    /** Uses up one of today's turns and marks the task done. */
    public void createAward() {
        if (remainCount > 0) {
            remainCount--;
        }
        status = STATUS_DONE;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{groupId=" + groupId + ", type=" + type + ", totalCount=" + totalCount
                + ", remainCount=" + remainCount + ", cliShowNum=" + cliShowNum + ", status=" + status
                + ", configs=" + configs + '}';
    }
}
