package stubserver;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the replacement for the app's backend server (see StubServer): the reading tasks of the
 * reader (ReadTaskManager through OpenBookConfigFetcher), their steps' status for the listening
 * player's task corner (TaskStatusFetcher), the mine page's menu (MineActivity) and the
 * desktop menu's welfare shortcut (ShortcutHelper).
 * The reading tasks are the entries of stubs/data/gold.json that carry a "showName"; a claim of one
 * of their steps goes through the gold push (ConfigApi.goldPush), which credits each step once.
 */
final class RewardsApi {

    static final int ERR_PARAM = 10001;

    private RewardsApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/read/openbook/config", RewardsApi::openBookConfig);   // URL_OPEN_BOOK_CONFIG
        routes.put("/zyapi/gold/status", RewardsApi::goldStatus);                // URL_GOLD_STATUS
        routes.put("/zyapi/mine/menu", RewardsApi::mineMenu);                    // menu.MenuUrls.MENU_URL
        routes.put("/zyapi/desktop/menu", RewardsApi::desktopMenu);              // URL_DESKTOP_MENU
    }

    /**
     * URL_OPEN_BOOK_CONFIG?usr=&timestamp=&sign=&bookSource=&bookId=&readDeepTime=&type=1,14,15:
     * the reading tasks of the types asked for, each step marked done (status 1) once the user has
     * claimed it, with the coins the user has. The sign covers usr and timestamp. Body {switch 1,
     * totalCoin, todayCoin, config, cashPackInfo}; cashPackInfo is the reader's cash red envelopes
     * (gold.json "cashPack").
     */
    static Reply openBookConfig(Request req) {
        String usr = req.param("usr");
        if (usr.isEmpty()) {
            return Reply.fail(ERR_PARAM, "缺少用户");
        }
        if (!Sign.over(req, "usr", "timestamp")) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        Store s = StubServer.store();
        long coins = s.coins.getOrDefault(usr, 0L);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("switch", 1);
        body.put("totalCoin", coins);
        body.put("todayCoin", coins);
        body.put("config", tasks(req, usr));
        body.put("cashPackInfo", s.goldConfig.get("cashPack"));
        return Reply.ok(body);
    }

    /**
     * URL_GOLD_STATUS?usr=&timestamp=&sign=&type=1&taskId=: the steps of the reading tasks of the
     * types asked for, as openBookConfig marks them (status 1 once claimed), in one list: body
     * {config:[{id, time, timeUnit, coin, status, type, ...}]}. The sign covers usr and timestamp.
     */
    @SuppressWarnings("unchecked")
    static Reply goldStatus(Request req) {
        String usr = req.param("usr");
        if (usr.isEmpty()) {
            return Reply.fail(ERR_PARAM, "缺少用户");
        }
        if (!Sign.over(req, "usr", "timestamp")) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        List<Object> config = new ArrayList<>();
        for (Object task : tasks(req, usr)) {
            config.addAll((List<Object>) ((Map<String, Object>) task).get("config"));
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("config", config);
        return Reply.ok(body);
    }

    /** The reading tasks of the request's types, each step marked done (status 1) once usr claimed it. */
    @SuppressWarnings("unchecked")
    private static List<Object> tasks(Request req, String usr) {
        Set<String> types = new LinkedHashSet<>();
        for (String t : req.param("type").split(",")) {
            if (!t.trim().isEmpty()) {
                types.add(t.trim());
            }
        }
        Store s = StubServer.store();
        List<String> done = s.doneTasks.getOrDefault(usr, Collections.emptyList());
        List<Object> config = new ArrayList<>();
        for (Object o : (List<Object>) s.goldConfig.get("config")) {
            Map<String, Object> entry = (Map<String, Object>) o;
            if (entry.get("showName") == null || !types.contains(String.valueOf(entry.get("type")))) {
                continue;
            }
            Map<String, Object> task = new LinkedHashMap<>(entry);
            List<Object> steps = new ArrayList<>();
            boolean allDone = true;
            for (Object c : (List<Object>) entry.get("config")) {
                Map<String, Object> step = new LinkedHashMap<>((Map<String, Object>) c);
                boolean claimed;
                synchronized (done) {
                    claimed = done.contains(String.valueOf(step.get("id")));
                }
                step.put("status", claimed ? 1 : 0);
                allDone &= claimed;
                steps.add(step);
            }
            task.put("config", steps);
            task.put("status", allDone ? 1 : 0);
            config.add(task);
        }
        return config;
    }

    /**
     * MenuUrls.MENU_URL?type=2: the mine page's menu lines from stubs/data/gold.json ("mineMenu"),
     * as {items:[{title, url, focus:{version, desc}}]}.
     */
    @SuppressWarnings("unchecked")
    static Reply mineMenu(Request req) {
        Object menu = StubServer.store().goldConfig.get("mineMenu");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("items", menu instanceof List ? menu : Collections.emptyList());
        return Reply.ok(body);
    }

    /**
     * URL_DESKTOP_MENU?usr=&timestamp=&sign=: the welfare shortcut's withdrawConf {content, jumpType,
     * url} from stubs/data/gold.json ("withdrawConf"): content names the coins the user has to
     * withdraw, or, with none yet, says how to earn them. The sign covers usr and timestamp.
     */
    @SuppressWarnings("unchecked")
    static Reply desktopMenu(Request req) {
        String usr = req.param("usr");
        if (usr.isEmpty()) {
            return Reply.fail(ERR_PARAM, "缺少用户");
        }
        if (!Sign.over(req, "usr", "timestamp")) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        Map<String, Object> stored = (Map<String, Object>) StubServer.store().goldConfig.get("withdrawConf");
        long coins = StubServer.store().coins.getOrDefault(usr, 0L);
        Map<String, Object> conf = new LinkedHashMap<>();
        conf.put("content", coins > 0 ? String.format(String.valueOf(stored.get("content")), coins) : stored.get("emptyContent"));
        conf.put("jumpType", stored.get("jumpType"));
        conf.put("url", stored.get("url"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("withdrawConf", conf);
        return Reply.ok(body);
    }
}
