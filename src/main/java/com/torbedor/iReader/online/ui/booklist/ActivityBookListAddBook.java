/*
 * Lists the shelf's store books and adds a tapped one to the book list named by the BOOK_LIST_ID
 * extra. onCreate fills books from the database, and the adapter labels each row from the added
 * set. A tap on a row not yet added calls addBook, which posts the id to the book list API. On a
 * code 0 answer, the id goes into added and the rows are redrawn on the main thread; any other
 * answer shows its msg as a toast.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.booklist2.BookListApi;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Adds books to a book list (extras BOOK_LIST_ID and BOOK_LIST_NAME): lists the store books on
 * the shelf, and a tap on one sends it to the list.
 */
public class ActivityBookListAddBook extends ActivityBase {
    /**
     * The list the books are sent to; 0 when the extra is missing.
     */
    private int bookListId;
    private final ArrayList<BookItem> books = new ArrayList<>();
    /**
     * Store ids added while this screen lives, held only in memory, so it starts empty each time
     * the screen opens.
     */
    private final Set<Integer> added = new HashSet<>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookListId = getIntent().getIntExtra("BOOK_LIST_ID", 0);
        setContentView(R.layout.book_list__add_book_view);
        for (BookItem book : DBAdapter.getInstance().queryALLBook()) {
            // Only books with a positive store id are listed; books with id 0 or below can't be
            // sent to a list.
            if (book.mBookID > 0) {
                books.add(book);
            }
        }
        ListView listView = findViewById(R.id.book_list__add_book_view__list);
        listView.setEmptyView(findViewById(R.id.book_list__add_book_view__empty));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return books.size();
            }

            @Override
            public Object getItem(int position) {
                return books.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled TextView row when given one, otherwise builds a new one.
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                view.setPadding(32, 32, 32, 32);
                BookItem book = books.get(position);
                view.setText(book.mName + "  " + APP.getString(added.contains(book.mBookID)
                        ? R.string.booklist_add_book_added : R.string.booklist_add_book_button));
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookItem book = books.get(position);
                // A tap on a book already marked added sends nothing.
                if (!added.contains(book.mBookID)) {
                    addBook(book.mBookID);
                }
            }
        });
    }

    @Override
    public void assembleToolbar() {
        // With no list name in the extras, the generic add-book title is shown.
        String name = getIntent().getStringExtra("BOOK_LIST_NAME");
        mToolbar.setTitle(name == null ? APP.getString(R.string.booklist_add_book_title) : name);
    }

    private void addBook(final int bookId) {
        HttpChannel channel = new HttpChannel();
        channel.setListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                // what 0 is taken as a failed request (network error toast); what 5 as a finished
                // one whose data is the response text.
                if (what == 0) {
                    APP.showToast(APP.getString(R.string.tip_net_error));
                } else if (what == 5) {
                    final JSONObject answer;
                    try {
                        answer = new JSONObject((String) data);
                    } catch (Exception e) {
                        // A response that isn't JSON is dropped with no toast, and the row stays
                        // unmarked.
                        return;
                    }
                    // Posts to the main looper so the added set and the adapter change on the UI
                    // thread, where notifyDataSetChanged must run.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A missing code reads as -1, a failure: {"code":0} marks the book
                            // added, while {"code":3,"msg":"full"} toasts "full".
                            if (answer.optInt("code", -1) == 0) {
                                added.add(bookId);
                                adapter.notifyDataSetChanged();
                            } else {
                                APP.showToast(answer.optString("msg"));
                            }
                        }
                    });
                }
            }
        });
        // Sends one book per request, its id as a one-element string array.
        channel.post(BookListApi.getAddBooksUrl(),
                BookListApi.buildAddBooksParams(bookListId, new String[]{String.valueOf(bookId)}));
    }
}
