/*
 * Adds a tag, a timeout and a response slot to the base request, so one thread can block in
 * waitForResponse while another delivers the result through setResponse. Both methods synchronize
 * on the request object, which is also the monitor they wait on and notify. The factory methods
 * only choose the HTTP method constant, and direct execution is refused, so the response has to be
 * supplied from outside.
 */
package app.http;

import lombok.Getter;

import org.json.JSONObject;

import app.push.NetConstants;

public class HttpRequest extends HttpRequestBase {

    @Getter
    public String tag;
    @Getter
    public long timeout;

    /**
     * Written under the object's lock by setResponse and polled by waitForResponse; getResponse
     * reads it without taking the lock.
     */
    public TypedText response;

    public HttpRequest(String tag, String method, String url) {
        super(method, url);
        this.tag = tag;
    }

    public static HttpRequest createGet(String tag, String url) {
        return new HttpRequest(tag, NetConstants.METHOD_GET, url);
    }

    public static HttpRequest createDelete(String tag, String url) {
        return new HttpRequest(tag, NetConstants.METHOD_DELETE, url);
    }

    public static HttpRequest createHead(String tag, String url) {
        return new HttpRequest(tag, NetConstants.METHOD_HEAD, url);
    }

    public static HttpRequest createOptions(String tag, String url) {
        return new HttpRequest(tag, NetConstants.METHOD_OPTIONS, url);
    }

    public static HttpRequest createPatch(String tag, String url) {
        return new HttpRequest(tag, NetConstants.METHOD_PATCH, url);
    }

    public static HttpRequest createPost(String tag, String url) {
        return new HttpRequest(tag, NetConstants.METHOD_POST, url);
    }

    public static HttpRequest createPut(String tag, String url) {
        return new HttpRequest(tag, NetConstants.METHOD_PUT, url);
    }

    @Override
    public JSONObject execute() {
        throw new UnsupportedOperationException("u kidding!");
    }


    // Blocks until a response is set or the given time has passed
    public synchronized TypedText waitForResponse(long timeout) {
        long start = System.currentTimeMillis();
        long remaining = timeout;
        // The loop absorbs wakeups that bring no response, and remaining is recomputed from the
        // start time: with a timeout of 1000 and a wakeup after 400 ms, the next wait is 600. A
        // timeout of 0 waits until notified, because Object.wait(0) has no limit.
        while (response == null) {
            try {
                this.wait(remaining);
            } catch (InterruptedException ignored) {
                // An interrupt ends the wait early and returns whatever response is set at that
                // point, possibly null.
                break;
            }
            remaining = timeout - (System.currentTimeMillis() - start);
            if (remaining <= 0L) {
                break;
            }
        }
        return response;
    }

    public TypedText getResponse() {
        return response;
    }

    public HttpRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public HttpRequest setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public synchronized void setResponse(TypedText response) {
        this.response = response;
        // notify wakes a single waiting thread, so each call releases only one waiter.
        this.notify();
    }
}
