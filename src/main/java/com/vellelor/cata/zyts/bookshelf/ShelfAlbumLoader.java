/*
 * Fetches the bookshelf album list for the current user and delivers it as ShelfAlbum items
 * through a PrivilegeCallback. load() first decides whether today's saved copy may be used, then
 * issues one HttpChannel request in cache-else-network mode. The cache listener parses stored JSON
 * when the saved date is today; otherwise the network response is parsed and the date updated. The
 * loading and cached flags block overlapping loads and repeat loads on the same day, and
 * clearCache() resets both the flag and the stored date.
 */
package com.vellelor.cata.zyts.bookshelf;

import android.text.TextUtils;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.privilege.PrivilegeCallback;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.bean.ShelfAlbum;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架专辑数据加载
 */
public class ShelfAlbumLoader {

    /**
     * True once a result has been delivered; together with today's stored date it makes load()
     * return without any callback.
     */
    private boolean cached;
    /**
     * Set at the start of a load and cleared only by deliverSuccess or deliverFailure, so calls
     * during an in-flight load are dropped.
     */
    private boolean loading;
    private PrivilegeCallback callback;

    /**
     * @param callback 数据加载结果回调（成功/失败）
     */
    public ShelfAlbumLoader(PrivilegeCallback<ArrayList<IMultiData>> callback) {
        this.callback = callback;
    }

    /**
     * 解析服务器返回的 JSON 字符串为 ShelfAlbum 列表。
     * <p/>
     * 例如：{"books": [{"id": "123", "name": "书名", "pic": "xxx.jpg", ...}, ...]}
     */
    private List<IMultiData> parseAlbums(String json) {
        // Returns null for an empty string, a missing books array or any exception while reading,
        // and an empty list when books is empty, for example {"books":[]}.
        List<IMultiData> multiData;
        try {
            if (!TextUtils.isEmpty(json)) {
                // 1. 原始 JSON 字符串包装成 JSONObject 对象
                JSONObject jsonObject = new JSONObject(json);
                // 2. 取出 "books" 数组
                JSONArray jsonArray = jsonObject.optJSONArray("books");
                if (jsonArray != null) {
                    multiData = new ArrayList<>();
                    // 3. 遍历数组中每个 JSON 对象，逐个字段写入 ShelfAlbum 对象
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // An element that is not a JSON object throws ClassCastException, caught
                        // below, so one such element makes the whole result null.
                        JSONObject opt = (JSONObject) jsonArray.opt(i);
                        ShelfAlbum dataBean = new ShelfAlbum();
                        dataBean.id = opt.optString("id");           // "id" → ShelfAlbum.id
                        dataBean.name = opt.optString("name");       // "name" → ShelfAlbum.name
                        dataBean.pic = opt.optString("pic");         // "pic" → ShelfAlbum.pic
                        dataBean.category = opt.optString("subCategory");  // "subCategory" → ShelfAlbum.category
                        JSONObject object = opt.optJSONObject("ext");
                        dataBean.ext.a = object.optString("a");      // "ext.a" → ShelfAlbum.ext.a
                        dataBean.ext.b = object.optString("b");      // "ext.b" → ShelfAlbum.ext.b
                        multiData.add(dataBean);
                    }
                    return multiData;
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }

        return null;
    }

    /** 数据加载成功：标记已缓存 + 通知上层 */
    private void deliverSuccess(List<IMultiData> data) {
        loading = false;
        // Setting cached here, after a cache hit too, is what lets a second load() on the same day
        // return early.
        cached = true;

        if (callback != null)
            callback.onSuccess(data);
    }

    /** 数据加载失败：通知上层错误信息 */
    private void deliverFailure(int code, String message) {
        loading = false;

        if (callback != null)
            callback.onFailed(code, message);
    }

    /** 清除缓存：下次加载时不命中缓存，重新网络请求 */
    public void clearCache() {
        cached = false;
        // Writes back the same 0 that load() uses as the default when nothing is stored.
        SPHelperTemp.getInstance().setInt("shelfAlbumDate", 0);
    }

    /**
     * 加载书架专辑数据。
     * <p/>
     * 核心流程：
     * 1. 判断缓存是否有效（同一天内缓存有效）
     * 2. 如果缓存有效 → 解析缓存 json 返回，不走网络
     * 3. 如果缓存无效 → 发起网络请求，服务器返回后解析
     */
    public void load() {
        // A call during an unfinished load is dropped without a callback.
        if (loading)
            return;

        // 缓存是否有效：存储的日期 == 今天日期
        boolean isCacheValid = Util.isToday(SPHelperTemp.getInstance().getInt("shelfAlbumDate", 0));

        // Both must hold: after clearCache() or on a new day the request goes out even if this
        // instance already delivered.
        if (isCacheValid && cached)
            return;

        loading = true;

        // 构建请求 URL（含签名）
        String usr = Account.getInstance().getUserName();
        Map<String, String> params = new HashMap<>(1);
        params.put("usr", usr);
        BaseAccountHandler.addHashSignature(params);
        if (PluginRely.isDebuggable())  LOG.E("sign_check", "fetch - usr:" + usr);
        String sortedParams = Util.getSortedParamStr(params);
        // source=bookshelf is placed ahead of the sorted, signed usr parameters.
        String url = PluginRely.appendURLParam(URL.URL_SHELF_ALBUM + "source=bookshelf&" + sortedParams, false, false);
        LOG.I("GZGZ_shelfAlbum", "请求链接为:" + url);

        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener((tag, msgId, value) -> {
            switch (msgId) {
                case 0:
                    deliverFailure(-1, APP.getString(R.string.tip_internet_error));
                    break;
                case 5:
                    try {
                        // 解析返回的 JSON：{"code": 0, "body": {"books": [...]}}
                        JSONObject jsonObject = new JSONObject(String.valueOf(value));
                        // getInt throws JSONException when code is absent, which is reported like
                        // a network error with code -1.
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.optString("msg");
                        String cacheStr = jsonObject.optString("body");
                        if (code == 0) {
                            LOG.I("GZGZ_shelfAlbum", "缓存无效，请求数据成功");
                            // The date is saved before parsing, so the cache counts as valid for
                            // the rest of the day even if parsing yields null, which onSuccess
                            // then receives.
                            SPHelperTemp.getInstance().setInt("shelfAlbumDate", Util.getCurrDate());
                            List<IMultiData> multiData = parseAlbums(cacheStr);
                            deliverSuccess(multiData);
                        } else {
                            deliverFailure(code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        deliverFailure(-1, APP.getString(R.string.tip_internet_error));
                    }
                    break;
            }
        });

        httpChannel.setOnCacheListener(json -> {
            // isCacheValid was fixed before the request; when it is false or the stored text fails
            // to parse, returning false lets the network request proceed.
            if (isCacheValid) {
                List<IMultiData> multiData = parseAlbums(json);
                if (multiData != null) {
                    deliverSuccess(multiData);
                    LOG.I("GZGZ_shelfAlbum", "缓存有效，使用缓存数据");
                    return true;// true - 不再请求网络， false - 继续发送网络请求。
                }
            }
            return false;
        });
        httpChannel.requestWithCache(url,//
                HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType(),//
                1);
    }
}
