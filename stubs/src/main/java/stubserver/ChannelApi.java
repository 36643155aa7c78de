package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the book store's channel
 * lists (ChannelJsonUtil.URL_CHANNEL_LIST, /zybk/api/channel/list, for ChannelManager) from
 * stubs/data/channels.json: body{myChannel:[the channels marked mine],moreChannel:[the others],
 * preferenceKey,timestamp}. With categories=N the channel of that category is the preferred one.
 * Each channel's page (its url, /zybk/channel/index?key=id) is a plain HTML page of the channel's
 * stored books ("books": ids in books.json), each linked to the reader (gotoRead.php?bookId=, which
 * the web page's link handler opens).
 */
final class ChannelApi {

    private ChannelApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zybk/api/channel/list", ChannelApi::list);
        routes.put("/zybk/channel/index", ChannelApi::page);           // ChannelManager's channel url
    }

    @SuppressWarnings("unchecked")
    static Reply list(Request req) throws IOException {
        Map<String, Object> data = StubServer.store().readJson("channels.json");
        String preference = String.valueOf(data.get("preferenceKey"));
        List<Object> mine = new ArrayList<>();
        List<Object> more = new ArrayList<>();
        for (Map<String, Object> c : (List<Map<String, Object>>) data.get("channels")) {
            Map<String, Object> out = new LinkedHashMap<>(c);
            out.remove("mine");
            out.remove("category");
            out.remove("books");
            out.put("url", StubServer.absolute(c.get("url")));
            if (Boolean.TRUE.equals(c.get("mine"))) {
                out.put("sortIndex", mine.size());
                mine.add(out);
            } else {
                out.put("sortIndex", more.size());
                more.add(out);
            }
            if (req.param("categories").equals(String.valueOf(c.get("category")))) {
                preference = String.valueOf(c.get("id"));
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("myChannel", mine);
        body.put("moreChannel", more);
        body.put("preferenceKey", preference);
        body.put("timestamp", System.currentTimeMillis() / 1000);
        return Reply.ok(body);
    }

    /** key: the channel's id. Its page: the channel's name, then a link per stored book; 404 for no such channel. */
    @SuppressWarnings("unchecked")
    static Reply page(Request req) throws IOException {
        for (Map<String, Object> c : (List<Map<String, Object>>) StubServer.store().readJson("channels.json").get("channels")) {
            if (req.param("key").equals(c.get("id"))) {
                StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                        .append(c.get("name")).append("</title></head><body><h1>").append(c.get("name")).append("</h1><ul>");
                for (Object id : (List<Object>) c.getOrDefault("books", new ArrayList<>())) {
                    Map<String, Object> b = StubServer.store().book(((Number) id).longValue());
                    html.append("<li><a href=\"").append(StubServer.absolute("/zybook3/u/p/gotoRead.php?bookId=" + b.get("id")))
                            .append("\">").append(b.get("name")).append("</a> ").append(b.get("author")).append("</li>");
                }
                return Reply.html(html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return Reply.notFound();
    }
}
