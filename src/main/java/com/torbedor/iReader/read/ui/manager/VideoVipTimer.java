/*
 * Tracks the expiry time of a rewarded-video VIP privilege, cached in memory and persisted in
 * preferences under one key, with 0 meaning no privilege.
 */
package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.Util;

import java.util.Date;

/**
 * Desc:激励视频VIP特权计时
 */
public class VideoVipTimer {
    /** VIP特权的失效时间戳 */
    private long vipTime = 0;
    /** 特权失效的时间 */
    private Date vipDate = new Date();

    /** 重置Reward VIP */
    public void resetVipTime() {
        vipTime = 0;
        SPHelperTemp.getInstance().setLong("video_vip_time", vipTime);
    }

    /** 获取VIP时间 */
    public  long getVipTime() {
        // A positive cached value is used as is; 0 rereads the value from preferences.
        if (vipTime > 0) return vipTime;
        vipTime = SPHelperTemp.getInstance().getLong("video_vip_time", 0);
        return vipTime;
    }

    /** 增加 VIP特权的时间，单位分钟 */
    public  void extendVipTime(int addMinute) {
        vipTime = getVipTime();
        // An existing expiry is pushed later; otherwise the privilege starts from now. Example: 30
        // minutes adds 1800000 ms.
        if (vipTime > 0) {
            vipTime += addMinute * 60000L;
        } else {
            vipTime = 0;
            vipTime = Util.getServerTimeOrPhoneTime() + addMinute * 60000L;
        }
        SPHelperTemp.getInstance().setLong("video_vip_time", vipTime);
        vipDate.setTime(vipTime);
    }

    /** Milliseconds of the video VIP privilege left, 0 when none. */
    public long getRemainTime() {
        return Math.max(0L, getVipTime() - Util.getServerTimeOrPhoneTime());
    }

    /** VIP特权是否有效 */
    public boolean isVipActive() {
        long curTime = Util.getServerTimeOrPhoneTime();
        long vip = getVipTime();
        // An expired stamp is cleared so later calls see 0; a stamp of 0 simply reports inactive.
        if ((vip > 0) && (vip <= curTime)) {
            resetVipTime();
            return false;
        }
        vipDate.setTime(vip);
        return (curTime > 0) && (vip > curTime);
    }
}
