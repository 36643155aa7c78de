/*
 * Describes a reader item that is as wide as the display and 62dp tall (49 + 13, converted to
 * pixels), with a fixed ad id and the task data attached.
 */
package com.vellelor.cata.zyts.reader

import android.graphics.RectF
import com.torbedor.iReader.JNI.ui.JNIAdItem
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.task.ThirtyTaskData
import com.torbedor.iReader.tools.Util

class BackflowTaskItem(val taskData: ThirtyTaskData) : JNIAdItem() {
    init {
        val itemHeight = Util.dipToPixel2(49 + 13)
        adId = 1035
        adRect = RectF(0f, 0f, PluginRely.getDisplayWidth().toFloat(), itemHeight.toFloat())
    }

}
