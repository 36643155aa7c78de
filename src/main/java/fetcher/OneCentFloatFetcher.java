package fetcher;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.fetcher.AdBannerOneCentBean;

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
        BodyFetch.get(URL.appendURLParam(API_URL),
                body -> listener.onLoaded(JSON.parseArray(body.toString(), AdBannerOneCentBean.class)),
                listener::onLoadFail);
    }
}
