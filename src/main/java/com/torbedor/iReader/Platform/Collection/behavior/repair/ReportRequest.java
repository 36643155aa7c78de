/*
 * POSTs one payload to a URL and returns the status and body, trying again after I/O failures.
 * Callers set either raw bytes or form parameters, plus optional headers, and then call execute.
 * The payload and content type are worked out once and reused on every attempt. Any HTTP status,
 * including an error code, ends the loop and is returned; only an IOException leads to another
 * try, and the last one is thrown when all attempts fail.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import com.torbedor.iReader.app.URL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A POST to the report hosts (ReportUploader, OpenBookUploader): either raw bytes (setBody) or a
 * form (setParams), tried up to the given number of times while the connection fails.
 */
public class ReportRequest {

    /**
     * The same limit applies separately to connecting and to each read.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final int attempts;
    private byte[] body;
    private Map<String, String> params;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public ReportRequest(int attempts) {
        // Clamped so the loop runs at least once; for example 0 or -3 becomes 1, which keeps last
        // non-null at the final throw.
        this.attempts = Math.max(1, attempts);
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /** A request header; null removes it. */
    public void setHeader(String name, String value) {
        if (value == null) {
            headers.remove(name);
        } else {
            headers.put(name, value);
        }
    }

    /**
     * Posts to url and returns the HTTP code and body; the last I/O error is thrown when every
     * attempt failed.
     */
    public ReportResponse execute(String url) throws IOException {
        byte[] data;
        String contentType;
        // Raw bytes take precedence when both a body and params are set.
        if (body != null) {
            data = body;
            contentType = "application/octet-stream";
        } else {
            // Null or empty params give an empty form body.
            data = encodeForm(params);
            contentType = "application/x-www-form-urlencoded";
        }
        IOException last = null;
        for (int i = 0; i < attempts; i++) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new java.net.URL(URL.resolve(url)).openConnection();
                conn.setConnectTimeout(TIMEOUT_MILLIS);
                conn.setReadTimeout(TIMEOUT_MILLIS);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // These are set after Content-Type, so a header of that name set through setHeader
                // replaces it.
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
                int code = conn.getResponseCode();
                // For codes of 400 and above the error stream is read so the server's error body
                // is still returned; it may be null, which readAll turns into an empty array.
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                // A 500 is returned here, not retried.
                return new ReportResponse(code, readAll(in));
            } catch (IOException e) {
                // The next attempt starts at once, with no delay.
                last = e;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        throw last;
    }

    private static byte[] encodeForm(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Pairs with a null key or value are left out rather than failing the request.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder encodes a space as '+', so "a b" is sent as a+b.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString().getBytes("UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (in == null) {
            return bos.toByteArray();
        }
        byte[] buf = new byte[4096];
        int n;
        // The loop stops when read returns -1 at the end of the stream.
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }
}
