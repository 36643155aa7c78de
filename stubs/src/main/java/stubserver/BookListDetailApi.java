package stubserver;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A book list's detail page (com.torbedor.iReader.online.ui.booklist.detail.BookListApi): the
 * list's head with its first page of books and the books readers added, further pages of each,
 * favourite / like, and comments that add books. Lists are those of stubs/data/booklists.json
 * (and those made while running); "fav_users", "like_users", "addition_books" and "comments" are
 * kept on each list. Parameters: id (the list), user_name (the reader), page (from 1).
 */
@SuppressWarnings("unchecked")
final class BookListDetailApi {
    /** Books per page: small, as the stored catalogue is small, so a list spans pages. */
    static final int PAGE_SIZE = 2;
    /** Added books the detail shows before "more". */
    static final int ADDITION_PREVIEW = 3;

    private BookListDetailApi() {
    }

    private static Map<String, Object> find(Request req) {
        String id = req.param("id");
        synchronized (StubServer.store().booklists) {
            for (Map<String, Object> bl : StubServer.store().booklists) {
                if (String.valueOf(bl.get("id")).equals(id)) {
                    return bl;
                }
            }
        }
        return null;
    }

    private static List<Object> listOf(Map<String, Object> bl, String key) {
        List<Object> l = (List<Object>) bl.get(key);
        if (l == null) {
            l = new ArrayList<>();
            bl.put(key, l);
        }
        return l;
    }

    private static Map<String, Object> bookOf(Object entry) {
        Map<String, Object> b = StubServer.store().book(Long.parseLong(String.valueOf(((Map<String, Object>) entry).get("id"))));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", String.valueOf(b.get("id")));
        out.put("name", b.get("name"));
        out.put("author", b.get("author"));
        out.put("cover", StubServer.absolute(b.get("cover")));
        out.put("description", b.get("description"));
        out.put("can_add_bookshelf", "true");
        out.put("is_isbn", "false");
        return out;
    }

    private static List<Object> bookPage(Map<String, Object> bl, int page) {
        List<Object> books = listOf(bl, "books");
        List<Object> out = new ArrayList<>();
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        for (int i = from; i < Math.min(books.size(), from + PAGE_SIZE); i++) {
            out.add(bookOf(books.get(i)));
        }
        return out;
    }

    private static List<Object> additionPage(Map<String, Object> bl, int from, int size) {
        List<Object> added = listOf(bl, "addition_books");
        List<Object> out = new ArrayList<>();
        for (int i = Math.max(0, from); i < Math.min(added.size(), from + size); i++) {
            Map<String, Object> a = (Map<String, Object>) added.get(i);
            Map<String, Object> b = StubServer.store().book(Long.parseLong(String.valueOf(a.get("book_id"))));
            Map<String, Object> o = new LinkedHashMap<>(a);
            o.put("name", b.get("name"));
            o.put("author", b.get("author"));
            o.put("cover", StubServer.absolute(b.get("cover")));
            out.add(o);
        }
        return out;
    }

    /** id, user_name: the head, page 1 of the books and the first added books. */
    static Reply detail(Request req) {
        Map<String, Object> bl = find(req);
        if (bl == null) {
            return Reply.fail(BookApi.ERR_PARAM, "书单不存在");
        }
        String user = req.param("user_name");
        Map<String, Object> body = new LinkedHashMap<>();
        synchronized (bl) {
            Map<String, Object> owner = StubServer.store().users.get(String.valueOf(bl.get("user_name")));
            body.put("id", String.valueOf(bl.get("id")));
            body.put("name", bl.get("name"));
            body.put("description", bl.get("description"));
            body.put("type", String.valueOf(bl.get("type")));
            body.put("status", "pass");
            body.put("is_public", "public");
            body.put("can_add", "yes");
            body.put("user_name", bl.get("user_name"));
            body.put("user_nick", bl.get("user_nick"));
            body.put("user_level", bl.containsKey("user_level") ? bl.get("user_level") : "1");
            body.put("avatar", owner == null ? "" : owner.get("avatar"));
            body.put("tags", bl.get("tags"));
            body.put("count", listOf(bl, "books").size());
            body.put("comment_num", bl.get("comment_num"));
            body.put("fav_num", listOf(bl, "fav_users").size());
            body.put("favorite_able", String.valueOf(!listOf(bl, "fav_users").contains(user)));
            body.put("like", bl.get("like"));
            body.put("likable", String.valueOf(!listOf(bl, "like_users").contains(user)));
            body.put("books", bookPage(bl, 1));
            Map<String, Object> added = new LinkedHashMap<>();
            added.put("total", listOf(bl, "addition_books").size());
            added.put("addition_books", additionPage(bl, 0, ADDITION_PREVIEW));
            body.put("addition_books", added);
        }
        return Reply.ok(body);
    }

