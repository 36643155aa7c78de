package behavior.report;

import org.json.JSONObject;

/**
 * An event of the user-center report: its type ("kafka", "sessions", ...) and its sequence number
 * in the session, built into JSON when it is sent.
 */
public abstract class BaseEvent {

    public String type;
    /** The event's sequence number in the current session. */
    public int sn;

    public BaseEvent(String type) {
        this.type = type;
    }

    public abstract String toJsonString();

    public abstract JSONObject buildJson();
}
