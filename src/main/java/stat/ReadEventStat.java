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

    /** A window or page was shown at position. */
    public static void showEvent(String event, String position) {
        JSONObject params = new JSONObject();
        try {
            params.put("position", position);
        } catch (Exception e) {
            return;
        }
        report(event, params);
    }

    /** A click at position: key names what was clicked (value), content the kind of element. */
    public static void clickEvent(String event, String position, String key, String value, String content) {
        JSONObject params = new JSONObject();
        try {
            params.put("position", position);
            params.put(key, value);
            params.put("content", content);
        } catch (Exception e) {
            return;
        }
        report(event, params);
    }
}
