package com.vellelor.cata.zyts.booklist;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.booklist2.ValueResult;

/**
 * Sends the users' book-list requests to the server: the forms and the answers are those of
 * booklist2.BookListApi; this part sends them and tells the caller the outcome.
 */
public class BookListApi {

    /** The outcome of a request that makes a book list. */
    public interface Callback {
        /** result.value is the new list's id, result.times how many lists the user now has. */
        void onCreateSuccess(ValueResult<Integer> result);

        /** code and msg are the server's; a failed connection gives code 0 and the network-error text. */
        void onCreateError(int code, String msg);
    }

    private static final BookListApi INSTANCE = new BookListApi();

    public static BookListApi getInstance() {
        return INSTANCE;
    }

    /**
     * Makes a book list of the signed-in user: type 1 makes one, type 2 asks for one; books are
     * store book ids. The callback is called on the request's thread.
     */
    public void submit(int type, String name, String desc, String[] books, final Callback callback) {
        HttpChannel channel = new HttpChannel();
        channel.setListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                if (what == 0) {
                    callback.onCreateError(0, APP.getString(R.string.tip_net_error));
                } else if (what == 5) {
                    ValueResult<Integer> result = new com.vellelor.cata.zyts.booklist2.BookListApi()
                            .parseCreateResult((String) data);
                    if (result.code == 0 && result.value != null) {
                        callback.onCreateSuccess(result);
                    } else {
                        callback.onCreateError(result.code, result.msg);
                    }
                }
            }
        });
        channel.post(com.vellelor.cata.zyts.booklist2.BookListApi.getAddBooklistUrl(),
                com.vellelor.cata.zyts.booklist2.BookListApi.buildCreateListParams(type, name, desc, books));
    }
}
