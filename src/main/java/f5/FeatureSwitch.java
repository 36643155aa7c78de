package f5;

import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * The about page's switch for its statement rows (legal provisions, privacy policy): on when the
 * server's configuration turned the statements off for this install (stored with the other
 * feature switches as "feature_switch_" + key); off until it has.
 */
public class FeatureSwitch {
    static final String KEY = "feature_switch_about_statement_hidden";

    public static boolean isOn() {
        return SPHelperTemp.getInstance().getBoolean(KEY, false);
    }
}
