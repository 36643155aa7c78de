package com.torbedor.iReader.task;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

import java.util.Date;

/**
 * Keeps today's progress on the daily tasks: which features the user has used today (a bit per
 * feature, e.g. 1 highlight, 2 shelf tools, 7 reader menu) and how many seconds they have read
 * and listened today. A new day starts from zero.
 */
public class TaskMgr {
    static final String KEY_DAY = "task_mgr_day";
    static final String KEY_FEATURES = "task_mgr_features";
    static final String KEY_READ_SECONDS = "task_mgr_read_seconds";
    static final String KEY_LISTEN_SECONDS = "task_mgr_listen_seconds";
    static final String READ_TYPE_LISTEN = "listen";

    private static final TaskMgr INSTANCE = new TaskMgr();

    private TaskMgr() {
    }

    public static TaskMgr getInstance() {
        return INSTANCE;
    }

    /** Marks feature (1 to 64) as used today. */
    public synchronized void addFeatureTask(int feature) {
        startDay();
        DateFeatureBits bits = new DateFeatureBits(new Date(), 1);
        bits.setFeature(0, SPHelper.getInstance().getLong(KEY_FEATURES, 0));
        bits.setFeatureBit(0, feature);
        SPHelper.getInstance().setLong(KEY_FEATURES, bits.getFeature(0));
    }

    /**
     * Adds seconds of reading (or of listening, when readType is "listen") of a book to today's
     * total.
     */
    public synchronized void addReadTask(String bookId, String bookType, int seconds, String readType) {
        if (seconds <= 0) {
            return;
        }
        startDay();
        String key = READ_TYPE_LISTEN.equals(readType) ? KEY_LISTEN_SECONDS : KEY_READ_SECONDS;
        SPHelper.getInstance().setInt(key, SPHelper.getInstance().getInt(key, 0) + seconds);
    }

    /** Clears the counts kept for an earlier day. */
    private void startDay() {
        String today = String.valueOf(DayKey.of(new Date()));
        if (!TextUtils.equals(today, SPHelper.getInstance().getString(KEY_DAY, ""))) {
            SPHelper.getInstance().setString(KEY_DAY, today);
            SPHelper.getInstance().setLong(KEY_FEATURES, 0);
            SPHelper.getInstance().setInt(KEY_READ_SECONDS, 0);
            SPHelper.getInstance().setInt(KEY_LISTEN_SECONDS, 0);
        }
    }

    static final class DayKey {
        /** yyyyMMdd of date, in local time. */
        static int of(Date date) {
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTime(date);
            return c.get(java.util.Calendar.YEAR) * 10000 + (c.get(java.util.Calendar.MONTH) + 1) * 100
                    + c.get(java.util.Calendar.DAY_OF_MONTH);
        }
    }
}
