package com.vellelor.cata.zyts.reader;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.Util;

/**
 * The chapter-end red envelope (a RedEnvelopesTask of type 31) of the book bookId: display width
 * less 40 dp, 88 dp high.
 */
public class RedEnvelopeItem extends JNIAdItem {
    public static final int AD_ID = 1037;

    public final RedEnvelopesTask task;
    public final int bookId;

    public RedEnvelopeItem(RedEnvelopesTask task, int bookId) {
        this.task = task;
        this.bookId = bookId;
        adId = AD_ID;
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth() - Util.dipToPixel2(40), Util.dipToPixel2(88));
        adForbidSelfPage = true;
    }
}
