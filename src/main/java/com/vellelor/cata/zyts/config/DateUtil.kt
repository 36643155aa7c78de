package com.vellelor.cata.zyts.config

import java.util.Calendar

object DateUtil {
    object DateRange {
        /**
         * The first and the last millisecond of the local day that [time] falls in.
         */
        fun getDayRange(time: Long): Pair<Calendar, Calendar> {
            val start = Calendar.getInstance().apply {
                timeInMillis = time
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            val end = (start.clone() as Calendar).apply {
                add(Calendar.DAY_OF_MONTH, 1)
                add(Calendar.MILLISECOND, -1)
            }
            return Pair(start, end)
        }
    }
}
