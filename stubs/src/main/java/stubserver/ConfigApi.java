package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): what the app asks for at
 * start. Experiment groups (stubs/data/ab.json), reading tasks and their reports
 * (stubs/data/gold.json), the release check (stubs/data/release.json) and the statement pages
 * (stubs/data/pages).
 */
final class ConfigApi {

    static final int ERR_PARAM = 40010;

    private ConfigApi() {
    }

    /**
     * URL_GET_USER_ABGROUP, form ab_keys=k1,k2,...: for each experiment the server knows, the user's group, picked from its
     * groups by a hash of user and key so that a user stays in one group. Body {ab_results:
     * [{key, result}]}.
     */
    @SuppressWarnings("unchecked")
    static Reply abGroup(Request req) {
        String keys = req.param("ab_keys");
        if (keys.isEmpty()) {
            return Reply.fail(ERR_PARAM, "缺少实验参数");
        }
        String user = req.firstParam("usr", "p1", "p2");
        List<Object> results = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (String key : keys.split(",")) {
            key = key.trim();
            Object groups = StubServer.store().abGroups.get(key);
            if (!seen.add(key) || !(groups instanceof List) || ((List<Object>) groups).isEmpty()) {
                continue;
            }
            List<Object> g = (List<Object>) groups;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("key", key);
            r.put("result", String.valueOf(g.get(Math.floorMod((user + "|" + key).hashCode(), g.size()))));
            results.add(r);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("ab_results", results);
        return Reply.ok(body);
    }

    /**
     * URL_GOLD_CONFIG?usr=&timestamp=&sign=&type=3,34: the reading tasks of the types asked for (all
     * when absent), with the gift window config and the coins the user has earned. The sign covers
     * usr and timestamp (PluginRely.addSignParam). Body {config, giftWinConf, coin}.
     */
    @SuppressWarnings("unchecked")
    static Reply goldConfig(Request req) {
        String usr = req.param("usr");
        if (usr.isEmpty()) {
            return Reply.fail(ERR_PARAM, "缺少用户");
        }
        if (!Sign.over(req, "usr", "timestamp")) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        Set<String> types = new LinkedHashSet<>();
        for (String t : req.param("type").split(",")) {
            if (!t.trim().isEmpty()) {
                types.add(t.trim());
            }
        }
        List<Object> config = new ArrayList<>();
        for (Object o : (List<Object>) StubServer.store().goldConfig.get("config")) {
            Map<String, Object> entry = (Map<String, Object>) o;
            if (types.isEmpty() || types.contains(String.valueOf(entry.get("type")))) {
                config.add(entry);
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("config", config);
        body.put("giftWinConf", StubServer.store().goldConfig.get("giftWinConf"));
        body.put("coin", StubServer.store().coins.getOrDefault(usr, 0L));
        return Reply.ok(body);
    }

    /**
     * URL_GOLD_PUSH?usr=&timestamp=&sign=&type=, form data=: the tasks the user has finished, as
     * the callers send them: one claim {incrId, configIds ("a,b" or a list), configId, coin} or a
     * list of such claims or of {id}. Each known task not yet claimed by the user adds its coins
     * (as the config says, not as the client says). Body {coin (added now), total, prestigeNum,
     * noAdTime, cash, isCash}; a claim that adds nothing is refused.
     */
    @SuppressWarnings("unchecked")
    static Reply goldPush(Request req) {
        String usr = req.param("usr");
        Object data = req.json();
        if (usr.isEmpty() || data == null) {
            return Reply.fail(ERR_PARAM, "缺少任务数据");
        }
        if (!Sign.over(req, "usr", "timestamp")) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        List<Object> claims = data instanceof List ? (List<Object>) data : java.util.Collections.singletonList(data);
        List<String> ids = new ArrayList<>();
        for (Object o : claims) {
            if (!(o instanceof Map)) {
                continue;
            }
            Map<String, Object> claim = (Map<String, Object>) o;
            for (String k : new String[]{"id", "taskId", "configId"}) {
                if (claim.get(k) != null) {
                    ids.add(String.valueOf(claim.get(k)));
                }
            }
            Object list = claim.get("configIds");
            if (list instanceof List) {
                for (Object id : (List<Object>) list) {
                    ids.add(String.valueOf(id));
                }
            } else if (list != null) {
                for (String id : String.valueOf(list).split(",")) {
                    if (!id.trim().isEmpty()) {
                        ids.add(id.trim());
                    }
                }
            }
        }
        Store s = StubServer.store();
        List<String> done = s.doneTasks.computeIfAbsent(usr, k -> new ArrayList<>());
        long added = 0;
        synchronized (done) {
            for (String id : ids) {
                Map<String, Object> task = findTask(id);
                if (task == null || done.contains(id)) {
                    continue;
                }
                done.add(id);
                added += ((Number) task.get("coin")).longValue();
            }
        }
        if (added == 0) {
            return Reply.fail(ERR_PARAM, "没有可领取的任务");
        }
        long total = s.coins.merge(usr, added, Long::sum);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("coin", added);
        body.put("total", total);
        body.put("prestigeNum", 0);
        body.put("noAdTime", 0);
        body.put("cash", "");
        body.put("isCash", 0);
        return Reply.ok(body);
    }

    /**
     * URL_NEW_USER_PROMOTE?timestamp=&sign=&p2=: the preference delivery of the install channel
     * (p2), from stubs/data/promote.json. A "bk" delivery names a stored book, sent as the detail
     * {"Data":{"DownloadInfo":{"FileId","FileName"}}} that BookDeliveryManager reads; other sources
     * send their detail as stored. Body {extension:{source, detail, category}}; an empty body for a
     * channel that has no delivery.
     */
    @SuppressWarnings("unchecked")
    static Reply promote(Request req) {
        if (!Sign.over(req, "timestamp")) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        Map<String, Object> body = new LinkedHashMap<>();
        Object p = StubServer.store().promotions.get(req.param("p2"));
        if (p instanceof Map) {
            Map<String, Object> promo = (Map<String, Object>) p;
            Map<String, Object> ext = new LinkedHashMap<>();
            ext.put("source", promo.get("source"));
            ext.put("category", promo.get("category") == null ? 0 : promo.get("category"));
            Object detail = promo.get("detail");
            if ("bk".equals(promo.get("source"))) {
                Map<String, Object> book = StubServer.store().book(((Number) promo.get("bookId")).longValue());
                if (book == null) {
                    return Reply.fail(ERR_PARAM, "投放书籍不存在");
                }
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("FileId", book.get("id"));
                info.put("FileName", book.get("name"));
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("DownloadInfo", info);
                Map<String, Object> wrap = new LinkedHashMap<>();
                wrap.put("Data", d);
                detail = Json.write(wrap);
            }
            ext.put("detail", detail);
            body.put("extension", ext);
        }
        return Reply.ok(body);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> findTask(String id) {
        for (Object o : (List<Object>) StubServer.store().goldConfig.get("config")) {
            for (Object t : (List<Object>) ((Map<String, Object>) o).get("config")) {
                if (id.equals(String.valueOf(((Map<String, Object>) t).get("id")))) {
                    return (Map<String, Object>) t;
                }
            }
        }
        return null;
    }

    /**
     * The release check: the stored release when it is newer than the version the client sends
     * (version_id, versionId, p3 or ver), else the JSON string "OK" that the app reads as up to date.
     */
    static Reply update(Request req) {
        Map<String, Object> release = StubServer.store().release;
        long client = parseVersion(req.firstParam("version_id", "versionId", "p3", "ver"));
        long latest = parseVersion(String.valueOf(release.get("VesionId")));
        if (client >= latest) {
            return Reply.json("OK");
        }
        Map<String, Object> reply = new LinkedHashMap<>(release);
        reply.put("UpdateUrl", StubServer.absolute(release.get("UpdateUrl")));
        return Reply.json(reply);
    }

    private static long parseVersion(String v) {
        String digits = v.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        return Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
    }

    /** A stored page: stubs/data/pages + path, else stubs/data/pages/ + file name. */
    static Reply page(Request req) throws IOException {
        Store s = StubServer.store();
        byte[] page = s.readFile("pages" + req.path);
        if (page == null) {
            page = s.readFile("pages/" + req.path.substring(req.path.lastIndexOf('/') + 1));
        }
        return page == null ? Reply.notFound() : Reply.html(page);
    }
}
