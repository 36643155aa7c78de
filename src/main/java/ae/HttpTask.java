package ae;

import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.util.Map;

import http.HttpCallback;

/**
 * A form POST whose outcome goes to an {@link HttpCallback}: type 5 with the response text, 0 on
 * failure. The account requests use it; it sends through {@link HttpChannel}.
 */
public class HttpTask extends HttpChannel {

    public HttpTask(final HttpCallback callback) {
        super();
        setOnHttpEventListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (callback != null) {
                    callback.onHttpEvent(type, data);
                }
            }
        });
    }

    /** Posts params as a form to url. */
    public void execute(String url, Map<String, String> params) {
        post(url, params);
    }

    /** Headers sent with the next request (the login platform's signature headers). */
    public void setHeaders(Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            addHeader(e.getKey(), e.getValue());
        }
    }

    /** The HTTP status of the last answer, 0 while none came. */
    public int getStatusCode() {
        return statusCode;
    }
}
