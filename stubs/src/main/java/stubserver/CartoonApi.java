package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the cartoons of
 * stubs/data/cartoons.json for the cartoon reader. A book's chapter ("paint") list
 * (URL_CARTOON_PAINT_LIST), a chapter's head with its pages and archive address
 * (URL_CARTOON_PAINT_HEAD), the archive (a zip of the page images "1.png"...), a page image, the
 * DRM token of a chapter (URL_DRM_TOKEN_CARTOON_DOWNLOAD), a paid chapter's sale info
 * (URL_CARTOON_SALE_INFO), a page's bullet comments (URL_CARTOON_DANMU) and the book's chapter
 * gift box (URL_CHAP_GIFT). Page images are drawn here when asked for (a plain colour per chapter
 * and page, 60x80 px). A paid chapter (feeType 1 or 2) is served only to a user who holds it;
 * nothing here sells one (as the pay stand-ins, it answers unpaid): grant() gives one, for tests.
 */
public final class CartoonApi {

    static final int ERR_NO_BOOK = 40400;
    static final int ERR_NOT_BOUGHT = 40201;
    static final int ERR_USER = 40060;

    /** Per started server (its Store): usr -> "bookId_chapterId" of the paid chapters held. */
    private static final Map<Store, Map<String, Set<String>>> HELD =
            Collections.synchronizedMap(new WeakHashMap<Store, Map<String, Set<String>>>());

