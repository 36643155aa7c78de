package stubserver;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the replacement for the app's backend server (see StubServer): the thirty-day gift task
 * (UserThirtyTaskFetcher), the report of a reward video's red packet (VideoRewardManager), the
 * daily gift of reading time (ReadRewardApi) and the chapters a watched reward video unlocks
 * (VideoUnlock). The amounts come from stubs/data/gold.json
 * ("thirtyGift", "readGift"); what a user has done is kept while the server runs.
 */
final class RewardsTaskApi {

    static final int ERR_REPORTED = 20001;
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    /** The day (epoch day) each user first asked for the thirty-day task. */
    private static final Map<String, Long> THIRTY_START = new ConcurrentHashMap<>();
    /** The red-packet reports of each user, as "day:id:position". */
    private static final Map<String, Set<String>> VIDEO_REPORTS = new ConcurrentHashMap<>();
    /** The chapters each user unlocked by videos, as "bookId:chapterId". */
    private static final Map<String, Set<String>> VIDEO_UNLOCKS = new ConcurrentHashMap<>();
    /** The users who have been given the reading-time gift. */
    private static final Set<String> READ_GIFT_SENT = ConcurrentHashMap.newKeySet();

    private RewardsTaskApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/task/thirty/gift", RewardsTaskApi::thirtyGift);      // URL_THIRTY_GIFT_INFO
        routes.put("/zyapi/video/reward/report", RewardsTaskApi::videoReport);  // URL_REWARD_VIDEO_REPORT
        routes.put("/zyapi/read/duration", RewardsTaskApi::readDuration);       // URL_GET_READ_DURATION
        routes.put("/zyapi/video/unlock", RewardsTaskApi::videoUnlock);         // URL_VIDEO_UNLOCK
        routes.put("/zyapi/video/click", RewardsTaskApi::videoClick);           // URL_VIDEO_CLICK
    }

    private static long today() {
        return LocalDate.now(ZONE).toEpochDay();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> config(String key) {
        Object o = StubServer.store().goldConfig.get(key);
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    private static double num(Map<String, Object> m, String key) {
        Object o = m.get(key);
        return o instanceof Number ? ((Number) o).doubleValue() : 0;
    }

    /**
     * URL_THIRTY_GIFT_INFO?usr=&timestamp=&sign=&source=: the user's thirty-day task. Day 1 is the
     * day of the user's first request; each day adds dailyAmount. status 1 while the task runs, 2
     * once its days are over. The sign covers usr and timestamp.
     */
    static Reply thirtyGift(Request req) {
        String usr = req.param("usr");
        if (usr.isEmpty()) {
            return Reply.fail(RewardsApi.ERR_PARAM, "缺少用户");
        }
        if (!Sign.over(req, "usr", "timestamp")) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        Map<String, Object> c = config("thirtyGift");
        int total = (int) num(c, "days");
        long start = THIRTY_START.computeIfAbsent(usr, u -> today());
        int days = (int) (today() - start) + 1;
        boolean running = days <= total;
        double amount = num(c, "dailyAmount") * Math.min(days, total);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("amount", amount);
        body.put("formatAmount", String.format("%.2f", amount));
        body.put("monthAmount", num(c, "monthAmount"));
        body.put("url", c.get("url"));
        body.put("status", running ? 1 : 2);
        body.put("days", days);
        Map<String, Object> a = StubServer.store().users.get(usr);
        body.put("signType", a == null ? 0 : a.getOrDefault("signType", 0));   // 1: a user brought back (the 7-day task)
        body.put("showType", (int) num(c, "showType"));
        body.put("withdrawType", (int) num(c, "withdrawType"));
        body.put("chapterEndShowLimit", (int) num(c, "chapterEndShowLimit"));
        body.put("chapterEndDayReadTime", (int) num(c, "chapterEndDayReadTime"));
        body.put("deadline_time", LocalDate.ofEpochDay(start + total).atStartOfDay(ZONE).toInstant().toEpochMilli());
        return Reply.ok(body);
    }

    /**
     * URL_REWARD_VIDEO_REPORT?usr=&timestamp=&sign=&id=&position=: records that the user opened
     * the red packet id at position; the same one a second time on one day fails.
     */
    static Reply videoReport(Request req) {
        String usr = req.param("usr");
        String id = req.param("id");
        String position = req.param("position");
        if (usr.isEmpty() || id.isEmpty() || position.isEmpty()) {
            return Reply.fail(RewardsApi.ERR_PARAM, "参数错误");
        }
        if (!Sign.over(req, "usr", "timestamp")) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        Set<String> reports = VIDEO_REPORTS.computeIfAbsent(usr, u -> ConcurrentHashMap.newKeySet());
        if (!reports.add(today() + ":" + id + ":" + position)) {
            return Reply.fail(ERR_REPORTED, "已上报");
        }
        return Reply.ok(new LinkedHashMap<>());
    }

    /**
     * URL_GET_READ_DURATION?sign=&usr=: the reading-time gift, in seconds (amount and what is left
     * of it, read_countdown), and is_send: whether it was given before this request (the first
     * request of a user gives it).
     */
    static Reply readDuration(Request req) {
        String usr = req.param("usr");
        if (usr.isEmpty()) {
            return Reply.fail(RewardsApi.ERR_PARAM, "缺少用户");
        }
        if (!Sign.over(req, "usr", "timestamp")) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        int seconds = (int) num(config("readGift"), "seconds");
        boolean sentBefore = !READ_GIFT_SENT.add(usr);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("is_send", sentBefore);
        body.put("amount", seconds);
        body.put("read_countdown", String.valueOf(seconds));
        return Reply.ok(body);
    }

    private static int count(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * URL_VIDEO_UNLOCK?usr=&timestamp=&sign=&rewardType=1&id=&rewardNum=&rewardPosition=: after a
     * watched video, unlocks rewardNum chapters of book id that follow chapter rewardPosition.
     * Body {bookId, chapterIds}: the chapters unlocked now (those unlocked before are not counted
     * again).
     */
    static Reply videoUnlock(Request req) {
        String usr = req.param("usr");
        String bookId = req.param("id");
        int num = count(req.param("rewardNum"));
        int after = count(req.param("rewardPosition"));
        if (usr.isEmpty() || bookId.isEmpty() || num <= 0 || after <= 0) {
            return Reply.fail(RewardsApi.ERR_PARAM, "参数错误");
        }
        if (!Sign.over(req, "usr", "timestamp")) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        Set<String> unlocked = VIDEO_UNLOCKS.computeIfAbsent(usr, u -> ConcurrentHashMap.newKeySet());
        java.util.List<Integer> now = new java.util.ArrayList<>();
        for (int c = after + 1; c <= after + num; c++) {
            if (unlocked.add(bookId + ":" + c)) {
                now.add(c);
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("bookId", bookId);
        body.put("chapterIds", now);
        return Reply.ok(body);
    }

    /**
     * URL_VIDEO_CLICK?usr=&timestamp=&sign=&rewardType=&rewardNum=&rewardPosition=: the reward of a
     * click on a reward video, counted once a day for each position.
     */
    static Reply videoClick(Request req) {
        String usr = req.param("usr");
        String position = req.param("rewardPosition");
        if (usr.isEmpty() || position.isEmpty() || count(req.param("rewardNum")) <= 0) {
            return Reply.fail(RewardsApi.ERR_PARAM, "参数错误");
        }
        if (!Sign.over(req, "usr", "timestamp")) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        Set<String> reports = VIDEO_REPORTS.computeIfAbsent(usr, u -> ConcurrentHashMap.newKeySet());
        if (!reports.add(today() + ":click:" + req.param("rewardType") + ":" + position)) {
            return Reply.fail(ERR_REPORTED, "今日已领取");
        }
        return Reply.ok(new LinkedHashMap<>());
    }
}
