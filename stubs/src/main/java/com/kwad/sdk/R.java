// Stand-in for the R class of the Kuaishou ad SDK: only the fields the code uses; in a merged app they share the app's resource ids, so each points at the app's R.
package com.kwad.sdk;

public final class R {
    public static final class color {
        public static final int white = com.vellelor.cata.zyts.R.color.white;
    }
}
