package com.vellelor.cata.zyts.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookRecord;
import com.torbedor.iReader.bookshelf.item.SubscribeBook;
import com.torbedor.iReader.bookshelf.ui.SubscribeListFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.bookshelf.callback.SubscribeCallback;
import com.vellelor.cata.zyts.subscribe.SubscribeController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One list of the update-reminder page (追更提醒管理): the serial books on the shelf (net books
 * not finished) whose reminder is on (type 0) or off (type 1), PAGE_SIZE at a time. A book's
 * reminder is set on the server (URL_CHANGE_UPDATE_NOTIFY); the state it answers is kept in the
 * same per-user key list ("serialNotify") as the reading screen's (CartoonBook), which the lists
 * are made from.
 */
public class SubscribeListPresenter extends FragmentPresenter<SubscribeListFragment> implements SubscribeController {

    private static final int PAGE_SIZE = 20;
    private static final String KEY_SERIAL_NOTIFY = "serialNotify";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** This list's books, read from the shelf when the first page loads. */
    private List<BookRecord> records;
    /** The pages loaded so far. */
    private SubscribeBook loaded;

    public SubscribeListPresenter(SubscribeListFragment view) {
        super(view);
    }

    /** SubscribeListFragment.TYPE_ARG: 0 the books with the reminder on, 1 those with it off. */
    public int getType() {
        Bundle args = mView.getArguments();
        return args == null ? 0 : args.getInt(SubscribeListFragment.TYPE_ARG);
    }

    public String getEmptyTip() {
        return APP.getString(getType() == 0 ? R.string.subscribe_empty_on : R.string.subscribe_empty_off);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadFirstPage();
    }

    /** Pull-to-refresh. */
    public void onRefresh() {
        loadFirstPage();
    }

    public void reload() {
        loadFirstPage();
    }

    public void retry() {
        loadFirstPage();
    }

    /** A book moved between the lists. */
    public void refreshList() {
        loadFirstPage();
    }

    /** The next page, or the first one while none is loaded. */
    public void loadData() {
        if (loaded == null) {
            loadFirstPage();
        } else if (loaded.hasMore()) {
            showPage(loaded.getPage() + 1);
        }
    }

    private void loadFirstPage() {
        records = queryRecords(getType() == 0);
        loaded = new SubscribeBook();
        loaded.setList(new ArrayList<BookRecord>());
        showPage(1);
    }

    private void showPage(int page) {
        int from = Math.min(records.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(records.size(), page * PAGE_SIZE);
        loaded.getList().addAll(records.subList(from, to));
        loaded.setPage(page);
        loaded.setTotal(records.size());
        loaded.setTotalPages((records.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        mView.onItemUpdated(loaded, false, !loaded.hasMore());
    }

    /** The shelf's serial net books whose reminder is on (on) or off (!on). */
    private static List<BookRecord> queryRecords(boolean on) {
        List<BookRecord> result = new ArrayList<>();
        List<BookItem> books = DBAdapter.getInstance().queryALLBook();
        if (books == null) {
            return result;
        }
        List<String> keys = notifyKeys();
        String userName = Account.getInstance().getUserName();
        for (BookItem book : books) {
            if (book.mBookID <= 0 || book.mBookOverStatus == 1) {
                continue;
            }
            boolean notifyOn = !TextUtils.isEmpty(userName) && keys.contains(notifyKey(book.mBookID, userName));
            if (notifyOn != on) {
                continue;
            }
            BookRecord record = new BookRecord();
            record.setBookId(book.mBookID);
            record.setBookName(book.mName);
            record.setAuthor(book.mAuthor);
            record.setCoverPic(book.mCoverPath);
            record.setChapterCount(book.mTotalChapCount);
            record.bookType = notifyOn ? 1 : 2;
            result.add(record);
        }
        return result;
    }

    @Override
    public void subscribe(BookRecord book, SubscribeCallback<Integer> callback) {
        setNotify(book, true, callback);
    }

    @Override
    public void unsubscribe(BookRecord book, SubscribeCallback<Integer> callback) {
        setNotify(book, false, callback);
    }

    /**
     * Asks the server to turn book's reminder on or off (set=1/0). When it answers that state, the
     * state is stored and every list of the page is refreshed; otherwise the callback gets the
     * error (code -1: no answer).
     */
    private void setNotify(BookRecord book, final boolean on, final SubscribeCallback<Integer> callback) {
        final int bookId = book.getBookId();
        String url = URL.URL_CHANGE_UPDATE_NOTIFY + "&bookId=" + bookId + "&set=" + (on ? 1 : 0)
                + "&usr=" + Account.getInstance().getUserName();
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventId, Object data, Object... params) {
                if (eventId == 0) {
                    deliverError(bookId, -1, APP.getString(R.string.subscribe_failed), callback);
                } else if (eventId == 5) {
                    int code = -1;
                    String msg = APP.getString(R.string.subscribe_failed);
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        code = json.optInt("code", -1);
                        JSONObject body = json.optJSONObject("body");
                        if (code == 0 && body != null && body.optBoolean("state") == on) {
                            saveNotifyState(bookId, on);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(bookId);
                                    if (mView.getActivity() != null) {
                                        mView.notifyTypeChanged();
                                    }
                                }
                            });
                            return;
                        }
                        if (!TextUtils.isEmpty(json.optString("msg")) && code != 0) {
                            msg = json.optString("msg");
                        }
                    } catch (JSONException e) {
                        code = -1;
                    }
                    deliverError(bookId, code, msg, callback);
                }
            }
        }, null);
    }

    private void deliverError(final int bookId, final int code, final String msg, final SubscribeCallback<Integer> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                APP.showToast(msg);
                callback.onError(bookId, code, msg);
            }
        });
    }

    /** The stored keys of the books whose reminder is on (the reading screen's list). */
    private static List<String> notifyKeys() {
        String books = SPHelperTemp.getInstance().getString(KEY_SERIAL_NOTIFY, "");
        List<String> keys = new ArrayList<>();
        if (!TextUtils.isEmpty(books) && !TextUtils.isEmpty(books.trim())) {
            keys.addAll(Arrays.asList(books.split(",")));
        }
        return keys;
    }

    /** A book's key: the hash of its id and the user name, so each account has its own. */
    private static String notifyKey(int bookId, String userName) {
        return String.valueOf((bookId + userName).hashCode());
    }

    private static void saveNotifyState(int bookId, boolean on) {
        String userName = Account.getInstance().getUserName();
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        String key = notifyKey(bookId, userName);
        List<String> keys = notifyKeys();
        keys.remove(key);
        if (on) {
            keys.add(0, key);
        }
        SPHelperTemp.getInstance().setString(KEY_SERIAL_NOTIFY, TextUtils.join(",", keys));
    }
}
