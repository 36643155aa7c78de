/*
 * Answers book requests from the in-memory Store. Chapter text and catalogs come from
 * Store.chapters, where cid is 1-based, and the book lists and search results are built from
 * Store.books and cut into pages by Store.page. The user book lists live in Store.booklists, and
 * every method here locks it before iterating or changing it, so an addition never interleaves
 * with a search or a listing.
 */
package stubserver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the stored books
 * (stubs/data/books.json, their text in stubs/data/books/*.txt), their chapters and catalogs, paged
 * book lists and search, and the users' book lists (stubs/data/booklists.json plus those made while
 * running).
 */
final class BookApi {

    static final int ERR_BOOK = 40030;
    static final int ERR_USER = 40031;
    static final int ERR_PARAM = 40032;

    private BookApi() {
    }

    /**
     * An absent or non-numeric value gives -1; used as a cid, it fails the range check in chapter.
     */
    private static long longParam(Request req, String... names) {
        try {
            return Long.parseLong(req.firstParam(names).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * bid, cid (1-based), usr: the chapter's title and text as plain text, from the stored book; a
     * fee chapter (OrderApi) only for a user who bought it (else HTTP 403).
     */
    static Reply chapter(Request req) throws IOException {
        List<String[]> chapters = StubServer.store().chapters(longParam(req, "bid", "bookId", "book_id"));
        long cid = longParam(req, "cid", "chapterId", "chapter_id");
        if (chapters == null || cid < 1 || cid > chapters.size()) {
            return Reply.notFound();
        }
        if (!OrderApi.mayRead(req.param("usr"), longParam(req, "bid", "bookId", "book_id"), cid)) {
            // A fee chapter the user has not bought (OrderApi): refused, as a failed download.
            return new Reply(403, "text/plain; charset=utf-8", "本章需购买".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // Because cid is 1-based, cid 1 reads element 0, and the range check above keeps the cast
        // and the index in bounds.
        String[] c = chapters.get((int) cid - 1);
        return Reply.text(c[0] + "\n\n" + c[1] + "\n");
    }

    /** bid: body {bookId, name, author, chapters:[{id, title, size}]}. */
    static Reply catalog(Request req) throws IOException {
        long bid = longParam(req, "bid", "bookId", "book_id");
        Map<String, Object> book = StubServer.store().book(bid);
        List<String[]> chapters = StubServer.store().chapters(bid);
        if (book == null || chapters == null) {
            return Reply.fail(ERR_BOOK, "书籍不存在");
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < chapters.size(); i++) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", i + 1);
            c.put("title", chapters.get(i)[0]);
            // The size is the length of the chapter text in UTF-16 chars, not in bytes.
            c.put("size", chapters.get(i)[1].length());
            list.add(c);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("bookId", bid);
        body.put("name", book.get("name"));
        body.put("author", book.get("author"));
        body.put("chapters", list);
        return Reply.ok(body);
    }

    /** A stored book as the lists show it (no file path), with its chapter count. */
    private static Map<String, Object> bookInfo(Map<String, Object> b) throws IOException {
        Map<String, Object> info = new LinkedHashMap<>(b);
        info.remove("file");
        info.put("cover", StubServer.absolute(b.get("cover")));
        List<String[]> chapters = StubServer.store().chapters(((Number) b.get("id")).longValue());
        info.put("chapterCount", chapters == null ? 0 : chapters.size());
        return info;
    }

    /** category (all when absent), currentPage, pageSize: body {page, datas:[book]}. */
    static Reply bookList(Request req) throws IOException {
        String category = req.param("category");
        List<Object> all = new ArrayList<>();
        for (Map<String, Object> b : StubServer.store().books) {
            if (category.isEmpty() || category.equals(b.get("category"))) {
                all.add(bookInfo(b));
            }
        }
        return Reply.ok(Store.page(all, req.intParam("currentPage", 1), req.intParam("pageSize", 10), "datas"));
    }

    private static boolean matches(Object field, String word) {
        return field != null && String.valueOf(field).toLowerCase().contains(word.toLowerCase());
    }

    /**
     * api.php?Act=searchMultiple: keyWord, type=book|bkList, currentPage, pageSize. Books whose name
     * or author holds the word, as body {book:{page, datas:[{data_type:0, data_info}]}}; book lists
     * whose name or description holds it, as body {bkList:{page, datas}}.
     */
    static Reply search(Request req) {
        String word = req.param("keyWord").trim();
        if (word.isEmpty()) {
            return Reply.fail(ERR_PARAM, "缺少关键词");
        }
        int cur = req.intParam("currentPage", 1);
        int size = req.intParam("pageSize", 10);
        Map<String, Object> body = new LinkedHashMap<>();
        if ("bkList".equals(req.param("type"))) {
            List<Object> found = new ArrayList<>();
            synchronized (StubServer.store().booklists) {
                for (Map<String, Object> bl : StubServer.store().booklists) {
                    if (matches(bl.get("name"), word) || matches(bl.get("description"), word)) {
                        found.add(booklistItem(bl, ""));
                    }
                }
            }
            body.put("bkList", Store.page(found, cur, size, "datas"));
        } else {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> b : StubServer.store().books) {
                if (matches(b.get("name"), word) || matches(b.get("author"), word)) {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("bookId", b.get("id"));
                    info.put("displayBookName", b.get("name"));
                    info.put("bookAuthor", b.get("author"));
                    info.put("picUrl", StubServer.absolute(b.get("cover")));
                    info.put("bookDescription", b.get("description"));
                    info.put("fileName", b.get("name") + ".ebk3");
                    info.put("tag", b.get("tags"));
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("data_type", 0);
                    d.put("data_info", info);
                    found.add(d);
                }
            }
            body.put("book", Store.page(found, cur, size, "datas"));
        }
        return Reply.ok(body);
    }

    /** api.php?Act=getSuggestionWithType: word. Body {suggestion:[{word, type}]}: 1 book, 2 author. */
    static Reply suggestion(Request req) {
        String word = req.param("word").trim();
        List<Object> list = new ArrayList<>();
        if (!word.isEmpty()) {
            for (Map<String, Object> b : StubServer.store().books) {
                for (Object[] f : new Object[][]{{b.get("name"), 1}, {b.get("author"), 2}}) {
                    // The cap is checked before each add, so there are at most 10 suggestions.
                    // Equal word and type pairs are dropped by the contains check, so two books by
                    // one author give one entry.
                    if (matches(f[0], word) && list.size() < 10) {
                        Map<String, Object> s = new LinkedHashMap<>();
                        s.put("word", f[0]);
                        s.put("type", f[1]);
                        if (!list.contains(s)) {
                            list.add(s);
                        }
                    }
                }
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("suggestion", list);
        return Reply.ok(body);
    }

    /** A book list as the client reads it; is_contain tells whether it holds bookId. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> booklistItem(Map<String, Object> bl, String bookId) {
        List<Object> books = (List<Object>) bl.get("books");
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", String.valueOf(bl.get("id")));
        item.put("name", bl.get("name"));
        item.put("description", bl.get("description"));
        item.put("type", String.valueOf(bl.get("type")));
        item.put("user_name", bl.get("user_name"));
        item.put("user_nick", bl.get("user_nick"));
        item.put("create_by", bl.get("user_nick"));
        item.put("create_time", bl.get("create_time"));
        item.put("update_time", bl.get("update_time"));
        item.put("count", books.size());
        item.put("tags", bl.get("tags"));
        item.put("like", bl.get("like"));
        item.put("fav_num", ((List<Object>) bl.get("fav_users")).size());
        item.put("comment_num", bl.get("comment_num"));
        item.put("cover", books.isEmpty() ? "" : coverOf(books.get(0)));
        boolean contains = false;
        for (Object b : books) {
            // The ids are compared as strings, so a stored numeric id 5 matches the bookId "5".
            contains |= String.valueOf(((Map<String, Object>) b).get("id")).equals(bookId);
        }
        item.put("is_contain", contains);
        return item;
    }

    @SuppressWarnings("unchecked")
    private static Object coverOf(Object listEntry) {
        try {
            Map<String, Object> b = StubServer.store().book(Long.parseLong(String.valueOf(((Map<String, Object>) listEntry).get("id"))));
            return b == null ? "" : StubServer.absolute(b.get("cover"));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** The books= parameter: [{id, desc}], only ids of stored books kept. */
    @SuppressWarnings("unchecked")
    private static List<Object> bookEntries(Request req) {
        List<Object> out = new ArrayList<>();
        String raw = req.param("books").trim();
        if (!raw.startsWith("[")) {
            return out;
        }
        for (Object o : (List<Object>) Json.parse(raw)) {
            Map<String, Object> e = (Map<String, Object>) o;
            try {
                if (StubServer.store().book(Long.parseLong(String.valueOf(e.get("id")))) != null) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("id", String.valueOf(e.get("id")));
                    entry.put("desc", e.get("desc") == null ? "" : e.get("desc"));
                    out.add(entry);
                }
            } catch (NumberFormatException ignored) {
                // not a book id
            }
        }
        return out;
    }

    /**
     * BookListApi.getAddBooklistUrl(), form user_name, type, name, description, need_filter, books,
     * timestamp, sign (over the whole form, RequestSigner.addHashSignature): makes a book list of
     * the user. Body {id, times}, times the number of lists the user now has.
     */
    static Reply addBooklist(Request req) {
        if (!Sign.form(req)) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        Store s = StubServer.store();
        Map<String, Object> user = s.users.get(req.param("user_name"));
        if (user == null) {
            return Reply.fail(ERR_USER, "用户不存在");
        }
        if (req.param("name").trim().isEmpty()) {
            return Reply.fail(ERR_PARAM, "书单名不能为空");
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Map<String, Object> bl = new LinkedHashMap<>();
        int id = s.nextBooklistId();
        bl.put("id", id);
        bl.put("name", req.param("name").trim());
        bl.put("description", req.param("description"));
        bl.put("type", req.param("type").isEmpty() ? "1" : req.param("type"));
        bl.put("user_name", user.get("userName"));
        bl.put("user_nick", user.get("nick"));
        bl.put("create_time", now);
        bl.put("update_time", now);
        bl.put("books", bookEntries(req));
        bl.put("tags", new ArrayList<>());
        bl.put("like", 0);
        bl.put("fav_users", new ArrayList<>());
        bl.put("comment_num", 0);
        // The count runs under the same lock right after the add, so times includes the new list.
        int times = 0;
        synchronized (s.booklists) {
            s.booklists.add(bl);
            for (Map<String, Object> b : s.booklists) {
                if (user.get("userName").equals(b.get("user_name"))) {
                    times++;
                }
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("id", id);
        body.put("times", times);
        return Reply.ok(body);
    }

    /** user_name, booklist_id, books: adds the books (once each) to the user's own list. Body {count}. */
    @SuppressWarnings("unchecked")
    static Reply addBooksToList(Request req) {
        if (!Sign.form(req)) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        Store s = StubServer.store();
        String user = req.param("user_name");
        synchronized (s.booklists) {
            for (Map<String, Object> bl : s.booklists) {
                if (!String.valueOf(bl.get("id")).equals(req.param("booklist_id"))) {
                    continue;
                }
                if (!user.equals(bl.get("user_name"))) {
                    return Reply.fail(ERR_USER, "不是你的书单");
                }
                List<Object> books = (List<Object>) bl.get("books");
                for (Object add : bookEntries(req)) {
                    boolean present = false;
                    for (Object b : books) {
                        // Each new entry goes into books at once, so a book repeated within one
                        // request is added only once.
                        present |= ((Map<String, Object>) b).get("id").equals(((Map<String, Object>) add).get("id"));
                    }
                    if (!present) {
                        books.add(add);
                    }
                }
                bl.put("update_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("count", books.size());
                return Reply.ok(body);
            }
        }
        return Reply.fail(ERR_PARAM, "书单不存在");
    }

    /** user_name, start (page), size: the user's own lists. Body {total, book_lists}. */
    static Reply myBooklists(Request req) {
        return userBooklists(req, false);
    }

    /** user_name, start (page), size: the lists the user keeps as favourites. Body {total, book_lists}. */
    static Reply favoriteBooklists(Request req) {
        return userBooklists(req, true);
    }

    @SuppressWarnings("unchecked")
    private static Reply userBooklists(Request req, boolean favorites) {
        if (!Sign.form(req)) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        Store s = StubServer.store();
        String user = req.firstParam("user_name", "usr");
        if (!s.users.containsKey(user)) {
            return Reply.fail(ERR_USER, "用户不存在");
        }
        String bookId = req.firstParam("book_id", "bookId", "bid");
        List<Object> all = new ArrayList<>();
        synchronized (s.booklists) {
            for (Map<String, Object> bl : s.booklists) {
                boolean mine = favorites ? ((List<Object>) bl.get("fav_users")).contains(user) : user.equals(bl.get("user_name"));
                if (mine) {
                    all.add(booklistItem(bl, bookId));
                }
            }
        }
        // total is the count before paging, so the client learns how many lists match while
        // book_lists holds only one page of them.
        Map<String, Object> paged = Store.page(all, req.intParam("start", 1), req.intParam("size", 20), "book_lists");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("total", all.size());
        body.put("book_lists", paged.get("book_lists"));
        return Reply.ok(body);
    }
}
