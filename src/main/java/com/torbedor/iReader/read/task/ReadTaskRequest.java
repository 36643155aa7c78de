/*
 * Sends two signed HTTP GET requests: one fetches recommended books for a finished-reading list,
 * the other fetches gold-draw text-link info. Each public method creates its own HttpChannel,
 * builds a parameter map with the user name and a sign, and appends common URL parameters. Its
 * listener parses the response with org.json. Only when code is 0 is body passed to fastjson to
 * build a bean. The private post helpers then deliver success or failure on the UI thread. No
 * fields are shared between calls.
 */
package com.torbedor.iReader.read.task;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.vellelor.cata.zyts.util.UrlParamUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReadTaskRequest {

    /**
     * Returns at once. The result arrives later through callback.onSuccess or callback.onFail,
     * both posted to the UI thread.
     */
    public void queryFinishReadBooks(final String bid, final String bookSource, final BookListCallback callback) {

        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object msg) {
                // Only event values 0 and 5 produce a callback. Any other event value passes
                // through with no call to the callback.
                switch (what) {
                    case 0: //请求出错
                        callFail(callback);
                        break;
                    case 5: //数据返回
                        String result = String.valueOf(msg);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The default of -1 makes a response with no code field count as a
                            // failure, not a success.
                            int code = jsonObject.optInt("code", -1);
                            if (code == 0) {
                                String body = jsonObject.optString("body");
                                // A null parse result goes to failure. Malformed body text throws
                                // instead and reaches the catch below, so both cases end in
                                // onFail.
                                RecommendBookList recommendBookList = JSON.parseObject(body, RecommendBookList.class);
                                if (recommendBookList != null) {
                                    postBookListSuccess(callback, recommendBookList);
                                } else {
                                    callFail(callback);
                                }
                            } else {
                                callFail(callback);
                            }
                        } catch (Exception e) {
                            // Catching Exception rather than JSONException also routes fastjson
                            // parse errors here.
                            callFail(callback);
                        }

                        break;
                }

            }
        });
        Map<String, String> map = new HashMap<String, String>();

        map.put("usr", PluginRely.getUserName());
        map.put("bid", bid);
        // Runs once usr and bid are in the map and before bookSource and size are added. Moving a
        // put across this call changes what the map holds when it runs.
        PluginRely.addSignParam(map);
        map.put("bookSource", bookSource);

        // The page size depends on the A/B flag. For example, when isTfReadQuitNew() is true the
        // request asks for 3 books, otherwise for 9.
        if (ABTestUtil.isTfReadQuitNew()) {
            map.put("size", "3");
        } else {
            map.put("size", "9");
        }
        String url = URL.URL_QUERY_FINISH_READ_RC_BOOKS + UrlParamUtil.signParams(map, "usr");
        url = PluginRely.appendURLParam(url);
        httpChannel.execute(url);
    }

    /**
     * Posts to the UI thread rather than calling directly, because the HTTP listener may run off
     * the UI thread. The null check sits inside the runnable, so a null callback simply drops the
     * result.
     */
    private void callFail(final BookListCallback callback) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    /**
     * The success counterpart of callFail. The bean is non-null here because the caller checks it
     * before posting.
     */
    private void postBookListSuccess(final BookListCallback callback, @NonNull final RecommendBookList bookList) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(bookList);
                }
            }
        });
    }

    /**
     * Exactly one of the two methods is called for each request that ends in event 0 or 5.
     */
    public interface BookListCallback {
        void onSuccess(RecommendBookList recommendBookList);

        void onFail();
    }

    /**
     * Follows the same flow as queryFinishReadBooks, with only usr and the sign as parameters and
     * TextLinkBean as the parsed body type.
     */
    public void queryGoldDrawInfo(final InfoCallback callback) {
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object msg) {
                switch (what) {
                    case 0: //请求出错
                        postInfoFail(callback);
                        break;
                    case 5: //数据返回
                        String result = String.valueOf(msg);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code", -1);
                            // Only code 0 goes on to parse body. A missing code defaults to -1 and
                            // fails.
                            if (code == 0) {
                                String body = jsonObject.optString("body");
                                TextLinkBean textLinkBean = JSON.parseObject(body, TextLinkBean.class);
                                if (textLinkBean != null) {
                                    postInfoSuccess(callback, textLinkBean);
                                } else {
                                    postInfoFail(callback);
                                }
                            } else {
                                postInfoFail(callback);
                            }
                        } catch (Exception e) {
                            postInfoFail(callback);
                        }
                        break;
                }
            }
        });
        // No extra fields are added after the sign, so the map holds only usr and whatever
        // addSignParam adds.
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        String url = URL.URL_QUERY_GOLD_DRAW_INFO + UrlParamUtil.signParams(map, "usr");
        url = PluginRely.appendURLParam(url);
        httpChannel.execute(url);
    }


    /**
     * Mirrors BookListCallback but carries a TextLinkBean; a null bean from parsing turns into
     * onFail.
     */
    public interface InfoCallback {
        void onSuccess(TextLinkBean textLinkBean);

        void onFail();
    }

    private void postInfoSuccess(final InfoCallback callback, @NonNull final TextLinkBean textLinkBean) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(textLinkBean);
                }
            }
        });
    }

    /**
     * Like callFail, but typed for InfoCallback; a null callback is ignored on the UI thread.
     */
    private void postInfoFail(final InfoCallback callback) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }


}
