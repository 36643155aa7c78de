package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * The backend replacement's shelf recommendations (ShelfApi): books already on the shelf are left
 * out, and the size asked for is kept.
 */
public class ShelfApiTest {

    private static JSONObject get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(StubServer.start() + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void shelfRecommendationsLeaveOutTheBooksOnTheShelf() throws Exception {
        JSONObject all = get("/zyapi/bookshelf/free/recommend?size=10");
        JSONArray books = all.getJSONObject("body").getJSONArray("list");
        assertTrue(books.length() > 1);
        int first = books.getJSONObject(0).getInt("id");

        JSONObject rest = get("/zyapi/bookshelf/free/recommend?size=1&selfBooks=" + first + ",");
        JSONArray list = rest.getJSONObject("body").getJSONArray("list");
        assertEquals(1, list.length());
        assertFalse(list.getJSONObject(0).getInt("id") == first);
    }

    @Test
    public void coldStartRecommendsOneBook() throws Exception {
        JSONObject reply = get("/zyapi/book/coldstart/recommend?position=power_up_read");
        assertEquals(0, reply.getInt("code"));
        JSONArray books = reply.getJSONObject("body").getJSONArray("books");
        assertEquals(1, books.length());
        assertTrue(books.getJSONObject(0).getString("bookName").length() > 0);
    }
}
