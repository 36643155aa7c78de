/*
 * Fetches the VIP guide from the given address and turns the JSON body into one onLoaded call. A
 * null or empty address fails at once, with no request. Otherwise BodyFetch.get is called with the
 * address after PluginRely.appendURLParam. On success, the pendants become a list, and each of the
 * three objects is parsed with fastjson into its bean type. The network failure callback is passed
 * straight through as listener::onLoadFail.
 */
package fetcher;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fetcher.Model.GuideVipBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the reader's VIP guide (pop, floating message, leave confirmation, pendants) from the
 * address the book gives, and reports it to the listener; a failed request or a code other than 0
 * goes to onLoadFail.
 */
public class GuideVipFetcher {

    public interface Listener {
        void onLoaded(GuideVipBean.Pop pop, GuideVipBean.FloatMessageBean message, GuideVipBean.BackConfirm confirm,
                List<GuideVipBean.Pendant> pendants);

        void onLoadFail();
    }

    private final Listener listener;

    public GuideVipFetcher(Listener listener) {
        this.listener = listener;
    }

    public void load(String url) {
        // This failure is reported synchronously, on the caller's thread, before any request is
        // made.
        if (url == null || url.isEmpty()) {
            listener.onLoadFail();
            return;
        }
        BodyFetch.get(PluginRely.appendURLParam(url), answer -> {
            JSONObject body = (JSONObject) answer;
            List<GuideVipBean.Pendant> pendants = new ArrayList<>();
            JSONArray array = body.optJSONArray("pendants");
            // The null check sits in the loop condition, so a body without "pendants" gives an
            // empty list, never null.
            for (int i = 0; array != null && i < array.length(); i++) {
                // Each element is turned back into text and parsed by fastjson into a Pendant.
                pendants.add(JSON.parseObject(array.getJSONObject(i).toString(), GuideVipBean.Pendant.class));
            }
            listener.onLoaded(part(body, "pop", GuideVipBean.Pop.class),
                    part(body, "floatMessage", GuideVipBean.FloatMessageBean.class),
                    part(body, "backConfirm", GuideVipBean.BackConfirm.class), pendants);
        }, listener::onLoadFail);
    }

    /**
     * Gives null when the key is missing or its value is not an object, so any of the three
     * onLoaded beans may be null.
     */
    private static <T> T part(JSONObject body, String name, Class<T> type) {
        JSONObject object = body.optJSONObject(name);
        return object == null ? null : JSON.parseObject(object.toString(), type);
    }
}
