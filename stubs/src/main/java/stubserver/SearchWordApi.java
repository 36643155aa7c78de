package stubserver;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the word the book
 * library's search box shows (URL.URL_SEARCH_HOT_WORD, /zybk/api/search/hotword, for
 * BookLibraryPresenter): body{word: the name of the best-scored book in stubs/data/books.json}.
 */
final class SearchWordApi {

    private SearchWordApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zybk/api/search/hotword", SearchWordApi::hotWord);
    }

    @SuppressWarnings("unchecked")
    static Reply hotWord(Request req) throws IOException {
        Map<String, Object> data = StubServer.store().readJson("books.json");
        String word = "";
        double best = -1;
        for (Map<String, Object> book : (List<Map<String, Object>>) data.get("books")) {
            double score;
            try {
                score = Double.parseDouble(String.valueOf(book.get("score")));
            } catch (NumberFormatException e) {
                score = 0;
            }
            if (score > best) {
                best = score;
                word = String.valueOf(book.get("name"));
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("word", word);
        return Reply.ok(body);
    }
}
