/*
 * Loads the user's privilege information from the mine-info endpoint and reports it through a
 * `PrivilegeCallback` on the current handler. `fetch` builds a signed request, and its HTTP
 * listener routes the reply through `parseResponse`, which also queues a copy of the raw JSON to a
 * cache file on a single background thread. `parseResponse` then ends in `notifySuccess` or
 * `notifyFailure`. Both clear the `loading` flag that keeps concurrent fetches from overlapping,
 * so each started fetch ends in exactly one of them once event 0 or 5 arrives.
 */
package com.vellelor.cata.zyts.privilege;

import android.util.Log;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class VipInfoFetcher {
    /**
     * May be null; both notify paths check it before invoking.
     */
    private PrivilegeCallback<ArrayList<PrivilegeData>> callback;
    /**
     * Single-threaded, so cache writes run one at a time in submission order and a later response
     * cannot be overwritten by an earlier one.
     */
    private ExecutorService executor;
    /**
     * Set in `fetch` and cleared only by the two notify methods. An HTTP event other than 0 or 5
     * leaves it true, so further `fetch` calls are ignored until one of those arrives.
     */
    private boolean loading;

    public VipInfoFetcher(PrivilegeCallback<ArrayList<PrivilegeData>> privilegeCallback) {
        this.callback = privilegeCallback;
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Clears `loading` before posting, so a new `fetch` can start even before the callback runs on
     * the handler thread.
     */
    private void notifyFailure(final int code, final String msg) {
        this.loading = false;
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                if (VipInfoFetcher.this.callback != null) {
                    VipInfoFetcher.this.callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Returns a list, possibly empty, when `code` is 0 and `body.userInfo` exists; otherwise it
     * returns null. Exceptions are reported through `CrashHandler` and also yield null. Example:
     * `userInfo` with only `vipInfo` gives a one-element list tagged `vip_type_server_default`,
     * while an empty `userInfo` gives an empty list that still counts as success.
     */
    private ArrayList<PrivilegeData> parseResponse(String str) {
        try {
            JSONObject response = new JSONObject(str);
            // Caching happens before the code check, so error responses are written to the cache
            // file too.
            cacheResponse(response);
            if (response.optInt("code") == 0) {
                JSONObject body = response.optJSONObject("body");
                if (body != null) {
                    JSONObject userInfo = body.optJSONObject("userInfo");
                    ArrayList<PrivilegeData> list = new ArrayList<>();
                    if (userInfo != null) {
                        PrivilegeData vipInfo = PrivilegeData.fromJson(userInfo.optJSONObject("vipInfo"));
                        if (vipInfo != null) {
                            vipInfo.setVipType("vip_type_server_default");
                            list.add(vipInfo);
                        }
                        PrivilegeData unlockVipInfo = PrivilegeData.fromJson(userInfo.optJSONObject("unlockVipInfo"));
                        if (unlockVipInfo != null) {
                            unlockVipInfo.setVipType("vip_type_server_unlock");
                            list.add(unlockVipInfo);
                        }
                        return list;
                    }
                }
            }
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("PRIVILEGE_CRASH", e);
        }
        return null;
    }

    // Writes the raw response to the cache file off the calling thread.
    private void cacheResponse(JSONObject response) {
        // The path and string are computed on the calling thread; only the file I/O is deferred to
        // the executor.
        final String path = cachePath();
        final String content = response.toString();
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Ensures the directory and file exist before writing, since the cache path may
                // not exist yet.
                FILE.createDirWithFile(path);
                FILE.writeFile(content.getBytes(), path);
            }
        });
    }

    /**
     * Mirrors `notifyFailure`: clears `loading` on the calling thread, then delivers the list
     * through the current handler.
     */
    private void notifySuccess(final ArrayList<PrivilegeData> arrayList) {
        this.loading = false;
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                if (VipInfoFetcher.this.callback != null) {
                    VipInfoFetcher.this.callback.onSuccess(arrayList);
                }
            }
        });
    }

    /**
     * The cache directory plus the decimal `hashCode` of the endpoint URL, appended with no
     * separator. The hash can be negative, giving a name such as `...-12345`.
     */
    private String cachePath() {
        return PluginRely.getCacheDir() + URL.URL_MINE_INFO.hashCode();
    }

    /**
     * Does nothing while a request is outstanding, so repeated calls collapse into one request and
     * one callback.
     */
    public void fetch() {
        if (!this.loading) {
            this.loading = true;
            Map params = new HashMap<>();
            params.put("usr", Account.getInstance().getUserName());
            // Signing runs after `usr` is set and before the map is serialized, so the query
            // includes whatever `addHashSignature` adds.
            BaseAccountHandler.addHashSignature(params);
            HttpChannel channel = new HttpChannel();
            channel.setOnHttpEventListener(new HttpTaskListener() {
                @Override
                public void onHttpEvent(HttpEvent httpEvent, int i, Object obj) {
                    // Event 0 and a null payload on event 5 both map to the same network-error
                    // message, as does an unparsable reply.
                    if (i != 0) {
                        if (i == 5) {
                            if (obj == null) {
                                VipInfoFetcher.this.notifyFailure(-1, APP.getString(R.string.tip_internet_error));
                            } else {
                                ArrayList<PrivilegeData> list = VipInfoFetcher.this.parseResponse((String) obj);
                                if (list == null) {
                                    VipInfoFetcher.this.notifyFailure(-1, APP.getString(R.string.tip_internet_error));
                                } else {
                                    VipInfoFetcher.this.notifySuccess(list);
                                }
                            }
                        }
                    } else {
                        VipInfoFetcher.this.notifyFailure(-1, APP.getString(R.string.tip_internet_error));
                    }
                }
            });
            // Parameters are sorted into a query string before `appendURLParam` adds the common
            // parameters.
            String url = URL.appendURLParam(URL.URL_MINE_INFO + "?" + Util.getSortedParamStr(params));
            LOG.APM_D(LOG.DJ_APM_OPEN_VIP, "请求特权信息，URL is：" + url + "\n" + Log.getStackTraceString(new Throwable()));
            channel.requestUrl(url, 2, 1);
        }
    }
}
