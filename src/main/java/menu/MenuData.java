package menu;

import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.exception.JSONCodeException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mine page's menu as the server sends it ({code, msg, body:{items:[{title, url, focus}]}}): a
 * non-zero code throws JSONCodeException with the server's message.
 */
public class MenuData {
    public final List<LineItemData> items = new ArrayList<>();

    public MenuData(String json) throws JSONException, JSONCodeException {
        JSONObject root = new JSONObject(json);
        int code = root.optInt("code");
        if (code != 0) {
            throw new JSONCodeException(code, root.optString("msg"));
        }
        JSONObject body = root.optJSONObject("body");
        JSONArray array = body == null ? null : body.optJSONArray("items");
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(new LineItemData(item));
            }
        }
    }
}
