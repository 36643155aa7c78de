package fetcher;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

/**
 * Loads the one-cent VIP offer's pop-up for a book: its image and the address it opens. A failed
 * request or a code other than 0 goes to onLoadFail.
 */
public class OneCentPopFetcher {
    public static final String API_URL = URL.URL_BASE_PHP + "/zyapi/vip/onecent/pop";

    public interface Listener {
        void onLoaded(String img, String url);

        void onLoadFail();
    }

    private final Listener listener;

    public OneCentPopFetcher(Listener listener) {
        this.listener = listener;
    }

    public void load(String bookId) {
        PluginRely.getUrlString(false, URL.appendURLParam(API_URL + "?bid=" + bookId), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... params) {
                if (event == 0) {
                    listener.onLoadFail();
                } else if (event == 5) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        JSONObject body = json.optJSONObject("body");
                        if (json.optInt("code", -1) != 0 || body == null) {
                            listener.onLoadFail();
                            return;
                        }
                        listener.onLoaded(body.optString("img"), body.optString("url"));
                    } catch (Exception e) {
                        listener.onLoadFail();
                    }
                }
            }
        }, null);
    }
}
