/*
 * Keeps today's reading time in minutes in static fields shared by every caller, persisting the
 * value through SPHelperTemp and the day it was set through SPHelper. getLatestReadTime returns
 * the cached or stored value only while that day is today, and clears both on a new day. An
 * accepted updateReadTime stores the value, stamps the date, credits any unexplained minutes to
 * other devices, then sends a local broadcast. getTotalReadingTime combines that other-device
 * figure with this device's own seconds.
 */
package com.torbedor.iReader.sign;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时长相关管理类
 */
public class ReadTimeHelper {
    private static final int MAX_MINUTES = 1440;//最大阅读时间（分钟）
    private static ReadTimeHelper instance;

    /**
     * Lazily creates the shared instance; all time state is static, so every instance would see
     * the same values.
     */
    public static ReadTimeHelper getInstance() {
        if (instance == null) {
            synchronized (ReadTimeHelper.class) {
                if (instance == null) {
                    instance = new ReadTimeHelper();
                }
            }
        }
        return instance;
    }

    public static final int FIFTEEN_MINUTES_MS = 900000;
    public static final String TAG = "readTimeHelper";


    //以下是时长相关

    public static final int NO_VALUE = -1;

    /**
     * Set once readMinutes has been loaded or assigned, so storage is read at most once per
     * process even when it holds NO_VALUE.
     */
    private static volatile boolean changed = false;
    private static int readMinutes = NO_VALUE;

    private static String latestDate;

    /**
     * 当日时间变化的时候，存储一个记录日期，用于切换到第二天的时候，恢复更新。
     */
    private void saveLatestDate() {
        // Day-level stamp in the default time zone; isToday compares against the same pattern.
        latestDate = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        SPHelper.getInstance().setString("read_time_latest_date", latestDate);
    }

    private boolean isToday() {
        String dateToday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        // The stored date is read only while the cached date is empty, normally on the first call
        // in a process.
        if (TextUtils.isEmpty(latestDate)) {
            latestDate = SPHelper.getInstance().getString("read_time_latest_date", "");
        }
        return dateToday.equals(latestDate);
    }

    /**
     * 计算其他设备阅读时间
     */
    private void adjustOtherDevicesTime() {
        // getTodayReadingTime is in seconds and the stored other-device value is in minutes. For
        // example, with 30 minutes total (1800 s), 600 s local and 5 minutes stored, sum is 900
        // and the stored value becomes 5 + (1800 - 900) / 60 = 20.
        if (Util.getTodayReadingTime() == 0) {
            //本机今日尚无阅读时长，其他设备时长（分钟）记为当前总时长
            SPHelper.getInstance().setInt("read_time_on_other_devices", readMinutes);
        } else {
            //本机时长加上其它设备时长
            int sum = Util.getTodayReadingTime() +
                    SPHelper.getInstance().getInt("read_time_on_other_devices", 0) * 60;
            // The other-device value only ever grows; integer division drops a partial minute, so
            // a 90 s gap adds 1 minute.
            if (readMinutes * 60 > sum) {
                //少于总时长的差值（分钟）
                int diff = (readMinutes * 60 - sum) / 60;
                //将其他设备的时间加上diff
                SPHelper.getInstance().setInt("read_time_on_other_devices",
                        SPHelper.getInstance().getInt("read_time_on_other_devices", 0) + diff);
            }
        }
    }

    /** Shows on layout this week's reading and listening minutes, as the shelf keeps them. */
    public static void update(ReadTimeLayout layout) {
        layout.setReadTimeText(SPHelperTemp.getInstance().getInt("shelfReadTime", 0),
                SPHelperTemp.getInstance().getInt("shelfListenTime", 0));
    }

    /**
     * Result is in seconds: stored other-device minutes times 60 plus this device's seconds.
     */
    public int getTotalReadingTime() {
        return SPHelper.getInstance().getInt("read_time_on_other_devices", 0) * 60 +
                Util.getTodayReadingTime();
    }

    public void sendReadTimeChangedBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.torbedor.iReader.dj.todayReadTimeBroadCast");
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
        LOG.D(TAG, "updateReadTime：" + " ----发送时长变化广播---- ");
    }

    /**
     * 更新阅读时间
     */
    public void updateReadTime(int time) {
        LOG.D(TAG, "updateReadTime：" + "  " + time);
        // Negative input is ignored and anything above 1440 minutes (one day) is clamped.
        if (time < 0) return;
        if (time > MAX_MINUTES) time = MAX_MINUTES;
        int latestReadTime = getLatestReadTime();
        // An unchanged value for today is neither saved nor broadcast.
        if (latestReadTime != NO_VALUE && time == latestReadTime) {
            LOG.D(TAG, "updateReadTime：" + " 未发送时长变化广播 ");
        } else {
            // readMinutes must be assigned before adjustOtherDevicesTime, which reads it.
            readMinutes = time;
            changed = true;
            SPHelperTemp.getInstance().setInt("read_time_latest_value", time);
            saveLatestDate();
            adjustOtherDevicesTime();//计算其他设备阅读时间
            LOG.D(TAG, "current time: " + readMinutes + " 分钟");
            sendReadTimeChangedBroadcast();
        }
    }

    /**
     * 获取当日最近的阅读时间（分钟）
     */
    public int getLatestReadTime() {
        boolean isToday = isToday();
        if (isToday) {
            if (readMinutes < 0 && !changed) {
                changed = true;
                readMinutes = SPHelperTemp.getInstance().getInt("read_time_latest_value", NO_VALUE);
            }
            return readMinutes;
        } else {
            // On a new day the old value is wiped so the next update always counts as a change.
            SPHelperTemp.getInstance().setInt("read_time_latest_value", NO_VALUE);
            readMinutes = NO_VALUE;
            return NO_VALUE;
        }
    }

}
