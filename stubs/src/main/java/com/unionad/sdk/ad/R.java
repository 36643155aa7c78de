// Stand-in for the R class of the ad SDK packaged as com.unionad.sdk.ad: only the fields the code uses; in a merged app they share the app's resource ids, so each points at the app's R.
package com.unionad.sdk.ad;

public final class R {
    public static final class id {
        public static final int line = com.vellelor.cata.zyts.R.id.line;
    }
}
