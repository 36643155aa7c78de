/*
 * Screen that lists the supplementary recommended books of one book list, page by page, on top of
 * the load-more base. onCreate reads the list id, name, add flag and expected total from the
 * intent before the base onCreate, which builds the adapter and fetches page one with them. Each
 * page is fetched through BookListApi. handleResponse parses the JSON, updates totalCount and the
 * adapter's start offset, then appends and counts the items. Lifecycle calls are wrapped in
 * ActivityAgent trace markers.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

/**
 * 更多补充荐书
 */
public class ActivityDetailReplenishMore extends AbsActivityDetailLoadMore {
    private String bookListName;
    private String canAdd;

    @Override
    public void assembleToolbar() {
        // The toolbar title comes from a fixed string resource.
        String replenish = APP.getString(R.string.booklist_detail_replenish);
        mToolbar.setTitle(replenish);
    }

    @Override
    protected void handleResponse(Object response) {
        // A null response reopens the gate, so scrolling to the end asks for the same page again.
        if (response == null) {
            resetLoadingState();
            return;
        }
        String jsonStr = (String) response;
        try {
            JSONObject jo = new JSONObject(jsonStr);
            // Any msg other than "OK", and any parse exception, reopens the gate, as a null
            // response does.
            if ("OK".equalsIgnoreCase(jo.getString("msg"))) {
                ReplenishResponse replenishResp = BookListParser.parse(jo.getJSONObject("body"));
                // The total is recomputed from every answer. Example: start 20 and count 15 give
                // totalCount 35, which addLoadedCount compares with the running loadedCount.
                totalCount = replenishResp.start + replenishResp.count;
                ((ReplenishAdapter) adapter).setStart(replenishResp.start);
                // With a null list nothing is appended or counted, so the gate stays as
                // requestNextPage left it.
                if (replenishResp.list != null) {
                    // appendData adds the rows and advances pageIndex, and addLoadedCount then
                    // decides between reopening the gate and showing the end.
                    appendData(replenishResp.list);
                    addLoadedCount(replenishResp.list.size());
                }
            } else {
                resetLoadingState();
            }
        } catch (Exception e) {
            resetLoadingState();
        }
    }

    /**
     * Reopens the gate on the UI thread, where addLoadedCount writes it too.
     */
    private void resetLoadingState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                canLoadMore = true;
            }
        });
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.booklist_detail_books_more);
    }

    @Override
    protected void fetchPage(int nextPage, HttpEventListener listener) {
        // nextPage is the base class's pageIndex, so successive calls ask for pages 1, 2, 3 and so
        // on.
        new BookListApi().fetchBooks(bookListId, nextPage, listener);
    }

    @Override
    protected ListDataAdapter createAdapter() {
        // The adapter starts with no item list; rows arrive later through appendData.
        return new ReplenishAdapter(this, null, bookListId, bookListName, canAdd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Marks the start of onCreate for tracing; the false call after super.onCreate marks its
        // end.
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onCreate", true);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing; the first answer replaces it in handleResponse
        // anyway.
        totalCount = intent.getIntExtra("totalCount", 0);
        bookListId = intent.getStringExtra("bookListId");
        bookListName = intent.getStringExtra("bookListName");
        canAdd = intent.getStringExtra("canAdd");
        // Must follow the extras above, because the base onCreate calls createAdapter and
        // fetchPage, which read bookListId, bookListName and canAdd.
        super.onCreate(savedInstanceState);
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onCreate", false);

    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
