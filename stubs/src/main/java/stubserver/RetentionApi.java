package stubserver;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement for the app's backend server (see StubServer): the reader's retention
 * config (RetentionConfigFetcher), from stubs/data/retention.json, and a book's gift rewards config
 * (GiftConfigFetcher), from stubs/data/gift.json.
 */
final class RetentionApi {

    private RetentionApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/retention/config", RetentionApi::config);   // URL_RETENTION_CONFIG
        routes.put("/zyapi/retention/gift/config", RetentionApi::giftConfig);   // URL_GIFT_REWARDS_CONFIG
    }

    /**
     * URL_RETENTION_CONFIG?p2=&p3=&p4=&timestamp=&sign=: the sign covers every non-empty parameter
     * of the URL with the timestamp (PluginRely.addSignParam(url, params)). Body: the stored config
     * {readTimes, readTimeLower, readTimeUpper}.
     */
    static Reply config(Request req) throws IOException {
        Reply bad = unsigned(req);
        return bad != null ? bad : Reply.ok(StubServer.store().readJson("retention.json").get("config"));
    }

    /**
     * URL_GIFT_REWARDS_CONFIG?book_id=&chapter_id=&timestamp=&sign=, signed as the config above.
     * Body: {is_target_book}: whether book_id is one of gift.json's targetBooks, the books that
     * take gift rewards.
     */
    static Reply giftConfig(Request req) throws IOException {
        Reply bad = unsigned(req);
        if (bad != null) {
            return bad;
        }
        List<?> books = (List<?>) StubServer.store().readJson("gift.json").get("targetBooks");
        boolean target = books.stream().anyMatch(b -> String.valueOf(b).equals(req.param("book_id")));
        return Reply.ok(Collections.singletonMap("is_target_book", target));
    }

    /** The failure for a request without its timestamp or its sign; null when both are good. */
    private static Reply unsigned(Request req) {
        if (req.param("timestamp").isEmpty()) {
            return Reply.fail(ConfigApi.ERR_PARAM, "缺少时间戳");
        }
        if (!Sign.over(req, req.params.keySet().stream().filter(k -> !k.equals("sign") && !req.param(k).isEmpty()).toArray(String[]::new))) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        return null;
    }
}
