/*
 * Holds the configuration for gifting ad-free listening time and decides, from stored preferences
 * and server-or-phone time, whether the gift popup and the fixed entrance should show.
 * needSendTime first runs isMeetContinueGiftDays, an N-day window counted from a stored
 * first-popup time that ends once any click is recorded. It then checks a per-date "temp user"
 * flag and the read-time threshold. changeSendStatus and needSendTime share that flag key, built
 * from today's date, so setting it suppresses the popup for the rest of that date only.
 */
package com.torbedor.iReader.read.TtsNew.bean;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.Serializable;

public class ExemptAdTimeInfo implements Serializable {
    public static final int SHOW_FIXED_ENTRANCE_HIDE = 0;
    public static final int SHOW_FIXED_ENTRANCE_SHOW = 1;
    /**
     * Milliseconds in one day, 86,400,000; the trailing L makes the last multiplication long.
     */
    public static final long ONE_DAY_MILLISECOND = 24 * 60 * 60 * 1000L;
    public boolean isGiftTime;
    //消耗时长超过x分钟时弹窗
    public int triggerReadTime;
    public int giftTimeNum;
    public boolean consumeTimeByReadTime;
    public boolean needPopWindow;
    public boolean needShowMisTouchGiftTimeWindow;
    public int misTouchGiftTimeNum;
    //连续N天判断的天数，大于0时才判断
    public int continueGiftDays;

    //为1时展示固定入口
    public int showFixedEntrance;

    public int getShowFixedEntrance() {
        return showFixedEntrance;
    }

    /**
     * Null-safe wrapper: a missing config means the entrance is hidden.
     */
    public static boolean isShowFixedEntrance(String tag, ExemptAdTimeInfo exemptAdTimeInfo) {
        if (exemptAdTimeInfo == null) {
            return false;
        }
        return exemptAdTimeInfo.isShowFixedEntrance(tag);
    }


    public void changeSendStatus() {
        // The key changes with the calendar date, so the flag set here only blocks needSendTime
        // until the date rolls over.
        String key = AdUtil.getDate(PluginRely.getServerTimeOrPhoneTime());
        SPHelperTemp.getInstance().setBoolean("sp_key_give_tts_duration_user_is_temp_" + key, true);
    }

    //判断连续N天
    public boolean isJudgeContinueGiftDays() {
        return continueGiftDays > 0;
    }

    /**
     * @return 首次显示 以及首次显示N天内没有点击激励按钮
     */
    public boolean isMeetContinueGiftDays(String tag) {
        //不判断连续N天直接显示激励按钮
        if (!isJudgeContinueGiftDays()) {
            LOG.APM_D("[EXEMPT_AD_TIME]", tag + "," + "连续N天判断:满足" + "," + "因为配置" + continueGiftDays + "天");
            return true;
        }

        // Any recorded click ends the window for as long as the stored count stays above zero,
        // regardless of the date.
        int clickCount = SPHelperTemp.getInstance().getInt("sp_key_give_exempt_ad_dialog_click_count", 0);
        if (clickCount > 0) {
            LOG.APM_D("[EXEMPT_AD_TIME]", tag + "," + "连续N天判断:不满足" + "," + "因为点击激励按钮" + clickCount + "次");
            return false;
        }


        long firstShowTime = SPHelperTemp.getInstance().getLong("sp_key_give_exempt_ad_first_show_dialog_time", 0L);
        long currentTime = PluginRely.getServerTimeOrPhoneTime();

        // int times long gives long, so large day counts do not overflow; for example, first shown
        // at T with continueGiftDays = 3 gives T + 259,200,000 ms.
        long lastEndTime = firstShowTime + continueGiftDays * ONE_DAY_MILLISECOND;

        StringBuilder otherMsg = new StringBuilder();
        otherMsg.append(",");
        otherMsg.append("点击激励按钮").append(clickCount).append("次").append(",");
        otherMsg.append("弹窗显示时间:");
        if (firstShowTime == 0L) {
            otherMsg.append("无");
        } else {
            otherMsg.append(Util.getDateString(firstShowTime));
        }

        otherMsg.append(",");
        otherMsg.append("当前时间:").append(Util.getDateString(currentTime)).append(",");
        otherMsg.append("配置").append(continueGiftDays).append("天");
        // No stored first-show time counts as satisfied, so the window only starts counting once a
        // first-show time has been saved.
        if (firstShowTime == 0L) {
            LOG.APM_D("[EXEMPT_AD_TIME]", tag + "," + "连续N天判断:满足" + "," + "因为未显示过弹窗" + otherMsg);
            return true;
        }


        // The end is inclusive: a time exactly N days after the first show still passes.
        if (currentTime <= lastEndTime) {
            LOG.APM_D("[EXEMPT_AD_TIME]", tag + "," + "连续N天判断:满足" + "," + "因为当前时间在首次显示弹窗" + continueGiftDays + "天内并且未点击" + otherMsg);
            return true;
        } else {
            LOG.APM_D("[EXEMPT_AD_TIME]", tag + "," + "连续N天判断:不满足" + "," + "因为当前时间不在首次显示弹窗" + continueGiftDays + "天内" + otherMsg);
            return false;
        }
    }


    //是否满足发放时间UI弹窗条件
    public boolean needSendTime(long read_time) {
        //判断是否满足连续N天条件
        if (!isMeetContinueGiftDays("赠送免广告时长")) {
            return false;
        }

        String key = AdUtil.getDate(PluginRely.getServerTimeOrPhoneTime());
        // Being inside ad-free time marks today as a temp user, so this call returns false and the
        // flag stays set for the rest of this date even after ad-free time ends.
        if (AdUtil.isInNoAdTime()) {
            //处于免广告时间内，标记为临时用户
            SPHelperTemp.getInstance().setBoolean("sp_key_give_tts_duration_user_is_temp_" + key, true);
        }
        boolean isUserTemp = SPHelperTemp.getInstance().getBoolean("sp_key_give_tts_duration_user_is_temp_" + key, false);
        // triggerReadTime is in minutes and read_time in milliseconds; for example,
        // triggerReadTime = 5 needs read_time of at least 300,000.
        return isGiftTime && read_time >= triggerReadTime * 60 * 1000 && !isUserTemp;
    }

    @Override
    public String toString() {
        // Only the first seven config fields are printed; continueGiftDays and showFixedEntrance
        // are left out.
        return "ExemptAdTimeInfo{" +
                "isGiftTime=" + isGiftTime +
                ", triggerReadTime=" + triggerReadTime +
                ", giftTimeNum=" + giftTimeNum +
                ", consumeTimeByReadTime=" + consumeTimeByReadTime +
                ", needPopWindow=" + needPopWindow +
                ", needShowMisTouchGiftTimeWindow=" + needShowMisTouchGiftTimeWindow +
                ", misTouchGiftTimeNum=" + misTouchGiftTimeNum +
                '}';
    }

    public boolean isShowFixedEntrance(String tag) {
        LOG.APM_D("[EXEMPT_AD_TIME]", tag + "," + "isShowFixedEntrance:" + showFixedEntrance);
        // Only the value 1 shows the entrance; 0 or any other value hides it.
        return showFixedEntrance == SHOW_FIXED_ENTRANCE_SHOW;
    }
}
