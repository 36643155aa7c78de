package com.vellelor.cata.zyts.bookshelf;

import android.util.Log;

import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;

/**
 * 请求日志工具类
 * debug 包下判断是否在0点附近发起了网络请求，并上报异常到 crash 平台
 */
public class RequestLogger {

    /**
     * Strictly less than: with an offset of 8, a gap of 7 minutes matches and 8 does not.
     * The gap is also measured to the midnight one day after timeB.
     */
    private static boolean isWithinOffset(long timeA, long timeB, int offsetMinutes) {
        long minutes = Math.abs(DATE.getOffsetMinutes(timeA, timeB));
        return minutes < offsetMinutes || 24 * 60 - minutes < offsetMinutes;
    }

    /**
     * 如果当前请求接近0点（前后8分钟内），则打印日志并上报 crash
     *
     * @param url 正在请求的 URL
     */
    public static void reportIfNearMidnight(String url) {
        // Checked again here, so calling this from a release build does nothing.
        if (PluginRely.isDebuggable()) {
            long chuOneTimeSec = PluginRely.getServerTimeOrPhoneTime();
            long chuTwoTimeSec = DATE.currDateLong();
            long curTimeId = DATE.getDayBegin();
            // Either clock can trigger it: server-or-phone time, or device time alone.
            if (isWithinOffset(chuOneTimeSec, curTimeId, 8) || isWithinOffset(chuTwoTimeSec, curTimeId, 8)) {
                String errMsg = "0点附近触发的请求: " + url + Log.getStackTraceString(new Throwable());
                LOG.D("NetRequestDataException", errMsg);
                // The url goes only to the log; the reported crash carries just a fresh stack
                // trace.
                CrashHandler.throwCustomCrash("DJ_CRASH_NetRequestDataException", new Throwable());
            }
        }
    }
}