    /** id, page: that page of the list's books (an array; empty past the end). */
    static Reply books(Request req) {
        Map<String, Object> bl = find(req);
        if (bl == null) {
            return Reply.fail(BookApi.ERR_PARAM, "书单不存在");
        }
        synchronized (bl) {
            return Reply.ok(bookPage(bl, req.intParam("page", 1)));
        }
    }

    /** id, page: {start, count (added books from start on), addition_books}. */
    static Reply additionBooks(Request req) {
        Map<String, Object> bl = find(req);
        if (bl == null) {
            return Reply.fail(BookApi.ERR_PARAM, "书单不存在");
        }
        synchronized (bl) {
            int start = (Math.max(1, req.intParam("page", 1)) - 1) * PAGE_SIZE;
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("start", start);
            body.put("count", Math.max(0, listOf(bl, "addition_books").size() - start));
            body.put("addition_books", additionPage(bl, start, PAGE_SIZE));
            return Reply.ok(body);
        }
    }

    private static Reply userCheck(Request req) {
        String user = req.param("user_name");
        if (user == null || !StubServer.store().users.containsKey(user)) {
            return Reply.fail(BookApi.ERR_USER, "用户不存在");
        }
        return null;
    }

    /** id, user_name: keeps the list among the user's favourites. Body {fav_num}. */
    static Reply favAdd(Request req) {
        return favorite(req, true);
    }

    static Reply favCancel(Request req) {
        return favorite(req, false);
    }

    private static Reply favorite(Request req, boolean add) {
        Reply bad = userCheck(req);
        Map<String, Object> bl = find(req);
        if (bad != null || bl == null) {
            return bad != null ? bad : Reply.fail(BookApi.ERR_PARAM, "书单不存在");
        }
        synchronized (bl) {
            List<Object> favs = listOf(bl, "fav_users");
            String user = req.param("user_name");
            if (add && !favs.contains(user)) {
                favs.add(user);
            } else if (!add) {
                favs.remove(user);
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("fav_num", favs.size());
            return Reply.ok(body);
        }
    }

    /** id, user_name: one like per user. Body {like}. */
    static Reply like(Request req) {
        Reply bad = userCheck(req);
        Map<String, Object> bl = find(req);
        if (bad != null || bl == null) {
            return bad != null ? bad : Reply.fail(BookApi.ERR_PARAM, "书单不存在");
        }
        synchronized (bl) {
            List<Object> likes = listOf(bl, "like_users");
            String user = req.param("user_name");
            if (likes.contains(user)) {
                return Reply.fail(BookApi.ERR_PARAM, "已经喜欢过了");
            }
            likes.add(user);
            bl.put("like", ((Number) bl.get("like")).intValue() + 1);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("like", bl.get("like"));
            return Reply.ok(body);
        }
    }

    /**
     * id, user_name, content, books ([{book_id, book_name, book_author}] text, may be empty): a
     * comment; its books of the store join the list's added books. Body {id} (the comment's).
     */
    static Reply comment(Request req) {
        Reply bad = userCheck(req);
        Map<String, Object> bl = find(req);
        if (bad != null || bl == null) {
            return bad != null ? bad : Reply.fail(BookApi.ERR_PARAM, "书单不存在");
        }
        String content = req.param("content") == null ? "" : req.param("content").trim();
        List<Object> books = new ArrayList<>();
        String booksText = req.param("books");
        if (booksText != null && booksText.trim().startsWith("[")) {
            for (Object o : (List<Object>) Json.parse(booksText)) {
                String id = String.valueOf(((Map<String, Object>) o).get("book_id"));
                try {
                    if (StubServer.store().book(Long.parseLong(id)) != null) {
                        books.add(id);
                    }
                } catch (NumberFormatException e) {
                    // not a store book: not added
                }
            }
        }
        if (content.isEmpty() && books.isEmpty()) {
            return Reply.fail(BookApi.ERR_PARAM, "评论不能为空");
        }
        String user = req.param("user_name");
        Map<String, Object> account = StubServer.store().users.get(user);
        synchronized (bl) {
            List<Object> comments = listOf(bl, "comments");
            int id = comments.size() + 1;
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", id);
            c.put("user_name", user);
            c.put("nick_name", account.get("nick"));
            c.put("content", content);
            c.put("books", books);
            comments.add(c);
            for (Object b : books) {
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("book_id", b);
                a.put("cmnt_id", String.valueOf(id));
                a.put("nick_name", account.get("nick"));
                a.put("like_num", 0);
                listOf(bl, "addition_books").add(a);
            }
            bl.put("comment_num", ((Number) bl.get("comment_num")).intValue() + 1);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("id", String.valueOf(id));
            return Reply.ok(body);
        }
    }
}
