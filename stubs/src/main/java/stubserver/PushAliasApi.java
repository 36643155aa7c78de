package stubserver;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): which push channel reaches
 * a user (PushAliasManager). A channel binds the user by the alias it set on the user's device (the
 * user's own name) or by its device token; the server keeps one binding per user and channel.
 */
public final class PushAliasApi {

    static final int ERR_USER = 40080;
    static final int ERR_PARAM = 40081;

    /** Per started server (its Store): usr -> platform -> "alias:name" or "token:value". */
    private static final Map<Store, Map<String, Map<String, String>>> BOUND =
            Collections.synchronizedMap(new WeakHashMap<Store, Map<String, Map<String, String>>>());

    private PushAliasApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/push/alias/bind", PushAliasApi::bind);   // PushAliasManager.URL_PUSH_ALIAS
    }

    /**
     * Form app_key, platform, usr, and alias (which must be usr) or token: binds usr to the platform.
     * Body {platform}.
     */
    static Reply bind(Request req) {
        Store s = StubServer.store();
        String usr = req.param("usr");
        if (!s.users.containsKey(usr)) {
            return Reply.fail(ERR_USER, "用户不存在");
        }
        String platform = req.param("platform");
        String alias = req.param("alias");
        String token = req.param("token");
        if (platform.isEmpty() || (alias.isEmpty() ? token.isEmpty() : !alias.equals(usr))) {
            return Reply.fail(ERR_PARAM, "参数错误");
        }
        BOUND.computeIfAbsent(s, k -> new ConcurrentHashMap<>()).computeIfAbsent(usr, k -> new ConcurrentHashMap<>())
                .put(platform, alias.isEmpty() ? "token:" + token : "alias:" + alias);
        return Reply.ok(Collections.singletonMap("platform", platform));
    }

    /** What binds the user to the channel on the running server ("alias:name", "token:value"), or null. */
    public static String bindingOf(String user, String platform) {
        Map<String, Map<String, String>> users = BOUND.get(StubServer.store());
        Map<String, String> bound = users == null ? null : users.get(user);
        return bound == null ? null : bound.get(platform);
    }
}
