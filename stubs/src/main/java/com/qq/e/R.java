// Stand-in for the R class of the Tencent GDT ad SDK: only the fields the code uses; in a merged app they share the app's resource ids, so each points at the app's R.
package com.qq.e;

public final class R {
    public static final class string {
        public static final int app_name = com.vellelor.cata.zyts.R.string.app_name;
    }

    public static final class style {
        public static final int DialogFullScreen = com.vellelor.cata.zyts.R.style.DialogFullScreen;
    }
}
