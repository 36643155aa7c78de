package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): a user's notification
 * switches (NotificationSwitchFetcher: URL_SET_PUSH_SWITCH saves, URL_GET_PUSH_SWITCH reads back),
 * kept per user: {type, status} by type ("all", "system", "interact", ...), status 1 on, 0 off. Both
 * are signed over usr and timestamp.
 */
final class PushSwitchApi {

    static final int ERR_USER = 40080;
    static final int ERR_PARAM = 40081;

    /** Per started server (its Store): usr -> type -> status. */
    private static final Map<Store, Map<String, Map<String, Object>>> SWITCHES =
            Collections.synchronizedMap(new WeakHashMap<Store, Map<String, Map<String, Object>>>());

    private PushSwitchApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/push/switch/get", PushSwitchApi::get);      // URL_GET_PUSH_SWITCH
        routes.put("/zyapi/push/switch/set", PushSwitchApi::set);      // URL_SET_PUSH_SWITCH
    }

    private static Map<String, Object> switches(Request req) {
        Store s = StubServer.store();
        return SWITCHES.computeIfAbsent(s, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(req.param("usr"), k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private static Reply refused(Request req) {
        if (!StubServer.store().users.containsKey(req.param("usr"))) {
            return Reply.fail(ERR_USER, "用户不存在");
        }
        return Sign.over(req, "usr", "timestamp") ? null : Reply.fail(Sign.ERR_SIGN, "签名错误");
    }

    /** Body {switch:[{type, status}]}: the user's stored switches. */
    static Reply get(Request req) {
        Reply refused = refused(req);
        if (refused != null) {
            return refused;
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : switches(req).entrySet()) {
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("type", e.getKey());
            one.put("status", e.getValue());
            list.add(one);
        }
        return Reply.ok(Collections.singletonMap("switch", list));
    }

    /** Form setting=[{type, status}]: each is stored for the user. */
    @SuppressWarnings("unchecked")
    static Reply set(Request req) {
        Reply refused = refused(req);
        if (refused != null) {
            return refused;
        }
        Object setting = Json.parse(req.param("setting"));
        if (!(setting instanceof List)) {
            return Reply.fail(ERR_PARAM, "参数错误");
        }
        for (Object o : (List<Object>) setting) {
            Map<String, Object> one = (Map<String, Object>) o;
            switches(req).put(String.valueOf(one.get("type")), ((Number) one.get("status")).intValue());
        }
        return Reply.ok(null);
    }
}
