// Stand-in for the R class of the Alimama Tanx ad SDK: only the fields the code uses; in a merged app they share the app's resource ids, so each points at the app's R.
package com.alimm.tanx.ui;

public final class R {
    public static final class color {
        public static final int transparent = com.vellelor.cata.zyts.R.color.transparent;
    }

    public static final class id {
        public static final int iv_back = com.vellelor.cata.zyts.R.id.iv_back;
        public static final int iv_voice = com.vellelor.cata.zyts.R.id.iv_voice;
        public static final int rl_root = com.vellelor.cata.zyts.R.id.rl_root;
        public static final int root_view = com.vellelor.cata.zyts.R.id.root_view;
    }
}
