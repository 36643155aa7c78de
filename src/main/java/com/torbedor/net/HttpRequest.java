package com.torbedor.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A request whose listener gets only the event and its data: 0 failure, 5 the response text.
 * With parameters it is sent as a form POST, without as a GET.
 */
public abstract class HttpRequest extends HttpEvent {

    private static final String FORM_TYPE = "application/x-www-form-urlencoded";

    private HttpEventListener listener;

    public HttpRequest(HttpEventListener listener) {
        setListener(listener);
    }

    public void setListener(HttpEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void dispatch(int event, Object data) {
        if (cancelled) {
            return;
        }
        HttpEventListener l = listener;
        if (l != null) {
            l.onHttpEvent(event, data);
        }
    }

    public void request(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            send("GET", url, null, null, RESULT_TEXT, null);
        } else {
            send("POST", url, encodeForm(params), FORM_TYPE, RESULT_TEXT, null);
        }
    }

    public void execute(String url, Map<String, String> params) {
        request(url, params);
    }

    public void post(String url, Map<String, String> params) {
        request(url, params);
    }

    public void sendRequest(String url, Map<String, String> params) {
        request(url, params);
    }

    static byte[] encodeForm(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        try {
            return sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return sb.toString().getBytes();
        }
    }

    private static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
