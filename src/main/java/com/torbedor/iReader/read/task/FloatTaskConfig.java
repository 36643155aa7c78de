/*
 * Fastjson reads a floating task into a top-level config with timing values and dialog texts, plus
 * a TaskGroup whose reward items each carry a status and a cash flag. TaskGroup's helpers scan
 * configList in list order. An item counts as finished only at status 2. The first finished item
 * decides which cash flag getFinishedIds collects, and updateItemsStatus moves the finished items
 * of one kind back to status 1.
 */
package com.torbedor.iReader.read.task;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Description: 浮窗任务配置信息
 */
public class FloatTaskConfig {
    @JSONField(name = "name")
    public String name; // 任务名称
    @JSONField(name = "incrId")
    public int incrId; // 任务Id
    @JSONField(name = "validTimeMil")
    public long validTimeMillis; // 任务的有效期(毫秒)
    @JSONField(name = "timeIntervalMil")
    public long timeIntervalMillis; // 处理间隔(毫秒)
    @JSONField(name = "config")
    public TaskDialogConfig dialogConfig; // 任务弹窗配置
    /**
     * Only serialization skips this field; parsing still fills it if the JSON has a taskGroup key.
     */
    @JSONField(serialize = false) // 任务组
    public TaskGroup taskGroup;

    /**
     * 任务弹窗配置
     */
    public static class TaskDialogConfig {
        @JSONField(name = "name")
        public String title; // 弹窗标题
        @JSONField(name = "desc1")
        public String desc; //弹窗描述
        @JSONField(name = "desc2")
        public String subDesc; // 弹窗副描述
        @JSONField(name = "icon")
        public String icon; //弹窗icon
        @JSONField(name = "btnDesc")
        public String buttonText; // 弹窗按钮的文案
        @JSONField(name = "type")
        public int type;        // 弹窗类型
    }

    /**
     * 任务组对象
     */
    public static class TaskGroup {
        @JSONField(name = "incrId")
        public int incrId; // 任务Id
        @JSONField(name = "type")
        public int type; // 任务类型
        @JSONField(name = "timingList")
        public List<Long> timingList; // 任务的时间列表
        @JSONField(name = "config")
        public List<TaskRewardItem> configList; // 任务对应的奖励列表

        /**
         * Returns false for a null or empty configList.
         */
        public boolean hasFinishedItem() {
            if (configList != null) {
                for (TaskRewardItem item : configList) {
                    if (item.isFinished()) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Example: items (id 3, status 2, cash 0), (id 5, status 2, cash 1) and (id 7, status 2,
         * cash 0) take flag 0 from item 3 and return "3,7"; with no finished items the result is
         * the empty string.
         */
        public String getFinishedIds() {
            int finishedCach = getFinishedCashFlag();
            StringBuilder builder = new StringBuilder();
            if (configList != null) {
                for (TaskRewardItem item : configList) {
                    if (item.isFinished() && finishedCach == item.cashFlag) {
                        builder.append(item.itemId).append(",");
                    }
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1); // delete last char ","
            }
            return builder.toString();
        }

        /**
         * A cashFlag of 1 counts as cash and any other value as non-cash, so true resets only
         * finished cash items and false resets the other finished ones; unfinished items are never
         * touched.
         */
        public void updateItemsStatus(boolean isCash) {
            if (configList != null) {
                for (TaskRewardItem item : configList) {
                    if (item.isFinished() && (item.cashFlag == 1) == isCash) {
                        item.markActive();
                    }
                }
            }
        }

        /**
         * Returns the flag of the first finished item, or 0 when the list is null or nothing is
         * finished, which is the same value a non-cash item carries.
         */
        public int getFinishedCashFlag() {
            if (configList != null) {
                for (TaskRewardItem item : configList) {
                    if (item.isFinished()) {
                        return item.cashFlag;
                    }
                }
            }
            return 0;
        }
    }

    public static class TaskRewardItem {
        @JSONField(name = "status")
        public int status;
        @JSONField(name = "id")
        public int itemId; // 奖励配置Id
        @JSONField(name = "isCash")
        public int cashFlag; // 奖励类型，1 为现金

        public boolean isFinished() {
            return this.status == 2;
        }

        /**
         * After this, isFinished is false and the item drops out of getFinishedIds and
         * hasFinishedItem.
         */
        public void markActive() {
            status = 1;
        }
    }
}
