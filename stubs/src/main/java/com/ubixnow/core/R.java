// Stand-in for the R class of the Ubix ad SDK: only the fields the code uses; in a merged app they share the app's resource ids, so each points at the app's R.
package com.ubixnow.core;

public final class R {
    public static final class id {
        public static final int title_bar = com.vellelor.cata.zyts.R.id.title_bar;
        public static final int tv_count = com.vellelor.cata.zyts.R.id.tv_count;
        public static final int tv_empty = com.vellelor.cata.zyts.R.id.tv_empty;
    }
}
