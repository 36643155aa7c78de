/*
 * Every method returns void, so whatever holds a ReadTaskView only pushes values into it and reads
 * nothing back; book ids arrive as a Set of strings, while gold and coin counts are ints.
 */
package com.torbedor.iReader.read.task;

import java.util.Set;

/**
 * 阅读任务相关的界面更新回调
 */
public interface ReadTaskView {
    void showNewUserPopup(ConfigItem configItem);

    void showTaskPopup(ReadGoldTask task);

    void updateBookReadTotalTime(long totalTime);

    void updateFloatConfig(FloatTaskConfig config);

    void updateGoldNum(int goldNum);

    void updateHalfWelfareUrl(String url);

    void updateNewUserGoldDialogConfig(NewUserGoldConfig config);

    void updateRiskBookIds(Set<String> bookIds);

    void updateTotalCoin(int totalCoin);
}
