/*
 * Requests recommended books for a position, optionally tied to one book, and passes the whole
 * parsed response object to a ConfigCallback. The requesting flag lets one request run per
 * instance and is cleared when a response or failure event arrives. Unlike the open-book fetcher,
 * this one calls the callback directly inside the HTTP listener, not through runOnUiThread.
 * onSuccess fires for any response that parses as a JSON object, whatever its code.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;

import com.vellelor.cata.zyts.util.UrlParamUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 推荐书籍获取器
 */
public class RecommendBookFetcher {
    private boolean requesting;

    public void fetchRecommendBooks(final String position, final ConfigCallback callback, String extraParam) {
        // A null or empty position returns with no callback at all, so the caller gets neither
        // onSuccess nor onFail.
        if (TextUtils.isEmpty(position)) {
            // position不应该为空
            if (PluginRely.isDebuggable()) {
                LOG.D("RecBook_fetcher", "RecBookFetcher:请求的position位空，参数异常，直接返回");
            }
            return;
        }
        // A request already in flight also returns without any callback.
        if (requesting) {
            if (PluginRely.isDebuggable()) {
                LOG.D("RecBook_fetcher", "RecBookFetcher:正在请求，所以直接返回");
            }
            return;
        }
        requesting = true;
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object data, Object... args) {
                switch (msgType) {
                    case 5: // 收到响应
                        requesting = false;
                        String response = String.valueOf(data);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server's code is not checked here, so callers must inspect the
                            // JSON themselves.
                            if (callback != null) {
                                callback.onSuccess(jsonObject);
                            }
                        } catch (Exception e) {
                            if (PluginRely.isDebuggable()) {
                                LOG.D("RecBook_fetcher", "OpenBookTaskFetcher:解析异常--" + e.getMessage());
                            }
                            if (callback != null) {
                                callback.onFail();
                            }
                        }
                        break;
                    case 0: // 请求失败
                        requesting = false;
                        if (callback != null) {
                            callback.onFail();
                        }
                        break;
                }
            }
        };
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("usr", PluginRely.getUserName());
        paramsMap.put("position", position);
        // extraParam is sent as bookId only when it is non-empty.
        if (!TextUtils.isEmpty(extraParam)) {
            paramsMap.put("bookId", extraParam);
        }
        StringBuffer stringBuilder = new StringBuffer(URL.URL_RECOMMEND_BOOKS);
        String sortedUrlParams = UrlParamUtil.buildUrlParams(paramsMap, "usr");
        stringBuilder.append(sortedUrlParams);
        String urlWithSign = PluginRely.appendURLParam(stringBuilder.toString());
        PluginRely.getUrlString(true, urlWithSign, listener, null);
        if (PluginRely.isDebuggable()) {
            LOG.D("RecBook_fetcher", "RecBookFetcher:requestUrl = " + urlWithSign);
        }
    }

}
