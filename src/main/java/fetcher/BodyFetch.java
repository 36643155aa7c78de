package fetcher;

import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

/**
 * The request that the reader's fetchers share: a GET answered with {"code":0,"body":...}. The body
 * goes to the listener; a failed request, another code, no body or a body the listener can't read
 * goes to onFail.
 */
final class BodyFetch {

    interface BodyListener {
        void onBody(Object body) throws Exception;
    }

    private BodyFetch() {
    }

    static void get(String url, final BodyListener listener, final Runnable onFail) {
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... params) {
                if (event == 0) {
                    onFail.run();
                } else if (event == 5) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        Object body = json.opt("body");
                        if (json.optInt("code", -1) != 0 || body == null || body == JSONObject.NULL) {
                            onFail.run();
                            return;
                        }
                        listener.onBody(body);
                    } catch (Exception e) {
                        onFail.run();
                    }
                }
            }
        }, null);
    }
}
