package stubserver;

import java.io.IOException;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the stored books' covers
 * (URL_COVER_DOWNLOAD, /zyapi/book/cover?bookId=, as BookshelfManager.getCoverUrl builds it), and
 * the cover paths that books.json names ("cover", e.g. /cover/11001.jpg): the image file at that
 * path under stubs/data, a plain solid-colour placeholder per book.
 */
final class CoverApi {

    private CoverApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/book/cover", CoverApi::cover);
        for (Map<String, Object> book : StubServer.store().books) {
            routes.put(String.valueOf(book.get("cover")), req -> image(book));
        }
    }

    /** bookId: the cover of that stored book; 404 for an unknown book. */
    static Reply cover(Request req) throws IOException {
        Map<String, Object> book = StubServer.store().book(req.intParam("bookId", 0));
        return book == null ? Reply.notFound() : image(book);
    }

    private static Reply image(Map<String, Object> book) throws IOException {
        byte[] file = StubServer.store().readFile(String.valueOf(book.get("cover")).substring(1));
        return file == null ? Reply.notFound() : new Reply(200, "image/jpeg", file);
    }
}
