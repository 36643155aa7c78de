package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the message centre's
 * counts, URL_GET_MSG_NUM_NEW (/zyapi/message/num?timestamp=T, MessageCenterClient), from the
 * messages of stubs/data/messages.json: body [{type,num,timestamp}] per type of message, num the
 * messages after T and timestamp the newest of them (0 when there is none).
 */
final class MessageApi {

    private MessageApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/message/num", MessageApi::num);
    }

    @SuppressWarnings("unchecked")
    static Reply num(Request req) throws IOException {
        long since;
        try {
            since = Long.parseLong(req.param("timestamp"));
        } catch (NumberFormatException e) {
            since = 0;
        }
        Map<String, Map<String, Object>> byType = new LinkedHashMap<>();
        for (Map<String, Object> m : (List<Map<String, Object>>) StubServer.store().readJson("messages.json").get("messages")) {
            String type = String.valueOf(m.get("type"));
            Map<String, Object> item = byType.get(type);
            if (item == null) {
                item = new LinkedHashMap<>();
                item.put("type", type);
                item.put("num", 0);
                item.put("timestamp", 0L);
                byType.put(type, item);
            }
            long time = ((Number) m.get("time")).longValue();
            if (time > since) {
                item.put("num", (Integer) item.get("num") + 1);
                item.put("timestamp", Math.max(time, (Long) item.get("timestamp")));
            }
        }
        return Reply.ok(new ArrayList<>(byType.values()));
    }
}
