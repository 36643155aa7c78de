/*
 * Supplies float ratios used to size the reader's font, padding and margins. All methods are
 * static and keep no state of their own. In custom font mode, the padding and margin getters all
 * return getDefaultFontSize instead of a constant. getDefaultFontSize converts a fixed dip size to
 * pixels, trims it on dense screens and converts the result to inches. Otherwise the getters pick
 * a fixed constant by the screen's vertical dpi band.
 */
package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.manager.BookshelfStateManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class FontScale {

    private static final float DEFAULT_FONT_RATIO = 0.1506f;
    private static final float DPI_RATIO_DEFAULT = 0.1776f;
    private static final float RATIO_A = 0.2076f;
    private static final float DEFAULT_DIP_SIZE = 23f;
    private static final float RATIO_MAX = 0.2436f;
    private static final float RATIO_HIGH_DPI = 0.1829f;
    private static final float RATIO_LOW_DPI = 0.1456f;
    private static final float RATIO_MID_DPI = 0.1601f;
    private static final float RATIO_DEFAULT_2 = 0.1850f;

    public static float getDefaultFontSize() {
        int defaultSize = Util.dipToPixel2(DEFAULT_DIP_SIZE);
        LOG.I("getDefaultFontSize", "sp2px: " + defaultSize);
        float ydpi = DeviceInfor.getDensityDpiY();
        LOG.I("getDefaultFontSize", "ydpi: " + ydpi);
        LOG.I("getDefaultFontSize", "getDensity: " + DeviceInfor.getDensity());
        LOG.I("getDefaultFontSize", "getScaledDensity: " + DeviceInfor.getScaledDensity());
        // 高 dpi 屏幕上略微减小像素值
        if (ydpi >= 500) {
            defaultSize = (int) (defaultSize - 2f);
        } else if (ydpi >= 400) {
            defaultSize = (int) (defaultSize - 1f);
        }
        float in = Util.pixelToIn(APP.getAppContext(), defaultSize);
        // A zero or negative inch value from pixelToIn is replaced by DEFAULT_FONT_RATIO, so
        // callers get a positive constant instead.
        if (in <= 0) {
            return DEFAULT_FONT_RATIO;
        }
        return in;
    }

    public static float getPaddingRatioByDpi() {
        if (BookshelfStateManager.isCustomFontMode()) {
            return getDefaultFontSize();
        }
        float ydpi = DeviceInfor.getDensityDpiY();
        // Both bands are inclusive: 435–445 ydpi gives RATIO_MID_DPI, 475–485 gives RATIO_LOW_DPI,
        // and values in between such as 460 or 500 fall through to DPI_RATIO_DEFAULT.
        if (435 <= ydpi && ydpi <= 445) {
            return RATIO_MID_DPI;
        }
        if (475 <= ydpi && ydpi <= 485) {
            return RATIO_LOW_DPI;
        }
        return DPI_RATIO_DEFAULT;
    }

    public static float getPaddingRatio() {
        if (BookshelfStateManager.isCustomFontMode()) {
            return getDefaultFontSize();
        }
        return DEFAULT_FONT_RATIO;
    }

    public static float getMarginRatioByDpi() {
        if (BookshelfStateManager.isCustomFontMode()) {
            return getDefaultFontSize();
        }
        float ydpi = DeviceInfor.getDensityDpiY();
        // Only the inclusive 510–520 ydpi band gets RATIO_HIGH_DPI; 515 returns it, while 509 or
        // 521 return RATIO_DEFAULT_2.
        if (510 <= ydpi && ydpi <= 520) {
            return RATIO_HIGH_DPI;
        }
        return RATIO_DEFAULT_2;
    }

    public static float getBaseRatio() {
        return RATIO_A;
    }

    public static float getMaxRatio() {
        return RATIO_MAX;
    }
}
