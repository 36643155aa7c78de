package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the editor's emoticon
 * packs of stubs/data/emot.json. URL_EDITOR_EMOT (/zyapi/editor/emot, EmotPackManager) answers
 * body{list:[packs updated after ts]}, each with a pack_url on this server; that address
 * (/zyapi/editor/emot/pack?id=) answers the pack's zip: the icon as "pack_ID" and each sticker
 * image as "STICKER_ID" (the names ZyEditorHelper gives them), each file holding its stored name.
 */
final class EmotApi {

    private EmotApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/editor/emot", EmotApi::list);
        routes.put("/zyapi/editor/emot/pack", EmotApi::pack);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> packs() throws IOException {
        return (List<Map<String, Object>>) StubServer.store().readJson("emot.json").get("packs");
    }

    private static long number(Object v) {
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    static Reply list(Request req) throws IOException {
        long ts;
        try {
            ts = Long.parseLong(req.param("ts"));
        } catch (NumberFormatException e) {
            ts = 0;
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : packs()) {
            if (number(p.get("updated_time")) > ts) {
                Map<String, Object> out = new LinkedHashMap<>(p);
                out.put("pack_url", StubServer.absolute("/zyapi/editor/emot/pack?id=" + number(p.get("id"))));
                list.add(out);
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("list", list);
        return Reply.ok(body);
    }

    @SuppressWarnings("unchecked")
    static Reply pack(Request req) throws IOException {
        for (Map<String, Object> p : packs()) {
            if (String.valueOf(number(p.get("id"))).equals(req.param("id"))) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bos)) {
                    put(zip, "pack_" + number(p.get("id")), String.valueOf(p.get("icon")));
                    for (Map<String, Object> s : (List<Map<String, Object>>) p.get("sticker_info")) {
                        put(zip, String.valueOf(number(s.get("id"))), String.valueOf(s.get("sticker_url")));
                    }
                }
                return new Reply(200, "application/zip", bos.toByteArray());
            }
        }
        return Reply.notFound();
    }

    private static void put(ZipOutputStream zip, String name, String content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
