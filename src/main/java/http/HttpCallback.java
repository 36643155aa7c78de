package http;

/**
 * A request's outcome as the first-launch pages take it: type 5 is a response (obj its text),
 * 0 a failure.
 */
public interface HttpCallback {
    void onHttpEvent(int type, Object obj);
}
