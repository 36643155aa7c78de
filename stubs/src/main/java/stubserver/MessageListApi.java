package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the message lists of the
 * message centre (MessageFragmentPresenter), from the messages of stubs/data/messages.json, newest
 * first.
 * - /zyapi/message/list?type=&lastId=&size=: body {msgList:[{id,type,style,title,content,time,
 *   isRead}], lastId, totalCount}: the messages of type (all when empty) after the one with id
 *   lastId (from the first when empty), at most size (20 when not given).
 * - /zyapi/message/delete (ids=1,2): those messages leave every list.
 * - /zyapi/message/read (ids=1,2, or type=T / type=all): those messages are read.
 * Deleted and read messages are kept for as long as the server's data is.
 */
final class MessageListApi {

    /** Deleted and read message ids, per data store. */
    private static final Map<Object, Set<String>> DELETED = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Object, Set<String>> READ = Collections.synchronizedMap(new WeakHashMap<>());

    private MessageListApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/message/list", MessageListApi::list);
        routes.put("/zyapi/message/delete", MessageListApi::delete);
        routes.put("/zyapi/message/read", MessageListApi::read);
    }

    private static Set<String> ids(Map<Object, Set<String>> byStore) {
        synchronized (byStore) {
            return byStore.computeIfAbsent(StubServer.store(), k -> Collections.synchronizedSet(new HashSet<>()));
        }
    }

    /** The messages not deleted, newest first. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> messages() throws IOException {
        Set<String> deleted = ids(DELETED);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> m : (List<Map<String, Object>>) StubServer.store().readJson("messages.json").get("messages")) {
            if (!deleted.contains(String.valueOf(m.get("id")))) {
                all.add(m);
            }
        }
        all.sort((a, b) -> Long.compare(((Number) b.get("time")).longValue(), ((Number) a.get("time")).longValue()));
        return all;
    }

    static Reply list(Request req) throws IOException {
        String type = req.param("type");
        String lastId = req.param("lastId");
        int size = req.intParam("size", 20);
        Set<String> read = ids(READ);
        List<Map<String, Object>> ofType = new ArrayList<>();
        for (Map<String, Object> m : messages()) {
            if (type.isEmpty() || type.equals(m.get("type"))) {
                ofType.add(m);
            }
        }
        int start = 0;
        if (!lastId.isEmpty()) {
            start = ofType.size();
            for (int i = 0; i < ofType.size(); i++) {
                if (lastId.equals(String.valueOf(ofType.get(i).get("id")))) {
                    start = i + 1;
                    break;
                }
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = start; i < ofType.size() && rows.size() < size; i++) {
            Map<String, Object> m = ofType.get(i);
            String id = String.valueOf(m.get("id"));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", id);
            row.put("type", m.get("type"));
            row.put("style", "msg_item");
            row.put("title", m.get("title"));
            row.put("content", m.containsKey("content") ? m.get("content") : "");
            row.put("time", m.get("time"));
            row.put("isRead", read.contains(id) ? 1 : 0);
            rows.add(row);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("msgList", rows);
        body.put("lastId", rows.isEmpty() ? lastId : rows.get(rows.size() - 1).get("id"));
        body.put("totalCount", ofType.size());
        return Reply.ok(body);
    }

    static Reply delete(Request req) throws IOException {
        String ids = req.param("ids");
        if (ids.isEmpty()) {
            return Reply.fail(1, "no ids");
        }
        for (String id : ids.split(",")) {
            ids(DELETED).add(id.trim());
        }
        return Reply.ok(null);
    }

    static Reply read(Request req) throws IOException {
        String ids = req.param("ids");
        String type = req.param("type");
        if (!ids.isEmpty()) {
            for (String id : ids.split(",")) {
                ids(READ).add(id.trim());
            }
        } else if (!type.isEmpty()) {
            for (Map<String, Object> m : messages()) {
                if ("all".equals(type) || type.equals(m.get("type"))) {
                    ids(READ).add(String.valueOf(m.get("id")));
                }
            }
        } else {
            return Reply.fail(1, "no ids or type");
        }
        return Reply.ok(null);
    }
}
