package fetcher;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.fetcher.Model.ReadPageCommonBean;

import org.json.JSONObject;

/**
 * Loads the reader page's common settings of a book; a failed request or a code other than 0 goes
 * to onLoadFail.
 */
public class ReadPageCommonFetcher {
    public static final String API_URL = URL.URL_BASE_PHP + "/zyapi/book/read/common";

    public interface Listener {
        void onLoaded(ReadPageCommonBean bean);

        void onLoadFail();
    }

    private final Listener listener;

    public ReadPageCommonFetcher(Listener listener) {
        this.listener = listener;
    }

    public void load(String bookId) {
        BodyFetch.get(URL.appendURLParam(API_URL + "?bid=" + bookId), body -> {
            ReadPageCommonBean bean = new ReadPageCommonBean();
            bean.data = ((JSONObject) body).toString();
            listener.onLoaded(bean);
        }, listener::onLoadFail);
    }
}
