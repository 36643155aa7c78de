/*
 * Request that can show a cached response before the live one: loadWithCache builds a key from the
 * account-normalised URL, request type and parameters, reports a valid cache file's path via event
 * 12, then sends the request anyway. The constructor puts an EventForwarder in front of the
 * caller's listener, so each event reaches the caller first and is then appended to or closes the
 * cache file. useCache and tempFile are shared with the forwarder and must be set before events
 * arrive.
 */
package com.torbedor.net;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 可以缓存的 HttpRequest，使用 key = url + 类型 + params 生成临时缓存文件。请求前若缓存文件有效，
 * 先通知缓存文件路径；请求返回的内容会写入缓存文件
 */
@Deprecated
public final class HttpCacheRequest extends HttpRequest {
    /**
     * Set on each loadWithCache call; when false the forwarder neither writes nor closes the cache
     * file.
     */
    private boolean useCache = false;

    private EventForwarder eventForwarder;
    /**
     * Replaced on each caching call and left unchanged when caching is off.
     */
    private TempFileHandler tempFile;

    public HttpCacheRequest(HttpEventListener listener) {
        super(listener);

        // Installed after super(listener) so it replaces the caller's listener and every event
        // passes through it.
        eventForwarder = new EventForwarder();
        eventForwarder.setDelegate(listener);
        setListener(eventForwarder);
    }

    /**
     * Appends each key then its value with no separators in map iteration order, e.g. {a=1, b=2}
     * iterated a then b gives "a1b2"; null or empty maps give "".
     */
    private String buildParamString(Map<String, String> params) {
        if (params == null || params.size() <= 0) {
            return "";
        }

        StringBuilder buf = new StringBuilder();
        Set<Map.Entry<String, String>> sets = params.entrySet();
        for (Map.Entry<String, String> entry : sets) {
            buf.append(entry.getKey());
            buf.append(entry.getValue());
        }

        return buf.toString();
    }

    // 去掉与用户相关的参数，再拼上账号参数
    private String buildSafeUrl(String url) {
        // Example: "h/p?usr=x&id=5" becomes "h/p?id=5&" plus the account parameters; a URL without
        // '?' still gets one before them.
        StringBuilder buf = new StringBuilder();
        try {
            int pos = url.indexOf("?");
            int len = url.length();
            buf.append(pos < 0 ? url : url.substring(0, pos));
            buf.append("?");
            if (pos > 0) {
                String rawParams = url.substring(pos + 1, len);
                String[] params = rawParams.split("&");
                for (String param : params) {
                    // Prefix match, so any parameter merely starting with "usr" or "rgt" is
                    // dropped as well.
                    if (!param.startsWith("usr") && !param.startsWith("rgt")
                            && !param.startsWith("zysid")
                            && !param.startsWith("zyeid")
                            && !param.startsWith("p1=")
                            && !param.startsWith("p3=")
                            && !param.startsWith("p21=")) {
                        buf.append(param);
                        buf.append("&");
                    }
                }
            }
            buf.append(Account.getInstance().getUrlParam());
        } catch (Exception e) {
            buf.setLength(0);
            buf.append(url);
        }

        return buf.toString();
    }

    @Override
    protected String upgradeUrl(String address) {
        return UrlSchemeUpgrader.upgradeToHttps(address);
    }

    @Override
    protected HttpLogger createLogger() {
        return new HttpLogger() {
            @Override
            public void error(String tag, String content) {
                LOG.E(tag, content);
            }

            @Override
            public void info(String tag, String content) {
                LOG.I(tag, content);
            }
        };
    }

    /**
     * Reads the type from Device on every call rather than storing it.
     */
    @Override
    protected NetworkTypeSupplier createNetworkTypeSupplier() {
        return new NetworkTypeSupplier() {
            @Override
            public int getNetworkType() {
                return Device.getNetworkType();
            }
        };
    }

    /**
     * The live request is always sent, so a listener may receive a cached path and later fresh
     * content.
     */
    public void loadWithCache(String url, HashMap<String, String> params,
                              boolean needsPublicParams, int httpType) {
        useCache = needsPublicParams;
        if (useCache) {
            // Example: url "h/p", httpType 1, params {k=v} give buildSafeUrl("h/p") + "1" + "kv".
            String key = buildSafeUrl(url) + httpType + buildParamString(params);
            tempFile = new CacheTempFile(key);
            if (tempFile.isValid()) {
                String path = tempFile.getPath();
                if (!TextUtils.isEmpty(path)) {
                    // 12: 缓存文件可用，通知其路径
                    eventForwarder.onHttpEvent(12, path);
                }
            }
        }

        super.request(url, params);
    }

    /**
     * Inner class so it can read the enclosing request's useCache and tempFile.
     */
    class EventForwarder implements HttpEventListener {
        HttpEventListener delegate;

        public void setDelegate(HttpEventListener listener) {
            delegate = listener;
        }

        @Override
        public void onHttpEvent(int event, Object data) {
            // With no delegate nothing happens, including cache writes.
            if (delegate != null) {
                delegate.onHttpEvent(event, data);

                // 5: 返回内容写入缓存；0: 关闭缓存文件
                if (useCache && event == RESULT_TEXT &&
                        tempFile != null && data instanceof String) {
                    // Only String payloads are appended; other data types skip the cache.
                    tempFile.appendData((String) data);
                } else if (useCache && event == 0 &&
                        tempFile != null) {
                    tempFile.close();
                }
            }
        }
    }
}
