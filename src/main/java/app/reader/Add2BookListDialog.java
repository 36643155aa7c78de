package app.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.booklist2.BookListApi;
import com.torbedor.iReader.online.ui.booklist.BooklistAdapterItem;
import com.vellelor.cata.zyts.booklist2.PagedResult;

import org.json.JSONObject;

/**
 * Adds books to one of the reader's own book lists: fetches the lists, lets the reader pick one,
 * and sends the books to it; onAdded runs after the server took them.
 */
public class Add2BookListDialog {

    private static final int PAGE_SIZE = 50;

    private final String[] mBookIds;
    private final Runnable mOnAdded;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Add2BookListDialog(String[] bookIds, Runnable onAdded) {
        mBookIds = bookIds;
        mOnAdded = onAdded;
    }

    public void show() {
        HttpChannel channel = new HttpChannel();
        channel.setListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                if (what == 0) {
                    APP.showToast(APP.getString(R.string.tip_net_error));
                } else if (what == 5) {
                    final PagedResult<BooklistAdapterItem[]> result = new BookListApi().parseBookListResponse((String) data, "");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLists(result);
                        }
                    });
                }
            }
        });
        channel.post(BookListApi.getMyListUrl(2), BookListApi.buildPageParams(0, PAGE_SIZE));
    }

    private void onLists(PagedResult<BooklistAdapterItem[]> result) {
        if (result == null || result.code != 0) {
            APP.showToast(result == null || result.msg == null ? APP.getString(R.string.tip_net_error) : result.msg);
            return;
        }
        final BooklistAdapterItem[] lists = result.items == null ? new BooklistAdapterItem[0] : result.items;
        if (lists.length == 0) {
            APP.showToast(APP.getString(R.string.add_to_booklist_none));
            return;
        }
        Activity activity = APP.getCurrActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String[] names = new String[lists.length];
        for (int i = 0; i < lists.length; i++) {
            names[i] = lists[i].name;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.add_to_booklist_title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addTo(lists[which]);
                    }
                })
                .show();
    }

    private void addTo(final BooklistAdapterItem list) {
        int listId;
        try {
            listId = Integer.parseInt(list.id);
        } catch (NumberFormatException e) {
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                if (what == 0) {
                    APP.showToast(APP.getString(R.string.tip_net_error));
                } else if (what == 5) {
                    JSONObject answer;
                    try {
                        answer = new JSONObject((String) data);
                    } catch (Exception e) {
                        return;
                    }
                    final boolean ok = answer.optInt("code", -1) == 0;
                    final String msg = answer.optString("msg");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                APP.showToast(APP.getString(R.string.add_to_booklist_done));
                                if (mOnAdded != null) {
                                    mOnAdded.run();
                                }
                            } else {
                                APP.showToast(msg);
                            }
                        }
                    });
                }
            }
        });
        channel.post(BookListApi.getAddBooksUrl(), BookListApi.buildAddBooksParams(listId, mBookIds));
    }
}
