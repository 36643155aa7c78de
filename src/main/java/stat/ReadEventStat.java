package stat;

import com.torbedor.iReader.plugin.MineRely;

import org.json.JSONObject;

/**
 * Page and click events of the reading-preference page, sent to the sensors log while enabled.
 */
public class ReadEventStat {

    /** While false, the callers send nothing. */
    public static boolean enabled = true;

    public static void report(String event, JSONObject params) {
        if (!enabled) {
            return;
        }
        MineRely.sensorsTrack(event, params);
    }
}
