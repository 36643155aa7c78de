package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): what
 * RecBookDialogManager asks before it recommends a book in a dialog.
 * - /zyapi/read/recommend/books (URL_RECOMMEND_BOOKS; RecommendBookFetcher): position, usr.
 *   Body {books:[{id, bookName, author, picUrl, desc, url, bookRating}]}: the catalogue books
 *   (data/books.json) not on usr's cloud shelf, best-scored first. No position: code 1.
 * - /zyapi/read/time/day (URL_READ_TIME_DAY_INFO): usr, date (yyyy-MM-dd), actions=reading.
 *   Body {total_time}: the minutes usr read that day, from the reading times the app reported
 *   (see {@link #minutesRead}). No usr or date: code 1.
 */
final class RecBookApi {

    private RecBookApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/read/recommend/books", RecBookApi::recommendBooks);
        routes.put("/zyapi/read/time/day", RecBookApi::readTimeOfDay);
    }

    static Reply recommendBooks(Request req) {
        if (req.param("position").isEmpty()) {
            return Reply.fail(1, "position missing");
        }
        Map<String, Map<String, Object>> shelf = StubServer.store().shelves.get(req.param("usr"));
        List<Map<String, Object>> books = new ArrayList<>(StubServer.store().books);
        books.sort((a, b) -> Double.compare(score(b), score(a)));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : books) {
            if (shelf != null && shelf.containsKey(String.valueOf(b.get("id")))) {
                continue;
            }
            Map<String, Object> book = new LinkedHashMap<>();
            book.put("id", b.get("id"));
            book.put("bookName", b.get("name"));
            book.put("author", b.get("author"));
            book.put("picUrl", StubServer.absolute(b.get("cover")));
            book.put("desc", b.get("description"));
            book.put("url", StubServer.absolute("/book?bookId=" + b.get("id")));
            book.put("bookRating", String.valueOf(b.get("score")));
            out.add(book);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("books", out);
        return Reply.ok(body);
    }

    @SuppressWarnings("unchecked")
    static Reply readTimeOfDay(Request req) {
        String usr = req.param("usr");
        String date = req.param("date");
        if (usr.isEmpty() || date.isEmpty()) {
            return Reply.fail(1, "usr or date missing");
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("total_time", minutesRead(usr, date));
        return Reply.ok(body);
    }

    /**
     * The minutes usr read on date (yyyy-MM-dd): the reading times (params readtime, in ms, type
     * "read") of the "dj.read.time" events that the app sent for usr that day (ReadDuration,
     * kept by BehaviorApi), summed.
     */
    @SuppressWarnings("unchecked")
    static int minutesRead(String usr, String date) {
        long ms = 0;
        for (Map<String, Object> event : BehaviorApi.received(usr)) {
            Map<String, Object> params = (Map<String, Object>) event.get("params");
            if ("dj.read.time".equals(event.get("topic")) && String.valueOf(event.get("time")).startsWith(date)
                    && params != null && "read".equals(params.get("type"))) {
                ms += Long.parseLong(String.valueOf(params.getOrDefault("readtime", "0")));
            }
        }
        return (int) (ms / 60000);
    }

    private static double score(Map<String, Object> book) {
        try {
            return Double.parseDouble(String.valueOf(book.get("score")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
