package stubserver;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the replacement for the app's backend server (see StubServer): the reader's retention
 * popups (RetainUserManager). The popups are those of stubs/data/retain.json; a report of a
 * content-unlock popup grants the user the unlock for the day, once.
 */
final class ReaderApi {

    static final int ERR_PARAM = 10001;
    static final int ERR_USED = 10002;
    /** The reward type that unlocks content (RetainUserManager.REWARD_TYPE_CONTENT_UNLOCK). */
    private static final int REWARD_CONTENT_UNLOCK = 1;

    /** Per running server: the popups granted, as "user|popId|day". */
    private static final Map<Store, Set<String>> GRANTS = Collections.synchronizedMap(new WeakHashMap<>());

    private ReaderApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/user/retain", ReaderApi::retain);                 // URL.USER_RETAIN
        routes.put("/zyapi/user/retain/report", ReaderApi::retainReport);    // URL.USER_RETAIN_REPORT
    }

    @SuppressWarnings("unchecked")
    private static List<Object> pops() {
        try {
            return (List<Object>) StubServer.store().readJson("retain.json").get("pops");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Set<String> grants() {
        return GRANTS.computeIfAbsent(StubServer.store(), k -> ConcurrentHashMap.newKeySet());
    }

    private static String grantKey(String usr, Object popId) {
        return usr + "|" + popId + "|" + LocalDate.now();
    }

    /**
     * USER_RETAIN?usr=&timestamp=&sign=: the user's active popups, those not used today. The sign
     * covers usr and timestamp. Body {list: {exit: {activePopList: [...]}}}.
     */
    @SuppressWarnings("unchecked")
    static Reply retain(Request req) {
        String usr = req.param("usr");
        if (usr.isEmpty()) {
            return Reply.fail(ERR_PARAM, "缺少用户");
        }
        if (!Sign.over(req, "usr", "timestamp")) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        List<Object> active = new ArrayList<>();
        for (Object o : pops()) {
            Map<String, Object> pop = (Map<String, Object>) o;
            if (!grants().contains(grantKey(usr, pop.get("id")))) {
                active.add(pop);
            }
        }
        Map<String, Object> exit = new LinkedHashMap<>();
        exit.put("activePopList", active);
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("exit", exit);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("list", list);
        return Reply.ok(body);
    }

    /**
     * USER_RETAIN_REPORT?usr=&id=&timestamp=&sign=: the user took popup id. A content-unlock popup
     * is granted once a day: {code 0, msg "success"}; an unknown popup, another reward type or a
     * second report the same day fail. The sign covers usr, id and timestamp.
     */
    @SuppressWarnings("unchecked")
    static Reply retainReport(Request req) {
        String usr = req.param("usr");
        String id = req.param("id");
        if (usr.isEmpty() || id.isEmpty()) {
            return Reply.fail(ERR_PARAM, "缺少参数");
        }
        if (!Sign.over(req, "usr", "id", "timestamp")) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        for (Object o : pops()) {
            Map<String, Object> pop = (Map<String, Object>) o;
            if (!id.equals(String.valueOf(pop.get("id")))) {
                continue;
            }
            if (((Number) pop.get("rewardType")).intValue() != REWARD_CONTENT_UNLOCK) {
                return Reply.fail(ERR_PARAM, "该弹窗不能解锁内容");
            }
            if (!grants().add(grantKey(usr, id))) {
                return Reply.fail(ERR_USED, "今日已领取");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", 0);
            m.put("msg", "success");
            return Reply.json(m);
        }
        return Reply.fail(ERR_PARAM, "弹窗不存在");
    }
}
