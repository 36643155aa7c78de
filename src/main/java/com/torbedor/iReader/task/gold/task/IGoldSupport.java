/*
 * Contract for gold tasks: fetching and caching the task config, reading the current task for each
 * timing type, saving finished tasks and uploading pending ones, with upload results passed back
 * through TaskCallback.
 */
package com.torbedor.iReader.task.gold.task;

public interface IGoldSupport {

    public interface TaskCallback {

        void onSuccess();

        void onFail(int errCode, String errMsg);

        /**
         * Local failure codes. pushTask also passes a nonzero server code to onFail unchanged.
         */
        int ERR_GENERIC = -1;
        int ERR_NETWORK = -2;
        int ERR_PARSE = -3;

    }

    /**
     * 获取
     *
     * @param timingType 计时类型 参考{@link GoldHelper#GOLDTIMING_TYPE_NORMAL}、{@link GoldHelper#GOLDTIMING_TYPE_VOICE}
     * @return 当前任务
     */
    GoldTask getCurTask(String timingType);

    /**
     * 拉取配置，并持久化，且持久化原始配置表示时间戳
     */
    void pullCfgAndSave();

    void pushTask(TaskCallback callbackWrapper);


    void resetTaskQueue();

    /**
     * 存储获取到的金币
     *
     * @return true：领取成功  false：领取失败
     */
    boolean saveTask(GoldTask goldTask, int index);

}
