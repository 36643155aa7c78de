/*
 * Requests related-book data for one book id and delivers it through a RecommendCallback.
 * fetchRelatedBooks signs a usr and bid parameter map and issues the request through PluginRely.
 * On a code-0 reply it builds an OtherInfo from listenBookId and listenBookUrl. It also builds a
 * RecommendBean with a fixed title, whose books come from parseRecommendItems over the similar
 * array. Non-zero codes, non-string data, parse exceptions and failure events all end in onFail.
 */
package com.vellelor.cata.zyts.recommend3;

import android.text.TextUtils;

import com.vellelor.cata.zyts.tts.RecommendCallback;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelatedBookFetcher {

    private static final String TAG = "TTS_fetcher";


    public void fetchRelatedBooks(final String bookid, final RecommendCallback<TTSPlayPage.RecommendBean, TTSPlayPage.OtherInfo> callback) {
        // An empty or null id returns at once, with no request and no callback.
        if (TextUtils.isEmpty(bookid)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("usr", Account.getInstance().getUserName());
        map.put("bid", bookid);
        BaseAccountHandler.addSignature(map);
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int events, Object data, Object... params) {
                // 5 为请求成功，0 和 -1 为请求失败
                if (events == 5) {
                    // A success event whose payload is not a String is reported as failure -1 with
                    // no message.
                    if (!(data instanceof String)) {
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                        return;
                    }
                    // 解析返回结果
                    try {
                        JSONObject rez = new JSONObject((String) data);
                        int statusCode = rez.optInt("code");
                        if (statusCode == 0) {
                            JSONObject body = rez.optJSONObject("body");
                            // A code-0 reply without a body ends here with no callback of any
                            // kind.
                            if (body == null) {
                                return;
                            }
                            TTSPlayPage.OtherInfo otherInfo = new TTSPlayPage.OtherInfo();
                            otherInfo.listenBookId = body.optInt("listenBookId");
                            otherInfo.listenBookUrl = body.optString("listenBookUrl");
                            TTSPlayPage.RecommendBean bean = new TTSPlayPage.RecommendBean();
                            bean.title = "相似书籍";
                            JSONArray recommends = body.optJSONArray("similar");
                            // books is set only when similar is a non-empty array. Otherwise it
                            // keeps the bean's default, and onSuccess is still called.
                            if (recommends != null && recommends.length() > 0) {
                                bean.books = parseRecommendItems(recommends);
                            }
                            if (callback != null) {
                                callback.onSuccess(bean, otherInfo);
                            }
                        } else {
                            String errMsg = rez.optString("msg");
                            if (callback != null) {
                                // Passes the server's own code and msg.
                                callback.onFail(statusCode, errMsg);
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors are logged and reported as failure code -1 with no message.
                        LOG.e(e);
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                    }
                } else if (events == -1 || events == 0) {
                    // Any event other than 5, 0 or -1 is ignored, with no callback.
                    if (callback != null) {
                        callback.onFail(-1, null);
                    }
                }
            }
        };
        // The signed map is encoded into the query by Util.getUrledParamStr, and
        // URL.appendURLParam then adds the shared parameters.
        String url = URL.appendURLParam(URL.URL_TTS_GET_RELATION_INFO + Util.getUrledParamStr(map));
        PluginRely.getUrlString(false, url, listener, null);
    }


    /**
     * Elements that are not JSON objects are skipped, so the list can be shorter than the array.
     * id is read with optInt and turned into text, so a missing or non-numeric id becomes "0".
     */
    private List<TTSPlayPage.RecommendItemBean> parseRecommendItems(JSONArray array) {
        List<TTSPlayPage.RecommendItemBean> data = new ArrayList<>();
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                TTSPlayPage.RecommendItemBean bean = new TTSPlayPage.RecommendItemBean();
                bean.id = String.valueOf(item.optInt("id"));
                bean.cover = item.optString("pic");
                bean.name = item.optString("name");
                bean.url = item.optString("url");
                data.add(bean);
            }
        }
        return data;
    }
}
