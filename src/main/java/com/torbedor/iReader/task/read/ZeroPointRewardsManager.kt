/*
 * Checks whether the current moment lies in a before-dawn bonus window and gives the reward
 * multiplier. Each "HH:mm:ss" bound from a BeforeDawnReward is parsed in UTC into a millisecond
 * offset from midnight and added to today's local midnight. The resulting instants are then
 * compared inclusively with the current time.
 */
package com.torbedor.iReader.task.read

import com.torbedor.iReader.read.task.BeforeDawnReward
import com.torbedor.iReader.tools.LOG
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 凌晨奖励管理类
 */
class ZeroPointRewardsManager {

    companion object {
        const val TAG = "ZeroPointRewardsManager"

        /**
         * The UTC zone makes a parsed time equal to its offset from midnight, so "05:00:00" gives
         * 18000000.
         */
        private val  simpleDateFormat by lazy { SimpleDateFormat("HH:mm:ss", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") } }

        /**
         * Any parse failure or null result yields 0, which is the same value as "00:00:00".
         */
        private  fun convertTimeToMillis(time: String): Long {
            return  try {
                simpleDateFormat.parse(time)?.time?:  0
            } catch (e: Throwable) {
                0
            }
        }

        /**
         * Returns midnight of today in the device's default time zone.
         */
        private  fun getTodayZeroTime(): Calendar {
            return Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
        }

        /**
         * Both ends of the range are inclusive.
         */
        private  fun isWithinTimeRange(targetTime: Date, startTime: Date, endTime: Date): Boolean {
            val targetMillis = targetTime.time
            val startMillis = startTime.time
            val endMillis = endTime.time
            return (targetMillis >= startMillis && targetMillis <= endMillis).also {
                LOG.D(TAG, "目标时间：$targetTime,奖励时间区间：$startTime - $endTime," + "结果：$it")
            }
        }


        /**
         * Falls back to 1.0 when the bean or its multiple is null.
         */
        fun getAdditionalRewardsCoefficient(beforeDawnBean: BeforeDawnReward?): Float {
           return  beforeDawnBean?.rewardMultiple?:1.0f
        }

        fun isConfigAdditionalRewards(beforeDawnBean: BeforeDawnReward?): Boolean {
            return isInWithinAdditionalBonusTime(beforeDawnBean)
        }

        /**
         * currentTime defaults to now and can be passed in to check another instant.
         */
        fun isInWithinAdditionalBonusTime(beforeDawnBean: BeforeDawnReward?, currentTime: Long = System.currentTimeMillis()): Boolean {
            beforeDawnBean ?: return false
            val startTime = beforeDawnBean.startTime
            val endTime = beforeDawnBean.endTime
            if (startTime.isNullOrEmpty() || endTime.isNullOrEmpty()) {
                LOG.D(TAG, "数据异常：奖励时间区间：${beforeDawnBean.startTime} - ${beforeDawnBean.endTime}")
                return false
            }
            return  try {
                val endTimeMillis = convertTimeToMillis(endTime)
                val startTimeMillis = convertTimeToMillis(startTime)
                // A window whose end is not after its start, such as "23:00:00" to "01:00:00",
                // never matches.
                if (endTimeMillis > startTimeMillis) {

                    // 奖励时间区间以当天零点为基准
                    val todayZeroTime = getTodayZeroTime()
                    isWithinTimeRange(Date(currentTime), Date(todayZeroTime.timeInMillis + startTimeMillis),
                        Date(todayZeroTime.timeInMillis + endTimeMillis))

                } else false
            }catch (e: Throwable) {
                 false
            }

        }
    }

}
