/*
 * A mutable description of an HTTP request, built by chaining the add and set methods, which
 * execute sends through HttpURLConnection and reads back as a JSON object. buildUrl appends the
 * query parameters to the URL, and encodeFormBody turns the form parameters into the request body,
 * which is only written for POST, PUT and PATCH. Headers hold one value per name, while the query
 * and form maps hold a list of values per key so a key can repeat. The maps are public and the
 * getters return them directly, so callers can change them in place.
 */
package app.http;

import app.push.NetConstants;

import com.torbedor.net.FileUtil;
import com.torbedor.norrevo.core.NorrevoException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequestBase {
    public Map<String, String> headers = new HashMap<>();
    public Map<String, List<String>> queryParams = new HashMap<>();
    public Map<String, List<String>> formParams = new HashMap<>();
    public String method;
    public String url;

    public HttpRequestBase(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public static HttpRequestBase head(String url) {
        return new HttpRequestBase(NetConstants.METHOD_HEAD, url);
    }

    public static HttpRequestBase delete(String url) {
        return new HttpRequestBase(NetConstants.METHOD_DELETE, url);
    }

    /**
     * Joins every key and value as k=v pairs separated by '&'; only the values are
     * percent-encoded, and the keys are written as given. Order follows HashMap iteration, not
     * insertion. For example, {a: ["x y", "1"]} gives "a=x+y&a=1", and the substring cuts off the
     * '&' the loop leaves at the end.
     */
    private byte[] encodeFormBody() {
        if (formParams.isEmpty()) {
            // An empty map yields an empty body rather than null, so execute can always write the
            // result.
            return new byte[0];
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : formParams.entrySet()) {
            String k = entry.getKey();
            for (String v : entry.getValue()) {
                builder.append(k).append('=').append(urlEncode(v)).append('&');
            }
        }
        return builder.substring(0, builder.length() - 1).getBytes(NetConstants.CHARSET);
    }

    private String urlEncode(String s) {
        try {
            // URLEncoder uses form encoding, so a space becomes '+' and '&' becomes %26.
            return URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "unknown";
        }
    }

    private String buildUrl() {
        if (queryParams.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // A '?' is added when the URL has none; a separating '&' is added only when the URL
        // already has a query that ends in neither '?' nor '&'.
        if (url.lastIndexOf("?") < 0) {
            builder.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            builder.append('&');
        }
        for (Map.Entry<String, List<String>> entry : queryParams.entrySet()) {
            String k = entry.getKey();
            for (String v : entry.getValue()) {
                builder.append(k).append('=').append(urlEncode(v)).append('&');
            }
        }
        // Drops the '&' written after the last pair.
        return builder.substring(0, builder.length() - 1);
    }

    public static HttpRequestBase get(String url) {
        return new HttpRequestBase(NetConstants.METHOD_GET, url);
    }

    public static HttpRequestBase options(String url) {
        return new HttpRequestBase(NetConstants.METHOD_OPTIONS, url);
    }

    public static HttpRequestBase post(String url) {
        return new HttpRequestBase(NetConstants.METHOD_POST, url);
    }

    public static HttpRequestBase patch(String url) {
        return new HttpRequestBase(NetConstants.METHOD_PATCH, url);
    }

    public static HttpRequestBase put(String url) {
        return new HttpRequestBase(NetConstants.METHOD_PUT, url);
    }

    /**
     * Appends to the key's list and creates that list on first use, so repeated calls with one key
     * send the key several times.
     */
    public HttpRequestBase addFormParam(String key, String value) {
        List<String> values = formParams.get(key);
        if (values == null) {
            values = new ArrayList<>(1);
            formParams.put(key, values);
        }
        values.add(value);
        return this;
    }

    /**
     * Replaces any values collected for the key with the given list object itself, so later
     * changes to that list show up in the request.
     */
    public HttpRequestBase setFormParams(String key, List<String> values) {
        formParams.put(key, values);
        return this;
    }

    public Map<String, List<String>> getFormParams() {
        return formParams;
    }

    /**
     * A second call with the same name overwrites the earlier value.
     */
    public HttpRequestBase addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getMethod() {
        return method;
    }

    public HttpRequestBase addQueryParam(String key, String value) {
        List<String> values = queryParams.get(key);
        if (values == null) {
            values = new ArrayList<>(1);
            queryParams.put(key, values);
        }
        values.add(value);
        return this;
    }

    public HttpRequestBase setQueryParams(String key, List<String> values) {
        queryParams.put(key, values);
        return this;
    }

    public Map<String, List<String>> getQueryParams() {
        return queryParams;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Any failure is rethrown wrapped in NorrevoException. This covers a bad URL, a timeout, a
     * non-JSON body, and an HTTP error status, for which getInputStream throws.
     */
    public JSONObject execute() {
        try {
            URL url = new URL(buildUrl());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            // Connecting may take up to 5 seconds, and each read up to 30 seconds, before a
            // timeout error.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30 * 1000);
            //表示设置本次http请求可以从服务器返回数据
            connection.setDoInput(true);
            connection.setRequestMethod(method);
            // Only these three methods send a body; the others write nothing even when form
            // parameters are set.
            if (NetConstants.METHOD_POST.equals(method) || NetConstants.METHOD_PUT.equals(method)
                    || NetConstants.METHOD_PATCH.equals(method)) {
                connection.setDoOutput(true);
            } else {
                connection.setDoOutput(false);
            }
            // Request properties must be set before connect, because HttpURLConnection rejects
            // them afterwards.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            try {
                connection.connect();
                if (connection.getDoOutput()) {
                    OutputStream outputStream = connection.getOutputStream();
                    try {
                        // The stream is closed in finally, so the body is flushed even when
                        // writing fails.
                        outputStream.write(encodeFormBody());
                    } finally {
                        outputStream.close();
                    }
                }
                InputStream inputStream = connection.getInputStream();
                try {
                    // The whole response body must be a single JSON object, or the constructor
                    // throws.
                    return new JSONObject(FileUtil.readStreamToString(inputStream));
                } finally {
                    inputStream.close();
                }
            } finally {
                // disconnect runs after reading and also on any failure.
                connection.disconnect();
            }
        } catch (Throwable t) {
            throw new NorrevoException("http client request failed", t);
        }
    }
}
