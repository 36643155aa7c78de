package stubserver;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): a stored book's detail as
 * the delivered-book dialog asks for it (app.bookdialog.BookDetailLoader, URL_BOOK_DETAIL_URL):
 * its name, author, description, cover, and its first chapter's title and the address of its text
 * (the chapter route of BookApi).
 */
final class BookDeliveryApi {

    private BookDeliveryApi() {
    }

    /** bid: body {bookInfo:{bookId, bookName, author, desc, picUrl}, chaperInfo:{firstChapter:{firstTitle, firstUrl}}}. */
    static Reply detail(Request req) throws IOException {
        long bid;
        try {
            bid = Long.parseLong(req.firstParam("bid").trim());
        } catch (RuntimeException e) {
            return Reply.fail(BookApi.ERR_PARAM, "参数错误");
        }
        Map<String, Object> book = StubServer.store().book(bid);
        List<String[]> chapters = StubServer.store().chapters(bid);
        if (book == null || chapters == null || chapters.isEmpty()) {
            return Reply.fail(BookApi.ERR_BOOK, "书籍不存在");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("bookId", String.valueOf(bid));
        info.put("bookName", book.get("name"));
        info.put("author", book.get("author"));
        info.put("desc", book.get("description"));
        info.put("picUrl", StubServer.absolute(book.get("cover")));
        Map<String, Object> first = new LinkedHashMap<>();
        first.put("firstTitle", chapters.get(0)[0]);
        first.put("firstUrl", StubServer.absolute("/zybk/api/book/chapter?bid=" + bid + "&cid=1"));
        Map<String, Object> chapterInfo = new LinkedHashMap<>();
        chapterInfo.put("firstChapter", first);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("bookInfo", info);
        body.put("chaperInfo", chapterInfo);
        return Reply.ok(body);
    }
}
