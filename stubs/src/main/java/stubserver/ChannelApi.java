package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the book store's channel
 * lists (ChannelJsonUtil.URL_CHANNEL_LIST, /zybk/api/channel/list, for ChannelManager) from
 * stubs/data/channels.json: body{myChannel:[the channels marked mine],moreChannel:[the others],
 * preferenceKey,timestamp}. With categories=N the channel of that category is the preferred one.
 */
final class ChannelApi {

    private ChannelApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zybk/api/channel/list", ChannelApi::list);
    }

    @SuppressWarnings("unchecked")
    static Reply list(Request req) throws IOException {
        Map<String, Object> data = StubServer.store().readJson("channels.json");
        String preference = String.valueOf(data.get("preferenceKey"));
        List<Object> mine = new ArrayList<>();
        List<Object> more = new ArrayList<>();
        for (Map<String, Object> c : (List<Map<String, Object>>) data.get("channels")) {
            Map<String, Object> out = new LinkedHashMap<>(c);
            out.remove("mine");
            out.remove("category");
            out.put("url", StubServer.absolute(c.get("url")));
            if (Boolean.TRUE.equals(c.get("mine"))) {
                out.put("sortIndex", mine.size());
                mine.add(out);
            } else {
                out.put("sortIndex", more.size());
                more.add(out);
            }
            if (req.param("categories").equals(String.valueOf(c.get("category")))) {
                preference = String.valueOf(c.get("id"));
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("myChannel", mine);
        body.put("moreChannel", more);
        body.put("preferenceKey", preference);
        body.put("timestamp", System.currentTimeMillis() / 1000);
        return Reply.ok(body);
    }
}
