// Stand-in for the R class of the ad SDK packaged as cn.jy.ad.sdk: only the fields the code uses; in a merged app they share the app's resource ids, so each points at the app's R.
package cn.jy.ad.sdk;

public final class R {
    public static final class id {
        public static final int image = com.vellelor.cata.zyts.R.id.image;
        public static final int scrollView = com.vellelor.cata.zyts.R.id.scrollView;
        public static final int title = com.vellelor.cata.zyts.R.id.title;
        public static final int tv_title = com.vellelor.cata.zyts.R.id.tv_title;
    }
}
