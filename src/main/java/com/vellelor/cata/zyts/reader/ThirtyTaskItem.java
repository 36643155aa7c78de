package com.vellelor.cata.zyts.reader;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.tools.Util;

/**
 * The chapter-end entry of the 30-day reading task (ChapterFooterAdLoader puts it after the
 * backflow task and the time challenge): full display width, 62 dp high, like BackflowTaskItem.
 */
public class ThirtyTaskItem extends JNIAdItem {
    public static final int AD_ID = 1036;

    public final ThirtyTaskData taskData;

    public ThirtyTaskItem(ThirtyTaskData taskData) {
        this.taskData = taskData;
        adId = AD_ID;
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(49 + 13));
    }
}
