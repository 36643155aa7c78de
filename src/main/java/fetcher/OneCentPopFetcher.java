package fetcher;

import com.torbedor.iReader.app.URL;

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
        BodyFetch.get(URL.appendURLParam(API_URL + "?bid=" + bookId), body -> {
            JSONObject pop = (JSONObject) body;
            listener.onLoaded(pop.optString("img"), pop.optString("url"));
        }, listener::onLoadFail);
    }
}
