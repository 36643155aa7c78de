package js;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Whether the reading-preference page still has to be shown to this user: it is marked shown once
 * a preference was given or skipped.
 */
public class JsCommandHelper {

    public static final String KEY_PREFERENCE_SHOWN = "js_preference_shown";

    private static final JsCommandHelper INSTANCE = new JsCommandHelper();

    public static JsCommandHelper getInstance() {
        return INSTANCE;
    }

    public boolean needShowPreference() {
        return !SPHelper.getInstance().getBoolean(KEY_PREFERENCE_SHOWN, false);
    }

    public void markPreferenceShown(boolean shown) {
        SPHelper.getInstance().setBoolean(KEY_PREFERENCE_SHOWN, shown);
    }
}
