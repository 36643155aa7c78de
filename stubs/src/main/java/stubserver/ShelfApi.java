package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the shelf's book
 * recommendations, picked from the book catalogue (data/books.json) so that they leave out the
 * books the user already has.
 */
final class ShelfApi {

    private ShelfApi() {
    }

    /** Ids of the books on usr's cloud shelf (none for an unknown user). */
    private static Set<String> cloudShelf(String usr) {
        Set<String> ids = new HashSet<>();
        Map<String, Map<String, Object>> shelf = StubServer.store().shelves.get(usr);
        if (shelf != null) {
            synchronized (shelf) {
                ids.addAll(shelf.keySet());
            }
        }
        return ids;
    }

    private static Map<String, Object> recBook(Map<String, Object> b) {
        Map<String, Object> book = new LinkedHashMap<>();
        book.put("id", b.get("id"));
        book.put("name", b.get("name"));
        book.put("bookName", b.get("name"));
        book.put("author", b.get("author"));
        book.put("pic", StubServer.absolute(b.get("cover")));
        book.put("desc", b.get("description"));
        book.put("category", b.get("category"));
        return book;
    }

    /**
     * /zyapi/book/coldstart/recommend (URL_COLD_START_REC_BOOK; ColdReadManager): position, usr.
     * Body {books:[{id, bookName, ...}]}: the first catalogue book not on usr's cloud shelf; empty
     * when there is none.
     */
    static Reply coldStart(Request req) {
        Set<String> owned = cloudShelf(req.param("usr"));
        List<Object> books = new ArrayList<>();
        for (Map<String, Object> b : StubServer.store().books) {
            if (!owned.contains(String.valueOf(b.get("id")))) {
                books.add(recBook(b));
                break;
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("books", books);
        return Reply.ok(body);
    }

    /**
     * /zyapi/bookshelf/free/recommend (URL_FREE_SHELF_REC_BOOK; ShelfRecFetcher): usr, size, and
     * selfBooks (ids on the local shelf, comma-separated). Body {list:[book]}: up to size
     * catalogue books that are neither in selfBooks nor on usr's cloud shelf.
     */
    static Reply shelfRecommend(Request req) {
        Set<String> owned = cloudShelf(req.param("usr"));
        for (String id : req.param("selfBooks").split(",")) {
            if (!id.trim().isEmpty()) {
                owned.add(id.trim());
            }
        }
        int size = req.intParam("size", 10);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> b : StubServer.store().books) {
            if (list.size() >= size) {
                break;
            }
            if (!owned.contains(String.valueOf(b.get("id")))) {
                list.add(recBook(b));
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("list", list);
        return Reply.ok(body);
    }
}
