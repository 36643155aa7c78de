package com.torbedor.iReader.online.ui.booklist.detail;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;
import com.torbedor.net.HttpTaskListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The requests of a book list's detail page. Each answer reaches the listener as event 5 with the
 * response text, a failed connection as event 0.
 */
public class BookListApi {
    static final String BASE = URL.URL_UC_BASE + "/cmnt/booklist/client";
    public static final String URL_DETAIL = BASE + "/client_booklist_detail";
    public static final String URL_BOOKS = BASE + "/client_booklist_books";
    public static final String URL_ADDITION_BOOKS = BASE + "/client_booklist_addition";
    public static final String URL_FAV_ADD = BASE + "/client_fav_add";
    public static final String URL_FAV_CANCEL = BASE + "/client_fav_cancel";
    public static final String URL_LIKE = BASE + "/client_booklist_like";
    public static final String URL_COMMENT = BASE + "/client_add_comment";

    /** The list's head, first page of books and the added books; canAdd "false" asks the public view. */
    public void fetchDetail(String bookListId, String canAdd, HttpEventListener listener) {
        Map<String, String> p = params(bookListId);
        p.put("can_add", canAdd);
        post(URL_DETAIL, p, listener);
    }

    /** Page page (from 1) of the list's own books; the body is an array of books. */
    public void fetchReplenishBooks(String bookListId, int page, String canAdd, HttpEventListener listener) {
        Map<String, String> p = params(bookListId);
        p.put("page", String.valueOf(page));
        p.put("can_add", canAdd);
        post(URL_BOOKS, p, listener);
    }

    /** Page page (from 1) of the books readers added: body {start, count, addition_books}. */
    public void fetchBooks(String bookListId, int page, HttpEventListener listener) {
        Map<String, String> p = params(bookListId);
        p.put("page", String.valueOf(page));
        post(URL_ADDITION_BOOKS, p, listener);
    }

    public void addFavorite(String bookListId, HttpEventListener listener) {
        post(URL_FAV_ADD, params(bookListId), listener);
    }

    public void cancelFavorite(String bookListId, HttpEventListener listener) {
        post(URL_FAV_CANCEL, params(bookListId), listener);
    }

    public void likeBookList(String bookListId, HttpEventListener listener) {
        post(URL_LIKE, params(bookListId), listener);
    }

    /** A comment on the list: its text and the books it adds (a JSON array text, may be empty). */
    public void submitBooks(String bookListId, String content, String books, String source, HttpEventListener listener) {
        Map<String, String> p = params(bookListId);
        p.put("content", content);
        p.put("books", books);
        p.put("source", source);
        post(URL_COMMENT, p, listener);
    }

    private static Map<String, String> params(String bookListId) {
        Map<String, String> p = new HashMap<>();
        p.put("id", bookListId);
        String user = Account.getInstance().getUserName();
        if (user != null) {
            p.put("user_name", user);
        }
        return p;
    }

    private static void post(String url, Map<String, String> params, final HttpEventListener listener) {
        HttpChannel channel = new HttpChannel();
        channel.setListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                if (what == 0 || what == 5) {
                    listener.onHttpEvent(what, data);
                }
            }
        });
        channel.post(URL.appendURLParam(url), params);
    }
}
