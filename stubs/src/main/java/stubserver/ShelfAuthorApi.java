package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the authors of the
 * shelf's books that the app doesn't know yet (AuthorSyncManager), the books' extra information
 * (APP.getBooksExtraInfo), and a book's audio edition (PluginRely.fetchSameAudioInfo), from the
 * stored books.
 */
final class ShelfAuthorApi {

    private ShelfAuthorApi() {
    }

    /** bids=1,2,3: body {id: author} for each stored book among them; unknown ids are left out. */
    static Reply authors(Request req) {
        return eachBook(req, book -> book.get("author"));
    }

    /**
     * bids=1,2,3: body {id: {finished, cover}} for each stored book among them
     * (APP.getBooksExtraInfo); a book is finished when books.json marks it so.
     */
    static Reply extraInfo(Request req) {
        return eachBook(req, book -> {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("finished", Boolean.TRUE.equals(book.get("finished")));
            info.put("cover", book.get("cover"));
            return info;
        });
    }

    private static Reply eachBook(Request req, Function<Map<String, Object>, Object> value) {
        String bids = req.param("bids");
        if (bids.isEmpty()) {
            return Reply.fail(BookApi.ERR_PARAM, "缺少书籍id");
        }
        Map<String, Object> body = new LinkedHashMap<>();
        for (String bid : bids.split(",")) {
            long id;
            try {
                id = Long.parseLong(bid.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            Map<String, Object> book = StubServer.store().book(id);
            Object v = book == null ? null : value.apply(book);
            if (v != null) {
                body.put(String.valueOf(id), v);
            }
        }
        return Reply.ok(body);
    }

    /** bid: body {audioBookId} when the stored book names its audio edition, else {}. */
    static Reply sameAudio(Request req) {
        long id;
        try {
            id = Long.parseLong(req.param("bid").trim());
        } catch (NumberFormatException e) {
            return Reply.fail(BookApi.ERR_PARAM, "缺少书籍id");
        }
        Map<String, Object> book = StubServer.store().book(id);
        if (book == null) {
            return Reply.fail(BookApi.ERR_BOOK, "书籍不存在");
        }
        Map<String, Object> body = new LinkedHashMap<>();
        if (book.get("audioBookId") != null) {
            body.put("audioBookId", book.get("audioBookId"));
        }
        return Reply.ok(body);
    }
}
