// Stand-in for the R class of the Maplehaze ad SDK: only the fields the code uses; in a merged app they share the app's resource ids, so each points at the app's R.
package com.maplehaze.adsdk;

public final class R {
    public static final class id {
        public static final int tv_app_name = com.vellelor.cata.zyts.R.id.tv_app_name;
    }
}
