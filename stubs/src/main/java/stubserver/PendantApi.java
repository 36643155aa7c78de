package stubserver;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the floating pendant a
 * page shows (PendantManager), from stubs/data/pendant.json.
 */
final class PendantApi {

    private PendantApi() {
    }

    /**
     * position (1: the shelf), now (ms, defaults to the server's clock): body = the first stored
     * pendant for that position whose time window holds now; {} when there is none.
     */
    @SuppressWarnings("unchecked")
    static Reply pendant(Request req) throws IOException {
        int position = req.intParam("position", 1);
        long now;
        try {
            now = req.param("now").isEmpty() ? System.currentTimeMillis() : Long.parseLong(req.param("now"));
        } catch (NumberFormatException e) {
            return Reply.fail(ConfigApi.ERR_PARAM, "参数错误");
        }
        List<Map<String, Object>> all = (List<Map<String, Object>>) StubServer.store().readJson("pendant.json").get("pendants");
        for (Map<String, Object> p : all) {
            if (((Number) p.get("position")).intValue() == position
                    && ((Number) p.get("startTime")).longValue() <= now
                    && now < ((Number) p.get("endTime")).longValue()) {
                return Reply.ok(p);
            }
        }
        return Reply.ok(new java.util.LinkedHashMap<String, Object>());
    }
}
