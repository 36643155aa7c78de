package stubserver;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import java.io.IOException;
import java.util.Map;

/**
 * Part of the replacement for the app's backend server (see StubServer): the reader's retention
 * config (RetentionConfigFetcher), from stubs/data/retention.json.
 */
final class RetentionApi {

    private RetentionApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/retention/config", RetentionApi::config);   // URL_RETENTION_CONFIG
    }

    /**
     * URL_RETENTION_CONFIG?p2=&p3=&p4=&timestamp=&sign=: the sign covers every non-empty parameter
     * of the URL with the timestamp (PluginRely.addSignParam(url, params)). Body: the stored config
     * {readTimes, readTimeLower, readTimeUpper}.
     */
    static Reply config(Request req) throws IOException {
        if (req.param("timestamp").isEmpty()) {
            return Reply.fail(ConfigApi.ERR_PARAM, "缺少时间戳");
        }
        if (!Sign.over(req, req.params.keySet().stream().filter(k -> !k.equals("sign") && !req.param(k).isEmpty()).toArray(String[]::new))) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        return Reply.ok(StubServer.store().readJson("retention.json").get("config"));
    }
}
