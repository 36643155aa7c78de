package com.torbedor.net;

import android.util.Log;

import com.torbedor.iReader.app.URL;

import java.util.Map;

/**
 * The app's HTTP channel: sends one request at a time and reports it to its HttpTaskListener
 * (see {@link HttpEvent} for the events). Text GETs can go through a response cache, as the
 * {@link CacheMode} that the caller picks says.
 */
public class HttpChannel extends HttpEvent {

    private static final String FORM_TYPE = "application/x-www-form-urlencoded";
    private static final String BINARY_TYPE = "application/octet-stream";

    /**
     * Where a text GET takes its answer from.
     */
    public enum CacheMode {
        /** The network only. */
        NET_ONLY(0),
        /** The cached response when there is one, else the network. */
        CACHE_ELSE_NET(1),
        /** The cached response first, then the network. */
        CACHE_THEN_NET(2);

        private final int type;

        CacheMode(int type) {
            this.type = type;
        }

        public int getRequstType() {
            return type;
        }

        static CacheMode of(int type) {
            for (CacheMode m : values()) {
                if (m.type == type) {
                    return m;
                }
            }
            return NET_ONLY;
        }
    }

    /**
     * Offered the cached response of a request made with a cache mode.
     */
    public interface OnCacheListener {
        /**
         * @return true when the cache was used and the network need not be asked
         */
        boolean onCache(String cache);
    }

    private int requestType = CacheMode.NET_ONLY.getRequstType();
    private CacheChecker cacheChecker;
    private OnCacheListener cacheListener;
    private CacheTempFile cacheFile;

    public HttpChannel() {
        super();
    }

    @Override
    protected HttpLogger createLogger() {
        return new HttpLogger() {
            @Override
            public void info(String tag, String content) {
                Log.i(tag, content);
            }

            @Override
            public void error(String tag, String content) {
                Log.e(tag, content);
            }
        };
    }

    @Override
    protected NetworkTypeSupplier createNetworkTypeSupplier() {
        return null;
    }

    /** Makes the channel ready for a new request: no headers, no cache, network only. */
    public void init() {
        cancelled = false;
        headers.clear();
        requestType = CacheMode.NET_ONLY.getRequstType();
        cacheChecker = null;
        cacheListener = null;
        cacheFile = null;
    }

    public void setOnHttpEventListener(HttpTaskListener listener) {
        setTaskListener(listener);
    }

    public void setListener(HttpTaskListener listener) {
        setTaskListener(listener);
    }

    public void setHttpListener(HttpTaskListener listener) {
        setTaskListener(listener);
    }

    public void setHttpTaskListener(HttpTaskListener listener) {
        setTaskListener(listener);
    }

    public void setOnEventListener(HttpTaskListener listener) {
        setTaskListener(listener);
    }

    public void setHeader(String key, String value) {
        addHeader(key, value);
    }

    /** The cache mode ({@link CacheMode#getRequstType()}) of the plain text GETs that follow. */
    public void setRequestType(int type) {
        requestType = type;
    }

    public void setCacheChecker(CacheChecker checker) {
        cacheChecker = checker;
    }

    public void setOnCacheListener(OnCacheListener listener) {
        cacheListener = listener;
    }

    public void abort() {
        cancel();
    }

    // ---- text GET ----

    public void get(String url) {
        requestText(url, requestType, cacheChecker != null ? 1 : 0);
    }

    public void getUrlString(String url) {
        get(url);
    }

    public void requestUrl(String url) {
        get(url);
    }

    public void request(String url) {
        get(url);
    }

    public void requestGet(String url) {
        get(url);
    }

    public void requestString(String url) {
        get(url);
    }

    public void execute(String url) {
        get(url);
    }

    public void load(String url) {
        get(url);
    }

    public void loadUrl(String url) {
        get(url);
    }

    /**
     * A text GET through the cache.
     *
     * @param cacheMode {@link CacheMode#getRequstType()}
     * @param saveCache 1: a successful response is stored as the url's cached response
     */
    public void getUrlString(String url, int cacheMode, int saveCache) {
        requestText(url, cacheMode, saveCache);
    }

    public void requestUrl(String url, int cacheMode, int saveCache) {
        requestText(url, cacheMode, saveCache);
    }

    public void request(String url, int cacheMode, int saveCache) {
        requestText(url, cacheMode, saveCache);
    }

    public void requestUrlWithMode(String url, int cacheMode, int saveCache) {
        requestText(url, cacheMode, saveCache);
    }

    public void requestWithCache(String url, int cacheMode, int saveCache) {
        requestText(url, cacheMode, saveCache);
    }

    private void requestText(String url, int cacheMode, int saveCache) {
        cancelled = false;
        CacheMode mode = CacheMode.of(cacheMode);
        boolean useCache = mode != CacheMode.NET_ONLY || cacheChecker != null;
        cacheFile = (useCache || saveCache != 0) && url != null ? new CacheTempFile(URL.toConversion(url)) : null;
        if (useCache && cacheFile != null) {
            String cached = cacheFile.read();
            if (cached != null) {
                boolean used;
                if (cacheListener != null) {
                    used = cacheListener.onCache(cached);
                } else if (cacheChecker != null) {
                    used = cacheChecker.isCacheAvailable(cached);
                } else {
                    dispatch(RESULT_TEXT, cached);
                    used = true;
                }
                if (used && mode == CacheMode.CACHE_ELSE_NET) {
                    return;
                }
            }
        }
        if (saveCache == 0) {
            cacheFile = null;
        }
        send("GET", url, null, null, RESULT_TEXT, null);
    }

    @Override
    protected void onText(String text) {
        CacheTempFile file = cacheFile;
        if (file != null && !cancelled) {
            file.appendData(text);
            file.close();
        }
        super.onText(text);
    }

    // ---- binary GET, download ----

    public void getUrlBytes(String url) {
        send("GET", url, null, null, RESULT_BYTES, null);
    }

    /**
     * Writes the response body to filePath (appended when the server answers a Range request
     * with 206), with progress events 8, then event 7.
     */
    public void download(String url, String filePath) {
        send("GET", url, null, null, RESULT_FILE, filePath);
    }

    public void downloadFile(String url, String filePath) {
        download(url, filePath);
    }

    // ---- POST ----

    /** Posts the body (form-encoded unless a Content-Type header says otherwise); text answer. */
    public void post(String url, byte[] body) {
        send("POST", url, body, FORM_TYPE, RESULT_TEXT, null);
    }

    public void postUrl(String url, byte[] body) {
        post(url, body);
    }

    /** Posts the parameters as a form; text answer. */
    public void post(String url, Map<String, String> params) {
        send("POST", url, HttpRequest.encodeForm(params), FORM_TYPE, RESULT_TEXT, null);
    }

    public void postParams(String url, Map<String, String> params) {
        post(url, params);
    }

    /** Posts binary data; the answer comes as bytes (event 6). */
    public void postBytes(String url, byte[] body) {
        send("POST", url, body, BINARY_TYPE, RESULT_BYTES, null);
    }

    public void postData(String url, byte[] body) {
        postBytes(url, body);
    }
}
