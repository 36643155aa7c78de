package stubserver;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the update reminders
 * (追更提醒) of serial books, per user (URL_GET_UPDATE_NOTIFY / URL_CHANGE_UPDATE_NOTIFY).
 */
final class UpdateNotifyApi {

    static final int ERR_USER = 40060;
    static final int ERR_PARAM = 40061;

    /** Per started server (its Store): usr -> the ids of the books whose reminder is on. */
    private static final Map<Store, Map<String, Set<Integer>>> ON =
            Collections.synchronizedMap(new WeakHashMap<Store, Map<String, Set<Integer>>>());

    private UpdateNotifyApi() {
    }

    /**
     * usr, bookId, op=get: body {state} (whether the reminder is on); op=set with set=1 (on) or 0
     * (off): stores it, body {state} (the new state).
     */
    static Reply notify(Request req) {
        String usr = req.param("usr");
        if (!StubServer.store().users.containsKey(usr)) {
            return Reply.fail(ERR_USER, "用户不存在");
        }
        int bookId = req.intParam("bookId", 0);
        if (bookId <= 0) {
            return Reply.fail(ERR_PARAM, "参数错误");
        }
        Set<Integer> on = ON.computeIfAbsent(StubServer.store(), k -> new ConcurrentHashMap<>())
                .computeIfAbsent(usr, k -> ConcurrentHashMap.newKeySet());
        String op = req.param("op");
        if ("set".equals(op)) {
            String set = req.param("set");
            if ("1".equals(set)) {
                on.add(bookId);
            } else if ("0".equals(set)) {
                on.remove(bookId);
            } else {
                return Reply.fail(ERR_PARAM, "参数错误");
            }
        } else if (!"get".equals(op)) {
            return Reply.fail(ERR_PARAM, "参数错误");
        }
        return Reply.ok(Map.of("state", on.contains(bookId)));
    }
}
