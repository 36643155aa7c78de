package v4;

import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * Clicks and views of the app's screens, recorded through the app's analytics
 * (SensorsTracker.track, which adds the current page).
 */
public class EventTracker {

    /**
     * Whether events are recorded; callers skip building an event's properties when not.
     */
    public static boolean enabled = true;

    public static void onEvent(String event, JSONObject params) {
        if (!enabled) {
            return;
        }
        SensorsTracker.track(event, params == null ? new JSONObject() : params);
    }

    /**
     * event with its content (e.g. the button), or none (null).
     */
    public static void trackEvent(String event, String content) {
        JSONObject params = new JSONObject();
        try {
            params.putOpt(SensorsTracker.content, content);
        } catch (Exception e) {
            LOG.e(e);
        }
        onEvent(event, params);
    }

    public static void trackClick(String event, String position, String content) {
        onEvent(event, positionContent(position, content));
    }

    public static void trackShow(String event, String position, String content) {
        onEvent(event, positionContent(position, content));
    }

    private static JSONObject positionContent(String position, String content) {
        JSONObject params = new JSONObject();
        try {
            params.putOpt(SensorsTracker.position, position);
            params.putOpt(SensorsTracker.content, content);
        } catch (Exception e) {
            LOG.e(e);
        }
        return params;
    }
}
