/*
 * Requests VIP data for a book and chapter from a PHP endpoint and reports the result through
 * Callback2. fetchVip builds the query with buildUrl and sends it on a new HttpChannel. Its
 * listener first reads the JSON "code" field, then maps the whole body to VipBean with parseVip.
 * Event types 0 and 5 lead to onSuccess or onFail, other event types call nothing, and a null
 * callback silences every outcome.
 */
package com.torbedor.iReader.ui.fetcher;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import org.json.JSONException;
import org.json.JSONObject;

public class VipFetcher
{

    public static final String API_URL = URL.URL_BASE_PHP + "/zybk/api/book/read";
    /**
     * May be null; every callback call below is guarded.
     */
    private Callback2               callback;

    public VipFetcher(Callback2 callback)
    {
        this.callback = callback;
    }

    public interface Callback2
    {

        void onSuccess(VipBean vipBean);

        void onFail();
    }

    /**
     * A null or empty chapterId becomes an empty parameter ("&chapterId="), while bid is appended
     * as given. The finished string goes through URL.appendURLParam before it is returned.
     */
    private String buildUrl(String bid, String chapterId)
    {
        StringBuilder urlBuilder = new StringBuilder(API_URL);
        urlBuilder.append("?bid=").append(bid);
        urlBuilder.append("&chapterId=").append(TextUtils.isEmpty(chapterId) ? "" : chapterId);
        return URL.appendURLParam(urlBuilder.toString());
    }

    /**
     * Any failure, not only JSON errors, yields null.
     */
    private VipBean parseVip(String json)
    {
        VipBean userBean;
        try {
            userBean = JsonUtil.fromJson(json, VipBean.class);
        } catch (Throwable e) {
            e.printStackTrace();
            userBean = null;
        }
        return userBean;
    }

    /**
     * Returns at once; the outcome arrives later through the listener set below, so each call
     * makes its own channel and its own request.
     */
    public void fetchVip(String bid, String chapterId)
    {
        HttpChannel httpChanel = new HttpChannel();
        httpChanel.setListener(new HttpTaskListener()
        {
            @Override
            public void onHttpEvent(HttpEvent event, int type, final Object extData)
            {
                switch (type)
                {
                    // request failed
                    case 0:
                        if (callback != null)
                        {
                            callback.onFail();
                        }
                        break;
                    // response received
                    case 5:
                    {
                        String data = (String) extData;
                        try
                        {
                            JSONObject jsonObject = new JSONObject(data);
                            // A missing or non-numeric "code" defaults to -1 and so takes the
                            // failure branch.
                            int code = jsonObject.optInt("code", -1);

                            if (code == 0)
                            {
                                // The body is parsed a second time for the bean; a mapping failure
                                // here is reported through onFail.
                                VipBean userBean = parseVip(data);
                                if (callback != null)
                                {
                                    if (userBean != null)
                                    {
                                        callback.onSuccess(userBean);
                                    } else
                                    {
                                        callback.onFail();
                                    }
                                }
                            } else
                            {
                                if (callback != null)
                                {
                                    callback.onFail();
                                }
                            }

                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            if (callback != null)
                            {
                                callback.onFail();
                            }
                        }
                        break;
                    }
                }
            }
        });

        // The listener is attached before the request is sent, so no event can arrive unhandled.
        String url = buildUrl(bid, chapterId);

        httpChanel.request(url, 2, 1);
    }
}
