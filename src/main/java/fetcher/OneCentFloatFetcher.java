package fetcher;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fetcher.AdBannerOneCentBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the one-cent VIP offer's floating banners shown in the reader. A failed request or a code
 * other than 0 goes to onLoadFail.
 */
public class OneCentFloatFetcher {
    public static final String API_URL = URL.URL_BASE_PHP + "/zyapi/vip/onecent/float";

    public interface Listener {
        void onLoaded(java.util.List<AdBannerOneCentBean> data);

        void onLoadFail();
    }

    private final Listener listener;

    public OneCentFloatFetcher(Listener listener) {
        this.listener = listener;
    }

    public void load() {
        PluginRely.getUrlString(false, URL.appendURLParam(API_URL), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... params) {
                if (event == 0) {
                    listener.onLoadFail();
                } else if (event == 5) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        JSONArray body = json.optJSONArray("body");
                        if (json.optInt("code", -1) != 0 || body == null) {
                            listener.onLoadFail();
                            return;
                        }
                        listener.onLoaded(JSON.parseArray(body.toString(), AdBannerOneCentBean.class));
                    } catch (Exception e) {
                        listener.onLoadFail();
                    }
                }
            }
        }, null);
    }
}
