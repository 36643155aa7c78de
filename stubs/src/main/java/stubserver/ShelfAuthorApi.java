package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the authors of the
 * shelf's books that the app doesn't know yet (AuthorSyncManager), from the stored books.
 */
final class ShelfAuthorApi {

    private ShelfAuthorApi() {
    }

    /** bids=1,2,3: body {id: author} for each stored book among them; unknown ids are left out. */
    static Reply authors(Request req) {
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
            if (book != null && book.get("author") != null) {
                body.put(String.valueOf(id), book.get("author"));
            }
        }
        return Reply.ok(body);
    }
}