    private CartoonApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/cartoon/paints", CartoonApi::paints);
        routes.put("/zyapi/cartoon/head", CartoonApi::head);
        routes.put("/zyapi/cartoon/paint", CartoonApi::archive);
        routes.put("/zyapi/cartoon/page", CartoonApi::page);
        routes.put("/zyapi/cartoon/sale", CartoonApi::sale);
        routes.put("/zyapi/cartoon/danmu", CartoonApi::danmu);
        routes.put("/zyapi/drm/cartoon/token", CartoonApi::token);
        routes.put("/zyapi/chapter/gift", CartoonApi::gift);
    }

    /** Gives user usr paid chapter chapterId of book bookId on the running server (tests only). */
    public static void grant(String usr, int bookId, int chapterId) {
        held(usr).add(bookId + "_" + chapterId);
    }

    private static Set<String> held(String usr) {
        return HELD.computeIfAbsent(StubServer.store(), k -> new ConcurrentHashMap<>())
                .computeIfAbsent(usr, k -> ConcurrentHashMap.newKeySet());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cartoon(int bookId) throws IOException {
        for (Map<String, Object> c : (List<Map<String, Object>>) StubServer.store().readJson("cartoons.json").get("cartoons")) {
            if (number(c.get("id")) == bookId) {
                return c;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> paint(Map<String, Object> cartoon, int paintId) {
        for (Map<String, Object> p : (List<Map<String, Object>>) cartoon.get("paints")) {
            if (number(p.get("id")) == paintId) {
                return p;
            }
        }
        return null;
    }

    private static long number(Object v) {
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    private static boolean paid(Map<String, Object> paint) {
        long fee = number(paint.get("feeType"));
        return fee == 1 || fee == 2;
    }

    /** Whether usr may read the chapter: a free one, or a paid one that usr holds (a known user). */
    private static boolean readable(String usr, int bookId, Map<String, Object> paint) {
        if (!paid(paint)) {
            return true;
        }
        return StubServer.store().users.containsKey(usr) && held(usr).contains(bookId + "_" + number(paint.get("id")));
    }

    @SuppressWarnings("unchecked")
    static Reply paints(Request req) throws IOException {
        Map<String, Object> c = cartoon(req.intParam("bookId", 0));
        if (c == null) {
            return Reply.fail(ERR_NO_BOOK, "书籍不存在");
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : (List<Map<String, Object>>) c.get("paints")) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("id", p.get("id"));
            out.put("name", p.get("name"));
            out.put("feeType", p.get("feeType"));
            out.put("price", p.get("price"));
            list.add(out);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("name", c.get("name"));
        body.put("author", c.get("author"));
        body.put("status", c.get("status"));
        body.put("paints", list);
        return Reply.ok(body);
    }

    static Reply head(Request req) throws IOException {
        int bookId = req.intParam("bookId", 0);
        int paintId = req.intParam("paintId", 0);
        Map<String, Object> c = cartoon(bookId);
        Map<String, Object> p = c == null ? null : paint(c, paintId);
        if (p == null) {
            return Reply.fail(ERR_NO_BOOK, "章节不存在");
        }
        String usr = req.param("usr");
        if (!readable(usr, bookId, p)) {
            return Reply.fail(ERR_NOT_BOUGHT, "本话需购买后阅读");
        }
        String query = "bookId=" + bookId + "&paintId=" + paintId + "&usr=" + usr;
        List<Object> pages = new ArrayList<>();
        for (int i = 1; i <= number(p.get("pages")); i++) {
            pages.add(Map.of("url", StubServer.absolute("/zyapi/cartoon/page?" + query + "&page=" + i)));
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("bookId", String.valueOf(bookId));
        body.put("bookName", c.get("name"));
        body.put("paintId", paintId);
        body.put("paintName", p.get("name"));
        body.put("feeType", p.get("feeType"));
        body.put("epubUrl", StubServer.absolute("/zyapi/cartoon/paint?" + query));
        body.put("pages", pages);
        return Reply.ok(body);
    }

    /** The page image, or the whole chapter's archive, of a chapter that usr may read; else 404. */
    private static Map<String, Object> readablePaint(Request req) throws IOException {
        int bookId = req.intParam("bookId", 0);
        Map<String, Object> c = cartoon(bookId);
        Map<String, Object> p = c == null ? null : paint(c, req.intParam("paintId", 0));
        return p != null && readable(req.param("usr"), bookId, p) ? p : null;
    }

    static Reply archive(Request req) throws IOException {
        Map<String, Object> p = readablePaint(req);
        if (p == null) {
            return Reply.notFound();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            for (int i = 1; i <= number(p.get("pages")); i++) {
                zip.putNextEntry(new ZipEntry(i + ".png"));
                zip.write(png((int) number(p.get("id")), i));
                zip.closeEntry();
            }
        }
        return new Reply(200, "application/zip", bos.toByteArray());
    }

    static Reply page(Request req) throws IOException {
        Map<String, Object> p = readablePaint(req);
        int page = req.intParam("page", 0);
        if (p == null || page < 1 || page > number(p.get("pages"))) {
            return Reply.notFound();
        }
        return new Reply(200, "image/png", png((int) number(p.get("id")), page));
    }

    /** A 60x80 page of one colour, made from the chapter and page numbers. */
    static byte[] png(int paintId, int page) throws IOException {
        BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        int rgb = ((paintId * 70) % 256) << 16 | ((page * 60) % 256) << 8 | 0x80;
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 60; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * bookId, chapterId, usrName: a readable chapter gets a token (base64 of a random per-request
     * key bound to book, chapter and user) with type 0; any other is refused: code ERR_NOT_BOUGHT,
     * status 1, msg.
     */
    static Reply token(Request req) throws IOException {
        int bookId = req.intParam("bookId", 0);
        Map<String, Object> c = cartoon(bookId);
        Map<String, Object> p = c == null ? null : paint(c, req.intParam("chapterId", 0));
        if (p == null) {
            return Reply.fail(ERR_NO_BOOK, "章节不存在");
        }
        String usr = req.firstParam("usrName", "usr");
        if (!readable(usr, bookId, p)) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("code", ERR_NOT_BOUGHT);
            out.put("status", 1);
            out.put("msg", "本话需购买后阅读");
            return Reply.json(out);
        }
        String key = bookId + ":" + number(p.get("id")) + ":" + usr + ":" + Store.randomHex(8);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 0);
        out.put("msg", "ok");
        out.put("type", 0);
        out.put("vipCode", "");
        out.put("body", Map.of("token", Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8))));
        return Reply.json(out);
    }

    /** bookId, chapterId: the paid chapter's title, price and how it is sold (10: with the whole book). */
    static Reply sale(Request req) throws IOException {
        Map<String, Object> c = cartoon(req.intParam("bookId", 0));
        Map<String, Object> p = c == null ? null : paint(c, req.intParam("chapterId", 0));
        if (p == null || !paid(p)) {
            return Reply.fail(ERR_NO_BOOK, "无需购买");
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("title", p.get("name"));
        body.put("price", p.get("price"));
        body.put("type", number(p.get("feeType")) == 2 ? 10 : 1);
        return Reply.ok(body);
    }

    /** bookId, chapterId, page (1-based): the comments on that page. */
    @SuppressWarnings("unchecked")
    static Reply danmu(Request req) throws IOException {
        int bookId = req.intParam("bookId", 0);
        Map<String, Object> c = cartoon(bookId);
        if (c == null) {
            return Reply.fail(ERR_NO_BOOK, "书籍不存在");
        }
        int chapterId = req.intParam("chapterId", 0);
        int page = req.intParam("page", 0);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> d : (List<Map<String, Object>>) c.get("danmu")) {
            if (number(d.get("chapterId")) == chapterId && number(d.get("bookPage")) == page) {
                Map<String, Object> out = new LinkedHashMap<>(d);
                out.put("bookId", String.valueOf(bookId));
                out.put("chapterId", String.valueOf(chapterId));
                out.put("bookPage", String.valueOf(page));
                list.add(out);
            }
        }
        return Reply.ok(list);
    }

    /** bookId: the book's chapter gift box ({giftBox:{giftSwitch}}; 0 for a book with none). */
    static Reply gift(Request req) throws IOException {
        Map<String, Object> c = cartoon(req.intParam("bookId", 0));
        if (c == null) {
            return Reply.fail(ERR_NO_BOOK, "书籍不存在");
        }
        return Reply.ok(Map.of("giftBox", Map.of("giftSwitch", number(c.get("giftSwitch")))));
    }
}
