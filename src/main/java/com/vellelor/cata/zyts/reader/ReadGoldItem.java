package com.vellelor.cata.zyts.reader;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.tools.Util;

/**
 * The chapter-end entry of a reading-gold activity task (the summer task, "key_summer_task"):
 * display width less 40 dp, 88 dp high, as the other chapter-end task cards.
 */
public class ReadGoldItem extends JNIAdItem {
    public static final int AD_ID = 1033;

    public final ReadGoldTask task;

    public ReadGoldItem(ReadGoldTask task) {
        this.task = task;
        adId = AD_ID;
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth() - Util.dipToPixel2(40), Util.dipToPixel2(88));
        adForbidSelfPage = true;
    }
}
