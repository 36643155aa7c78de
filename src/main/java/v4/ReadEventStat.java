package v4;

import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The reading app's events, recorded through the app's analytics (SensorsTracker.track, which
 * adds the current page).
 */
public class ReadEventStat {

    /**
     * Whether events are recorded; callers skip building an event's properties when not.
     */
    public static boolean enabled = true;

    public static void onEvent(String event) {
        report(event, new JSONObject());
    }

    public static void onEvent(String event, JSONObject params) {
        report(event, params);
    }

    public static void track(String event, JSONObject params) {
        report(event, params);
    }

    public static void report(String event, JSONObject params) {
        if (!enabled) {
            return;
        }
        SensorsTracker.track(event, params == null ? new JSONObject() : params);
    }

    /**
     * An event with no properties but its name.
     */
    public static void reportEvent(String event) {
        report(event, new JSONObject());
    }

    /**
     * An event of page with a value, e.g. ("阅读器", "readMachineClickShare", "1").
     */
    public static void reportEvent(String page, String event, String value) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("content", value);
        } catch (Exception e) {
            LOG.e(e);
        }
        report(event, params);
    }

    /**
     * A click on content at position, with the caller's extra properties (may be null).
     */
    public static void reportEventWithExtras(String event, String position, String content, JSONObject extras) {
        JSONObject params = new JSONObject();
        try {
            params.put("position", position);
            params.put("content", content);
            if (extras != null) {
                Iterator<String> keys = extras.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, extras.opt(key));
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        report(event, params);
    }

    /**
     * A book added to the bookshelf, and from where.
     */
    public static void reportAddBook(String bookId, String bookName, String from) {
        JSONObject params = new JSONObject();
        try {
            params.put(SensorsTracker.book_id, bookId);
            params.put("book_name", bookName);
            params.put("source", from);
        } catch (Exception e) {
            LOG.e(e);
        }
        report("join_bookshelf", params);
    }

    /**
     * The result of a task that asks the server for a book: which book ("-1": none), whether it
     * succeeded, the number of tries, the launch's source.
     */
    public static void reportTaskEvent(String event, String bookId, boolean success, int requestTimes, String source) {
        JSONObject params = new JSONObject();
        try {
            params.put(SensorsTracker.book_id, bookId);
            params.put("req_result", success ? "success" : "fail");
            params.put("req_num", requestTimes);
            params.put("source", source);
        } catch (Exception e) {
            LOG.e(e);
        }
        report(event, params);
    }
}
