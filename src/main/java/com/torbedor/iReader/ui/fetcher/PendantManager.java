package com.torbedor.iReader.ui.fetcher;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The floating pendant (an activity's badge over the shelf or the book store): requestPendant
 * fetches the one the server offers (URL_PENDANT_INFO) and hands it to the caller and to every
 * listener added; no pendant on offer gives null. A failure goes to onFail. While pendants are
 * turned off (setPendantEnabled(false)) a request answers null at once.
 */
public class PendantManager {

    public interface PendantListener {
        /** info: the pendant to show, or null for none. */
        void onPendantReady(PendantInfo info);

        void onFail(int errorCode, String errorMessage);
    }

    /** The shelf's pendant position. */
    public static final int POSITION_SHELF = 1;
    public static final int ERROR_NET = -1;
    public static final int ERROR_DATA = -2;

    private static final String TAG = "PendantManager";
    private static final PendantManager INSTANCE = new PendantManager();

    private final CopyOnWriteArrayList<PendantListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean requesting;
    private volatile boolean enabled = true;
    private volatile boolean autoRefresh;

    public static PendantManager getInstance() {
        return INSTANCE;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    public void setPendantEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isPendantEnabled() {
        return enabled;
    }

    /** Whether the pendant is fetched again each time a page asks (set by the book store). */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public boolean isRegistered() {
        return !listeners.isEmpty();
    }

    public void addListener(PendantListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PendantListener listener) {
        listeners.remove(listener);
    }

    public void requestPendant(final PendantListener listener) {
        if (!enabled) {
            deliver(listener, null);
            return;
        }
        String url = URL.appendURLParam(URL.URL_PENDANT_INFO + "?position=" + POSITION_SHELF);
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... params) {
                if (event == 0) {
                    fail(listener, ERROR_NET, "network error");
                } else if (event == 5) {
                    try {
                        deliver(listener, parse(String.valueOf(data)));
                    } catch (Exception e) {
                        LOG.e(TAG, e);
                        fail(listener, ERROR_DATA, "bad data");
                    }
                }
            }
        }, null);
    }

    /** The pendant in the server's answer; null when it offers none. */
    static PendantInfo parse(String answer) throws Exception {
        JSONObject json = new JSONObject(answer);
        if (json.optInt("code", -1) != 0) {
            throw new IllegalStateException("code " + json.optInt("code", -1));
        }
        JSONObject body = json.optJSONObject("body");
        if (body == null || body.optInt("resId", 0) == 0) {
            return null;
        }
        return JSON.parseObject(body.toString(), PendantInfo.class);
    }

    private void deliver(PendantListener listener, PendantInfo info) {
        if (listener != null) {
            listener.onPendantReady(info);
        }
        for (PendantListener l : listeners) {
            if (l != listener) {
                l.onPendantReady(info);
            }
        }
    }

    private void fail(PendantListener listener, int code, String message) {
        if (listener != null) {
            listener.onFail(code, message);
        }
        for (PendantListener l : listeners) {
            if (l != listener) {
                l.onFail(code, message);
            }
        }
    }
}
