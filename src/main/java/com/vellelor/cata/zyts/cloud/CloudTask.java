package com.vellelor.cata.zyts.cloud;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.CloudSyncResult;
import com.torbedor.iReader.tools.ZipUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.util.Map;

/**
 * A request to the cloud (notes) server, run on its own thread. The subclass builds the JSON body
 * in doSync and hands it to sendRequest, which posts it gzipped to the route that policy names
 * (URL_BASE_PHP + "/zycloud/" + policy), with params as the query; the gzipped reply reaches
 * onDataReceived, a failure onError. After cancel, replies are dropped (isActive is false).
 */
public abstract class CloudTask extends Thread {

    protected final String policy;
    protected final String userName;
    /** The account's rights string (rgt), sent along with the user name. */
    protected final String rights;
    protected Map<String, String> params;
    protected CloudSyncResult listener;
    private HttpChannel channel;
    private volatile boolean active = true;

    protected CloudTask(String policy, String userName, String userPass) {
        this.policy = policy;
        this.userName = userName;
        this.rights = userPass;
    }

    public void setListener(CloudSyncResult listener) {
        this.listener = listener;
    }

    protected boolean isActive() {
        return active;
    }

    public void cancel() {
        active = false;
        if (channel != null) {
            channel.abort();
        }
    }

    @Override
    public void run() {
        doSync();
    }

    protected abstract void doSync();

    protected abstract void onDataReceived(Object received);

    protected void onError(int code) {
        if (active && listener != null) {
            listener.onError(code);
        }
    }

    protected void sendRequest(String body) throws Exception {
        StringBuilder url = new StringBuilder(URL.URL_BASE_PHP).append("/zycloud/").append(policy);
        if (params != null && !params.isEmpty()) {
            char sep = '?';
            for (Map.Entry<String, String> e : params.entrySet()) {
                url.append(sep).append(java.net.URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(java.net.URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                sep = '&';
            }
        }
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                if (what == 6) {
                    onDataReceived(data);
                } else if (what == 0) {
                    onError(0);
                }
            }
        });
        channel.postBytes(url.toString(), ZipUtil.compress(body.getBytes("UTF-8")));
    }
}
