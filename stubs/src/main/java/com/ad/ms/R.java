// Stand-in for the R class of the ad SDK packaged as com.ad.ms: only the fields the code uses; in a merged app they share the app's resource ids, so each points at the app's R.
package com.ad.ms;

public final class R {
    public static final class id {
        public static final int root = com.vellelor.cata.zyts.R.id.root;
    }
}
