/*
 * Fetches a single tag string for the VIP opening flow over HTTP and hands it to a listener on the
 * UI thread. `fetchTag` answers with an empty string at once when the network is unavailable;
 * otherwise it cancels any in-flight request and issues a new one. The response listener parses
 * `code`/`body.tag` and calls `deliverResult`. `cancel` stops the request and drops the channel,
 * so the next `fetchTag` builds a fresh channel and listener.
 */
package com.vellelor.cata.zyts.privilege;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenVipTagLoader {
    private HttpChannel channel;

    public interface OnTagResultListener {
        void onResult(String tag);
    }

    /**
     * Every outcome, success or failure, goes through here, so the listener always runs on the UI
     * thread and a null listener is tolerated.
     */
    private void deliverResult(final String tag, final OnTagResultListener onTagResultListener) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onTagResultListener != null) {
                    onTagResultListener.onResult(tag);
                }
            }
        });
    }

    public void fetchTag(final OnTagResultListener onTagResultListener) {
        // Offline short-circuit: the listener still gets a result, the empty string, and no
        // request is made.
        if (NetworkUtil.isNetInvalid()) {
            deliverResult("", onTagResultListener);
            return;
        }
        // Cancelling first ensures a response to an earlier request is not processed after this
        // new one has been issued.
        if (this.channel != null) {
            this.channel.cancel();
        }
        // The HTTP listener is attached only when a channel is created, that is, on first use or
        // after `cancel()`; otherwise the existing channel and its listener are reused.
        if (this.channel == null) {
            this.channel = new HttpChannel();
            this.channel.setOnHttpEventListener(new HttpTaskListener() {
                @Override
                public void onHttpEvent(HttpEvent httpEvent, int eventType, Object obj) {
                    JSONObject body;
                    // Event type 0 yields an empty result and type 5 carries the response string;
                    // any other type delivers nothing.
                    if (eventType != 0) {
                        if (eventType == 5) {
                            String reply = (String) obj;
                            if (!StringUtil.isEmpty(reply)) {
                                try {
                                    JSONObject response = new JSONObject(reply);
                                    // A tag is delivered only when `code` is 0, `body` exists and
                                    // `tag` is non-empty. For example
                                    // `{"code":0,"body":{"tag":""}}` falls through to the
                                    // empty-string delivery below.
                                    if (response.optInt("code") == 0 && (body = response.optJSONObject("body")) != null) {
                                        String tag = body.optString("tag");
                                        if (!TextUtils.isEmpty(tag)) {
                                            OpenVipTagLoader.this.deliverResult(tag, onTagResultListener);
                                            return;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached for an empty reply, a JSON parse error or a reply without a
                            // usable tag.
                            OpenVipTagLoader.this.deliverResult("", onTagResultListener);
                        }
                    } else {
                        OpenVipTagLoader.this.deliverResult("", onTagResultListener);
                    }
                }
            });
        }
        // Unlike `VipInfoFetcher`, this URL is built without a signature.
        this.channel.getUrlString(URL.appendURLParamNoSign(URL.URL_GET_OPEN_VIP_TAG));
    }

    /**
     * Nulling the channel forces `fetchTag` to create a new channel with a listener bound to its
     * own callback.
     */
    public void cancel() {
        if (this.channel != null) {
            this.channel.cancel();
            this.channel = null;
        }
    }
}
