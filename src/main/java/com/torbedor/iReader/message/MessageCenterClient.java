package com.torbedor.iReader.message;

import com.torbedor.iReader.app.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.http.HttpRequestBase;

/**
 * Asks the server for the message centre's counts: per kind of message (type), how many are new
 * since the time the user last looked (num) and the time of the newest (timestamp, 0 when there is
 * none). The request runs on its own thread; the callback is called there.
 * Reply: {"code":0,"body":[{"type":..,"num":..,"timestamp":..}]}.
 */
public class MessageCenterClient {

    public static class MessageItem {
        public String type;
        public int num;
        public long timestamp;
    }

    public interface MessageCenterCallback {
        void onSuccess(List<MessageItem> data);

        void onFail(Exception e);
    }

    public void request(final String url, final MessageCenterCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MessageItem> items;
                try {
                    JSONObject response = HttpRequestBase.get(URL.resolve(URL.appendURLParam(url))).execute();
                    if (response.optInt("code", -1) != 0) {
                        throw new IllegalStateException("message num: " + response.optString("msg"));
                    }
                    items = parse(response.optJSONArray("body"));
                } catch (Exception e) {
                    callback.onFail(e);
                    return;
                }
                callback.onSuccess(items);
            }
        }, "message_center").start();
    }

    static List<MessageItem> parse(JSONArray body) {
        List<MessageItem> items = new ArrayList<>();
        if (body == null) {
            return items;
        }
        for (int i = 0; i < body.length(); i++) {
            JSONObject o = body.optJSONObject(i);
            if (o == null) {
                continue;
            }
            MessageItem item = new MessageItem();
            item.type = o.optString("type");
            item.num = o.optInt("num");
            item.timestamp = o.optLong("timestamp");
            items.add(item);
        }
        return items;
    }
}
