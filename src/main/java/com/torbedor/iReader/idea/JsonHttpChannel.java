/*
 * Wraps HttpChannel so that a JSON response envelope with code, msg and body fields is parsed and
 * handed to an IdeaCallback. In the HTTP listener, the envelope is checked, the body string goes
 * to the subclass's parseResponse, and the result passes through the callback's preProcess.
 * Success, failure and other events are then posted to the main looper. setCallback has to be
 * called before the request is sent, because events that arrive with no callback are dropped.
 */
package com.torbedor.iReader.idea;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonHttpChannel<T> extends HttpChannel {

    private final static String TAG = "HttpJsonChannel";
    private IdeaCallback<T>     callback;
    private Handler             mainHandler;

    public JsonHttpChannel() {
        super();
        // Posting through the main looper makes onSuccess, onFail and onHttpEvent run on the main
        // thread, whichever thread delivers the HTTP event.
        mainHandler = new Handler(Looper.getMainLooper());
        super.setOnHttpEventListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent httpEvent, int i, Object o) {

                if (callback == null) {
                    return;
                }
                // Only event code 5 with a String payload is parsed; event code 0 becomes a
                // failure, and any other event is forwarded as it is.
                if (5 == i && o instanceof String) {
                    try {
                        JSONObject json = new JSONObject((String) o);
                        int code = json.getInt("code");
                        String msg = json.getString("msg");
                        // A nonzero envelope code is passed to onFail with the server's msg, and
                        // the body is not parsed.
                        if (code == 0) {
                            String response = json.getString("body");
                            IdeaResult<T> result = new IdeaResult<>();
                            result.code = code;
                            result.msg = msg;
                            result.data = parseResponse(response);
                            // preProcess runs here, on the listener's thread, before success is
                            // posted, so work done there is finished before onSuccess runs.
                            notifySuccess(processResult(result));
                        } else {
                            notifyFail(code, msg);
                        }

                    } catch (JSONException e) {
                        // Any JSONException, from the envelope or from parseResponse, is reported
                        // as code -9999.
                        notifyFail(-9999, "invalid json" + e.getMessage());
                        e.getMessage();
                    }
                } else {
                    if (i == 0) {
                        notifyFail(i, "EVENT_ON_ERROR");
                    } else {
                        notifyHttpEvent(httpEvent, i, o);
                    }
                }
            }
        });
    }

    private void notifyFail(final int code, final String msg) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is checked again inside the Runnable because it may be replaced or
                // cleared between posting and running.
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
    }

    private void notifySuccess(final IdeaResult<T> result) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    private IdeaResult<T> processResult(IdeaResult<T> result) {
        if (callback != null) {
            result = callback.preProcess(result);
        } else {
            result = null;
        }

        return result;
    }

    private void notifyHttpEvent(final HttpEvent httpEvent, final int i, final Object o) {
        if (callback == null) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onHttpEvent(httpEvent, i, o);
                }
            }
        });
    }

    protected abstract T parseResponse(String in) throws JSONException;

    @Override
    public void get(String url) {
        if (!TextUtils.isEmpty(url)) {
            super.get(url);
        }
    }

    @Override
    public void post(String url, byte[] body) {
        if (!TextUtils.isEmpty(url)) {
            super.post(url, body);
        }
    }

    public void setCallback(IdeaCallback<T> callback) {
        this.callback = callback;
    }

}
