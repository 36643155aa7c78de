package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the cloud bookshelf and
 * the synced notes of each user, stored on upload and read back, kept in memory.
 */
final class SyncApi {

    static final int ERR_USER = 40020;
    static final int ERR_DATA = 40021;

    private static final String[] NOTE_LISTS = {"bookmarks", "booknotes", "bookScaleNotes"};

    private SyncApi() {
    }

    /** The user a sync request is for (usr in the JSON, else in the parameters), if known. */
    private static String user(Request req, Map<String, Object> json) {
        Object usr = json == null ? null : json.get("usr");
        String name = usr == null ? req.param("usr") : String.valueOf(usr);
        return StubServer.store().users.containsKey(name) ? name : null;
    }

    /**
     * {usr, books:[{bookid, name, author, type, lcid, status, relEbkId, isAsset}], delList:[bookid]}:
     * adds or replaces each book on the user's cloud shelf (ctime set by the server when absent)
     * and removes the listed ones. Body {total}.
     */
    @SuppressWarnings("unchecked")
    static Reply shelfUpload(Request req) {
        Object data = req.json();
        Map<String, Object> json = data instanceof Map ? (Map<String, Object>) data : null;
        String usr = user(req, json);
        if (usr == null) {
            return Reply.fail(ERR_USER, "用户不存在");
        }
        if (json == null) {
            return Reply.fail(ERR_DATA, "缺少书架数据");
        }
        Map<String, Map<String, Object>> shelf =
                StubServer.store().shelves.computeIfAbsent(usr, k -> new LinkedHashMap<>());
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        synchronized (shelf) {
            if (json.get("books") instanceof List) {
                for (Object o : (List<Object>) json.get("books")) {
                    Map<String, Object> book = new LinkedHashMap<>((Map<String, Object>) o);
                    if (book.get("bookid") == null || book.get("name") == null) {
                        continue;
                    }
                    if (book.get("ctime") == null) {
                        book.put("ctime", now);
                    }
                    String id = String.valueOf(book.get("bookid"));
                    shelf.remove(id);
                    shelf.put(id, book);
                }
            }
            if (json.get("delList") instanceof List) {
                for (Object id : (List<Object>) json.get("delList")) {
                    shelf.remove(String.valueOf(id));
                }
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("total", shelf.size());
            return Reply.ok(body);
        }
    }

    /**
     * usr, currentPage, pageSize: one page of the user's cloud shelf, newest upload first. Body
     * {books, total, totalPages, page}.
     */
    @SuppressWarnings("unchecked")
    static Reply shelfList(Request req) {
        String usr = user(req, null);
        if (usr == null) {
            return Reply.fail(ERR_USER, "用户不存在");
        }
        Map<String, Map<String, Object>> shelf =
                StubServer.store().shelves.computeIfAbsent(usr, k -> new LinkedHashMap<>());
        List<Object> all;
        synchronized (shelf) {
            all = new ArrayList<>(shelf.values());
        }
        Collections.reverse(all);
        Map<String, Object> body = Store.page(all, req.intParam("currentPage", 1), req.intParam("pageSize", 20), "books");
        Map<String, Object> page = (Map<String, Object>) body.get("page");
        body.put("total", page.get("totalRecord"));
        body.put("totalPages", page.get("totalPage"));
        return Reply.ok(body);
    }

    /**
     * {usr, books:[{bookbase:{bookid,...}, bookmarks, booknotes, bookScaleNotes, delList}]}: merges
     * each book's notes into the stored ones by their "uniquecheck" and drops those in delList.
     * Body {books:[{bookid, marknum, notenum}]}, the counts now stored.
     */
    @SuppressWarnings("unchecked")
    static Reply noteUpload(Request req) {
        Object data = req.json();
        Map<String, Object> json = data instanceof Map ? (Map<String, Object>) data : null;
        String usr = user(req, json);
        if (usr == null) {
            return Reply.fail(ERR_USER, "用户不存在");
        }
        if (json == null || !(json.get("books") instanceof List)) {
            return Reply.fail(ERR_DATA, "缺少笔记数据");
        }
        Map<String, Map<String, Object>> byBook =
                StubServer.store().notes.computeIfAbsent(usr, k -> new LinkedHashMap<>());
        List<Object> result = new ArrayList<>();
        synchronized (byBook) {
            for (Object o : (List<Object>) json.get("books")) {
                Map<String, Object> item = (Map<String, Object>) o;
                Map<String, Object> base = (Map<String, Object>) item.get("bookbase");
                if (base == null || base.get("bookid") == null) {
                    continue;
                }
                String id = String.valueOf(base.get("bookid"));
                Map<String, Object> stored = byBook.computeIfAbsent(id, k -> new LinkedHashMap<>());
                stored.put("bookbase", base);
                for (String list : NOTE_LISTS) {
                    Map<String, Object> kept = (Map<String, Object>) stored.computeIfAbsent(list, k -> new LinkedHashMap<>());
                    if (item.get(list) instanceof List) {
                        for (Object n : (List<Object>) item.get(list)) {
                            kept.put(noteKey(n), n);
                        }
                    }
                    if (item.get("delList") instanceof List) {
                        for (Object del : (List<Object>) item.get("delList")) {
                            kept.remove(String.valueOf(del));
                        }
                    }
                }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("bookid", id);
                r.put("marknum", ((Map<String, Object>) stored.get("bookmarks")).size());
                r.put("notenum", ((Map<String, Object>) stored.get("booknotes")).size());
                result.add(r);
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("books", result);
        return Reply.ok(body);
    }

    @SuppressWarnings("unchecked")
    private static String noteKey(Object note) {
        if (note instanceof Map) {
            Object k = ((Map<String, Object>) note).get("uniquecheck");
            if (k != null) {
                return String.valueOf(k);
            }
        }
        return Json.write(note);
    }

    /**
     * usr and bookid (all books when absent): the stored notes. Body {books:[{bookbase, bookmarks,
     * booknotes, bookScaleNotes}]}.
     */
    @SuppressWarnings("unchecked")
    static Reply noteDownload(Request req) {
        String usr = user(req, null);
        if (usr == null) {
            return Reply.fail(ERR_USER, "用户不存在");
        }
        String bookId = req.param("bookid");
        Map<String, Map<String, Object>> byBook =
                StubServer.store().notes.computeIfAbsent(usr, k -> new LinkedHashMap<>());
        List<Object> books = new ArrayList<>();
        synchronized (byBook) {
            for (Map.Entry<String, Map<String, Object>> e : byBook.entrySet()) {
                if (!bookId.isEmpty() && !bookId.equals(e.getKey())) {
                    continue;
                }
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("bookbase", e.getValue().get("bookbase"));
                for (String list : NOTE_LISTS) {
                    out.put(list, new ArrayList<>(((Map<String, Object>) e.getValue().get(list)).values()));
                }
                books.add(out);
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("books", books);
        return Reply.ok(body);
    }
}
