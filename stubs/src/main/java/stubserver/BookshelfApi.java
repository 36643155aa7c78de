package stubserver;

import java.io.IOException;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the chapter-end
 * recommendation's configuration that the main screen loads (TipManager, ChapterEndConfigFetcher),
 * from stubs/data/chapterend.json.
 */
final class BookshelfApi {

    private BookshelfApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/chapter/end/config", BookshelfApi::chapterEndConfig);   // URL_CHAPTER_END_CONFIG
    }

    /**
     * URL_CHAPTER_END_CONFIG?p2=&p3=&p4=&timestamp=&sign=: the sign covers every non-empty parameter
     * of the URL with the timestamp (PluginRely.addSignParam(url, params)). Body: the stored config
     * {first_chapter, chapter_interval, fixed_chapter, read_speed, speed_range_page,
     * max_show_per_day}.
     */
    static Reply chapterEndConfig(Request req) throws IOException {
        if (req.param("timestamp").isEmpty()) {
            return Reply.fail(ConfigApi.ERR_PARAM, "缺少时间戳");
        }
        if (!Sign.over(req, req.params.keySet().stream().filter(k -> !k.equals("sign") && !req.param(k).isEmpty()).toArray(String[]::new))) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        return Reply.ok(StubServer.store().readJson("chapterend.json").get("config"));
    }
}
