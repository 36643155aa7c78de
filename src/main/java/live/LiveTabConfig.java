package live;

import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * Whether the main tabs show the live tab (in place of "mine" in the free and lite layouts).
 */
public class LiveTabConfig {
    /** The stored switch of the live tab. */
    static final String KEY_LIVE_TAB_ENABLED = "live_tab_enabled";

    private static final LiveTabConfig INSTANCE = new LiveTabConfig();

    public static LiveTabConfig getInstance() {
        return INSTANCE;
    }

    /** The live tab is switched on (off until the switch is stored). */
    public boolean isLiveTabEnabled() {
        return SPHelperTemp.getInstance().getBoolean(KEY_LIVE_TAB_ENABLED, false);
    }
}
