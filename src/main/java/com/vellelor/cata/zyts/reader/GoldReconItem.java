package com.vellelor.cata.zyts.reader;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.gold.GoldChapterEndBean;

/**
 * The chapter-end card of the reading-time gold task: the coins of the reading times reached in
 * the book (bookId) and the next step (GoldChapterEndBean); display width less 40 dp, 88 dp high.
 */
public class GoldReconItem extends JNIAdItem {
    public static final int AD_ID = 1031;

    public final int bookId;
    public final GoldChapterEndBean reward;

    public GoldReconItem(int bookId, GoldChapterEndBean reward) {
        this.bookId = bookId;
        this.reward = reward;
        adId = AD_ID;
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth() - Util.dipToPixel2(40), Util.dipToPixel2(88));
        adForbidSelfPage = true;
    }
}
