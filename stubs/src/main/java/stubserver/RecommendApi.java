package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the books recommended to
 * a new user (URL.URL_NEW_USER, /zyapi/user/new/books?usr=..., for NewUserRequest and the
 * "大家都在看" page): the books of stubs/data/books.json, best-scored first. The body is a JSON text
 * (the app parses it on its own): {books:[{name,cover,rating,desc,tag,word_count,url,
 * reading_count}], is_show}. A request without usr fails (code 1).
 */
final class RecommendApi {

    private RecommendApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/user/new/books", RecommendApi::newUserBooks);
    }

    @SuppressWarnings("unchecked")
    static Reply newUserBooks(Request req) throws IOException {
        if (req.param("usr").isEmpty()) {
            return Reply.fail(1, "usr missing");
        }
        Map<String, Object> data = StubServer.store().readJson("books.json");
        List<Map<String, Object>> books = new ArrayList<>((List<Map<String, Object>>) data.get("books"));
        books.sort((a, b) -> Double.compare(score(b), score(a)));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> book : books) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", book.get("name"));
            item.put("cover", StubServer.absolute(book.get("cover")));
            item.put("rating", String.valueOf(book.get("score")));
            item.put("desc", book.get("description"));
            item.put("tag", book.get("tags"));
            item.put("url", StubServer.absolute("/book?bookId=" + book.get("id")));
            out.add(item);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("books", out);
        body.put("is_show", !out.isEmpty());
        return Reply.ok(Json.write(body));
    }

    private static double score(Map<String, Object> book) {
        try {
            return Double.parseDouble(String.valueOf(book.get("score")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
