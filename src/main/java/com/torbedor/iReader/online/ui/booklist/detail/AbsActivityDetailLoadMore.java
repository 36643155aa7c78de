/*
 * Base activity for a paged book-list screen. onCreate sets the subclass layout, builds the list
 * with a load-more footer and the subclass adapter, requests page one and installs the scroll
 * trigger. Every request goes through requestNextPage, which closes the canLoadMore gate and calls
 * the subclass fetchPage with one shared callback. Event 5 hands the raw answer to handleResponse;
 * event 0 shows an error in the footer and enables it for a retry. Subclasses report each page
 * back through appendData and addLoadedCount, which advance pageIndex and then either reopen the
 * gate or show the end.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.net.HttpEventListener;

import java.util.ArrayList;

public abstract class AbsActivityDetailLoadMore<T> extends ActivityBase {
    protected ListView listView;
    protected View footerView;
    protected TextView loadMoreText;
    protected View loadMoreProgress;
    /**
     * Page number passed to fetchPage. It starts at 1 and only appendData advances it, after a
     * page's items are added.
     */
    protected int pageIndex = 1;
    /**
     * Running count of items added, compared with totalCount in addLoadedCount to decide whether
     * another page exists.
     */
    protected int loadedCount = 0;
    /**
     * Expected item total, set by the subclass; once loadedCount reaches it the footer shows the
     * end.
     */
    protected int totalCount;
    /**
     * Gate that allows one request at a time. It is cleared before each request and set again only
     * by addLoadedCount, a footer click, or a subclass whose handleResponse cannot use an answer.
     */
    protected boolean canLoadMore = true;
    protected ArrayList<T> dataList;
    protected ListDataAdapter<T> adapter;
    protected View placeholderView;
    protected String bookListId;
    protected PlayTrendsView playTrendsView;

    /**
     * The error branch switches to the UI thread before touching views, while the response branch
     * passes the raw object to handleResponse on whatever thread delivered it.
     */
    private HttpEventListener httpCallback = new HttpEventListener() {

        @Override
        public void onHttpEvent(int eventId, Object msg) {
            switch (eventId) {
                // 请求出错
                case 0:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            footerView.setEnabled(true);
                            // Keeps the scroll trigger from retrying; only a footer click,
                            // possible now that the footer is enabled, reopens the gate.
                            canLoadMore = false;
                            loadMoreProgress.setVisibility(View.GONE);
                            loadMoreText.setText(getResources().getString(R.string.cloud_note_error));
                        }
                    });
                    break;
                // 请求完成
                case 5:
                    handleResponse(msg);
                    break;
            }
        }
    };

    private void init() {
        listView = (ListView) findViewById(R.id.booklist_lv);
        listView.setDrawingCacheEnabled(true);
        // The footer is added before setAdapter, because older platform versions accept footer
        // views only before an adapter is set.
        initFooter();
        adapter = createAdapter();
        listView.setAdapter(adapter);
        // pageIndex is still 1 here, so this loads the first page.
        requestNextPage();
    }

    /**
     * 发起请求获取更多图书的数据
     */
    private void requestNextPage() {
        // Closing the gate before the call drops further scroll or click triggers until the answer
        // has been handled.
        if (canLoadMore) {
            canLoadMore = false;
            fetchPage(pageIndex, httpCallback);
        }
    }

    /**
     * 追加数据时的页脚
     */
    private void initFooter() {
        footerView = View.inflate(this, R.layout.booklist_channel_footerview, null);
        loadMoreProgress = footerView.findViewById(R.id.load_more_progress);
        // The progress background must be an AnimationDrawable. It runs from creation and is only
        // shown or hidden through visibility afterwards.
        AnimationDrawable ad = (AnimationDrawable) loadMoreProgress.getBackground();
        ad.start();
        loadMoreText = (TextView) footerView.findViewById(R.id.load_more_text);
        // Disabled until a request fails, so tapping the footer while a page is loading does
        // nothing.
        footerView.setEnabled(false);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                footerView.setEnabled(false);
                // Forces the gate open so requestNextPage fires even though the error branch
                // closed it.
                canLoadMore = true;
                loadMoreProgress.setVisibility(View.VISIBLE);
                loadMoreText.setText(getResources().getString(R.string.dealing_tip));
                requestNextPage();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        listView.addFooterView(footerView);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a right-push transition.
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @SuppressLint("SetTextI18n")
    protected void showEnd() {
        // Closes the gate so the scroll trigger stops requesting pages.
        canLoadMore = false;
        loadMoreProgress.setVisibility(View.GONE);
        loadMoreText.setText("END");
    }

    /**
     * 收到请求响应时,触发此方法
     *
     * @param response 网络请求的响应
     */
    protected abstract void handleResponse(Object response);

    protected abstract void setContentLayout();

    /**
     * 获取更多图书数据
     *
     * @param nextPage 加载的下一页
     * @param listener 图书数据加载完毕后的回调
     */
    protected abstract void fetchPage(int nextPage, HttpEventListener listener);

    /**
     * 创建适配器
     */
    protected abstract ListDataAdapter<T> createAdapter();

    /**
     * 追加页面数据
     */
    protected void appendData(final ArrayList<T> list) {
        // Posted to the activity handler so the adapter changes run there. pageIndex advances only
        // after the items are added, so the next fetchPage asks for the following page.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                dataList = list;
                adapter.addItems(dataList);
                adapter.notifyDataSetChanged();
                pageIndex++;
            }
        });
    }

    /**
     * 加载的数目累加
     */
    protected void addLoadedCount(int value) {
        // Example: with totalCount 35 and loadedCount 20, a value of 15 makes 35, which is not
        // below 35, so the gate stays closed and the end is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadedCount += value;
                if (loadedCount < totalCount) {
                    canLoadMore = true;
                } else {
                    // 标志到底了,不再需要加载更多
                    canLoadMore = false;
                    showEnd();
                }
            }
        });
    }

    protected void setupScrollListener() {
        APP.setPauseOnScrollListener(listView, new AbsListView.OnScrollListener() {
            private int lastVisibleItem;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Subtracting one more than the last visible position skips the footer row.
                // Example: 10 data rows plus the footer, first visible 5, count 6: positions 5 to
                // 10 are visible, giving 9, which equals adapter.getCount() - 1.
                lastVisibleItem = firstVisibleItem + visibleItemCount - 1 - 1;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LOG.I("LOG", "onScrollStateChanged:" + scrollState);
                // Requests only once scrolling stops with the last data row in view and the footer
                // still attached; the gate inside requestNextPage filters repeats.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        lastVisibleItem == adapter.getCount() - 1 && listView.getFooterViewsCount() > 0) {
                    requestNextPage();
                }
            }
        });
        // Clears any item click listener on the list.
        listView.setOnItemClickListener(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter hears configuration changes only in multi-window mode; the null check covers
        // calls before init has created it.
        if (APP.isInMultiWindowMode) {
            if (adapter != null) {
                adapter.onConfigChanged(newConfig);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: init finds the list in the content layout, and the scroll listener reads
        // the listView and adapter that init creates.
        setContentLayout();
        init();
        setupScrollListener();
    }
}
