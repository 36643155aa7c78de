/*
 * Keeps one shared-book task as a JSON string in SPHelperTemp and reports it through
 * SummerTaskReporter. saveTaskInfo overwrites the stored string. reportShareTask reads it back and
 * reports the task while DATE.isSameDate accepts its taskValidEndTime; otherwise it clears the
 * string.
 */
package com.torbedor.iReader.task

import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.DATE
import com.torbedor.iReader.tools.LOG
import org.json.JSONObject

class ShelfDataManager {

    companion object {
        /**
         * 保存数据
         * @param taskInfo 具体的分享书籍信息字符串
         */
        @JvmStatic
        fun saveTaskInfo(taskInfo : String){
            SPHelperTemp.getInstance().setString("key_summer_task_share_book", taskInfo)
        }

        /**
         * 上传分享成功的记录
         */
        @JvmStatic
        fun reportShareTask() {
            val taskInfo = SPHelperTemp.getInstance().getString("key_summer_task_share_book", "")
            if (taskInfo.isNullOrEmpty()) return

            if (PluginRely.isDebuggable()) {
                LOG.D("SummerTask_share", "触发了分享书,具体任务信息：$taskInfo")
            }
            try {
                // JSON that cannot be parsed is caught and ignored, which leaves the stored string
                // in place.
                val jsonObject = JSONObject(taskInfo)
                // A missing taskValidEndTime is passed to isSameDate as the string "null".
                val vaildTime = jsonObject.optString("taskValidEndTime", "null")
                if (PluginRely.isDebuggable()) {
                    LOG.D("SummerTask_share", "任务中的有效日期是:$vaildTime")
                }
                if (DATE.isSameDate(vaildTime)) {
                    //与存储时间是一样的
                    val actId = jsonObject.optString("actId")
                    val taskId = jsonObject.optString("taskId")
                    val taskType = jsonObject.optString("taskType")
                    // The stored string is not cleared here, so each later call for which
                    // isSameDate still holds reports the task again.
                    SummerTaskReporter().reportTask(actId, taskId, taskType)
                } else {
                    //以前的记录已经过期了
                    saveTaskInfo("")
                }
            } catch (e: Exception) {

            }
        }
    }
}
