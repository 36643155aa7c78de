package stubserver;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the replacement for the app's backend server (see StubServer): what the reading page
 * loads besides the text. The one-cent VIP offer's pop-up and floats (OneCentPopFetcher,
 * OneCentFloatFetcher) from stubs/data/onecent.json; the page's common data of a book
 * (ReadPageCommonFetcher) from the stored book; the account check before a topic is published
 * (AccountHelper.publishNote); chapter comments written (ChapterCommentDialog) and their counts per
 * chapter (chaptercomment.ChapterCommentManager), kept while the server runs.
 */
final class ReadPageApi {

    static final int ERR_PARAM = 10001;
    static final int ERR_NO_BOOK = 10004;
    /** AccountHelper$AuthCallback: 50000 asks for sign-in, 50001 for a bound phone. */
    static final int ERR_LOGIN = 50000;
    static final int ERR_BIND_PHONE = 50001;

    /** Per running server: each book's comments, as bookId -> chapterId -> topics. */
    private static final Map<Store, Map<String, Map<Integer, List<Map<String, Object>>>>> COMMENTS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private ReadPageApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/vip/onecent/pop", ReadPageApi::oneCentPop);          // OneCentPopFetcher.API_URL
        routes.put("/zyapi/vip/onecent/float", ReadPageApi::oneCentFloat);      // OneCentFloatFetcher.API_URL
        routes.put("/zyapi/book/read/common", ReadPageApi::readCommon);         // ReadPageCommonFetcher.API_URL
        routes.put("/zybk/api/book/read", ReadPageApi::bookRead);               // VipFetcher.API_URL
        routes.put("/zyuc/k12/auth", ReadPageApi::topicAuth);                   // URL_K12_ACCOUNT_AUTH
        routes.put("/zyapi/chapter/comment/add", ReadPageApi::commentAdd);      // URL_CHAP_COMMENT_ADD
        routes.put("/zyapi/chapter/comment/num", ReadPageApi::commentNum);      // URL_CHAP_COMMENT_NUM
    }

    private static Map<String, Object> oneCent() {
        try {
            return StubServer.store().readJson("onecent.json");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, Object> book(Request req, String... names) {
        try {
            return StubServer.store().book(Long.parseLong(req.firstParam(names).trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * ?bid=: the pop-up of the one-cent offer for a stored book: body {img, url}, the url naming the
     * book (bid). An unknown book has none.
     */
    @SuppressWarnings("unchecked")
    static Reply oneCentPop(Request req) {
        Map<String, Object> b = book(req, "bid");
        if (b == null) {
            return Reply.fail(ERR_NO_BOOK, "书籍不存在");
        }
        Map<String, Object> pop = (Map<String, Object>) oneCent().get("pop");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("img", StubServer.absolute(pop.get("img")));
        body.put("url", StubServer.absolute(pop.get("url")) + "?bid=" + b.get("id"));
        return Reply.ok(body);
    }

    /** The floats of the one-cent offer: body [{ad, image, url, subInstructions}]. */
    @SuppressWarnings("unchecked")
    static Reply oneCentFloat(Request req) {
        List<Object> out = new ArrayList<>();
        for (Object o : (List<Object>) oneCent().get("floats")) {
            Map<String, Object> f = new LinkedHashMap<>((Map<String, Object>) o);
            f.put("image", StubServer.absolute(f.get("image")));
            f.put("url", StubServer.absolute(f.get("url")));
            out.add(f);
        }
        return Reply.ok(out);
    }

    /** ?bid=: the stored book as the reading page shows it: body {bookId, name, author, chapterCount}. */
    static Reply readCommon(Request req) throws IOException {
        Map<String, Object> b = book(req, "bid");
        if (b == null) {
            return Reply.fail(ERR_NO_BOOK, "书籍不存在");
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("bookId", b.get("id"));
        body.put("name", b.get("name"));
        body.put("author", b.get("author"));
        body.put("chapterCount", StubServer.store().chapters(((Number) b.get("id")).longValue()).size());
        return Reply.ok(body);
    }

    /**
     * VipFetcher.API_URL?bid=&chapterId=&usr=: a stored book's membership offer, at the top level as
     * VipFetcher reads it: {code 0, vBuy (1: a member book, books.json "vip", whose membership is
     * offered here), isVipBook, isVipUser (the stored account's "vip")}. Nothing is sold here.
     */
    static Reply bookRead(Request req) {
        Map<String, Object> b = book(req, "bid");
        if (b == null) {
            return Reply.fail(ERR_NO_BOOK, "书籍不存在");
        }
        boolean vipBook = Boolean.TRUE.equals(b.get("vip"));
        Map<String, Object> a = StubServer.store().users.get(req.param("usr"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("vBuy", vipBook ? 1 : 0);
        m.put("isVipBook", vipBook);
        m.put("isVipUser", a != null && Boolean.TRUE.equals(a.get("vip")));
        return Reply.json(m);
    }

    /**
     * URL_K12_ACCOUNT_AUTH&type=topic (form: content, topicType, usr, timestamp, sign): may this
     * user publish? The sign covers usr and timestamp. A stored account with a phone may (code 0);
     * one without a phone is asked to bind one (50001); anyone else to sign in (50000).
     */
    static Reply topicAuth(Request req) {
        if (!Sign.over(req, "usr", "timestamp")) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        Map<String, Object> a = StubServer.store().users.get(req.param("usr"));
        if (a == null) {
            return Reply.fail(ERR_LOGIN, "请先登录");
        }
        if (String.valueOf(a.getOrDefault("phone", "")).isEmpty()) {
            return Reply.fail(ERR_BIND_PHONE, "请先绑定手机号");
        }
        return Reply.ok(null);
    }

    private static Map<Integer, List<Map<String, Object>>> comments(Object bookId) {
        return COMMENTS.computeIfAbsent(StubServer.store(), k -> Collections.synchronizedMap(new LinkedHashMap<>()))
                .computeIfAbsent(String.valueOf(bookId), k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /**
     * URL_CHAP_COMMENT_ADD?bid=&usr=&timestamp=&sign=&chapterId=&content=[&taskId=]: a stored
     * user's comment on a chapter (from 1) of a stored book. The sign covers bid, usr and timestamp.
     * Body {topicInfo: {chapterId, topicId, circleId, content, createTime, url, likeNum, liked,
     * userInfo: {name, nick, avatar, isVip}}}.
     */
    static Reply commentAdd(Request req) throws IOException {
        if (!Sign.over(req, "bid", "usr", "timestamp")) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        Map<String, Object> a = StubServer.store().users.get(req.param("usr"));
        if (a == null) {
            return Reply.fail(ERR_LOGIN, "请先登录");
        }
        Map<String, Object> b = book(req, "bid");
        if (b == null) {
            return Reply.fail(ERR_NO_BOOK, "书籍不存在");
        }
        int chapterId = req.intParam("chapterId", 0);
        int chapters = StubServer.store().chapters(((Number) b.get("id")).longValue()).size();
        String content = req.param("content").trim();
        if (chapterId < 1 || chapterId > chapters || content.isEmpty()) {
            return Reply.fail(ERR_PARAM, "参数错误");
        }
        Map<Integer, List<Map<String, Object>>> book = comments(b.get("id"));
        int topicId;
        Map<String, Object> topic = new LinkedHashMap<>();
        synchronized (book) {
            topicId = 1;
            for (List<Map<String, Object>> l : book.values()) {
                topicId += l.size();
            }
            topic.put("chapterId", chapterId);
            topic.put("topicId", topicId);
            topic.put("circleId", "book_" + b.get("id"));
            topic.put("content", content);
            topic.put("createTime", Instant.now().toString());
            topic.put("url", StubServer.absolute("/topic/" + b.get("id") + "/" + topicId + ".html"));
            topic.put("likeNum", 0);
            topic.put("liked", false);
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("name", a.get("userName"));
            user.put("nick", a.get("nick"));
            user.put("avatar", a.get("avatar"));
            user.put("isVip", false);
            topic.put("userInfo", user);
            book.computeIfAbsent(chapterId, k -> new ArrayList<>()).add(topic);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("topicInfo", topic);
        return Reply.ok(body);
    }

    /**
     * URL_CHAP_COMMENT_NUM?bid=&chapterIds=1,2,3&usr=&timestamp=&sign=: each chapter's comment
     * count. The sign covers bid, chapterIds, usr and timestamp. Body {chapters: {"id": {total}}}.
     */
    static Reply commentNum(Request req) {
        if (!Sign.over(req, "bid", "chapterIds", "usr", "timestamp")) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        Map<String, Object> b = book(req, "bid");
        if (b == null || req.param("chapterIds").isEmpty()) {
            return Reply.fail(ERR_PARAM, "参数错误");
        }
        Map<Integer, List<Map<String, Object>>> book = comments(b.get("id"));
        Map<String, Object> chapters = new LinkedHashMap<>();
        for (String id : req.param("chapterIds").split(",")) {
            int chapterId;
            try {
                chapterId = Integer.parseInt(id.trim());
            } catch (NumberFormatException e) {
                return Reply.fail(ERR_PARAM, "参数错误");
            }
            List<Map<String, Object>> l = book.get(chapterId);
            Map<String, Object> count = new LinkedHashMap<>();
            count.put("total", l == null ? 0 : l.size());
            chapters.put(String.valueOf(chapterId), count);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("chapters", chapters);
        return Reply.ok(body);
    }
}
