package com.torbedor.iReader.task;

import com.torbedor.iReader.DB.ReadHistoryDb;
import com.torbedor.iReader.account.Account;

/**
 * Records progress on the daily tasks in the task database (ReadHistoryDb): which features the
 * user has used today (a bit per feature, e.g. 1 highlight, 2 shelf tools, 7 reader menu) and how
 * many seconds of which book they have read or listened to.
 */
public class TaskMgr {
    private static final TaskMgr INSTANCE = new TaskMgr();

    private TaskMgr() {
    }

    public static TaskMgr getInstance() {
        return INSTANCE;
    }

    /** Marks feature (from 1) as used today. */
    public void addFeatureTask(int feature) {
        ReadHistoryDb.getInstance().addFeature(feature);
    }

    /**
     * Adds seconds of reading (readType "read") or listening ("listen") of book bookId, of format
     * bookType, to the current user's record for today.
     */
    public void addReadTask(String bookId, String bookType, int seconds, String readType) {
        ReadHistoryDb.getInstance().addReadTime(Account.getInstance().getUserName(), bookId, null, null,
                bookType, null, readType, seconds);
    }
}
