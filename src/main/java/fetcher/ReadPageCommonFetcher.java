package fetcher;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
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
                        ReadPageCommonBean bean = new ReadPageCommonBean();
                        bean.data = body.toString();
                        listener.onLoaded(bean);
                    } catch (Exception e) {
                        listener.onLoadFail();
                    }
                }
            }
        }, null);
    }
}
