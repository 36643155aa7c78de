package com.torbedor.iReader.online.ui.booklist.detail;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.Entrance.BookListEntrance;
import com.torbedor.net.HttpEventListener;
import com.vellelor.cata.zyts.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The edit page of the user's own book list (BookListEntrance.startEditBookList, extras
 * "bookListId" and "bookListName"): the list's books, paged, and below them the books readers
 * added (AbsActivityDetail's replenish part), which the page shows even when there are none.
 */
public class ActivityDetailEdit extends AbsActivityDetail {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which builds the page and loads it.
        mBookListId = getIntent().getStringExtra("bookListId");
        super.onCreate(savedInstanceState);
    }

    /** The "can_add" flag of the page requests: the owner's own view. */
    @Override
    protected String getBookListId() {
        return "true";
    }

    @Override
    protected void initContentViews() {
        setContentView(R.layout.booklist_detail_edit);
        mListView = (ViewLoadMore) findViewById(R.id.listView_lv);
        mBookAdapter = new BookListAdapter(getCoverFragmentManager(), new ArrayList<AbsBeanDetail>(), this, true, mBookListId);
        mListView.setAdapter(mBookAdapter);
        mListView.setLoadMoreListener(mLoadMoreListener);
    }

    /** The list's head with its first page of books and the first added books. */
    @Override
    protected void loadData() {
        mDetailModel = new BookListApi();
        mIsLoading = true;
        mDetailModel.fetchDetail(mBookListId, getBookListId(), new HttpEventListener() {
            @Override
            public void onHttpEvent(int type, Object msg) {
                BeanDetail detail = null;
                if (type == 5 && msg != null) {
                    try {
                        JSONObject json = new JSONObject((String) msg);
                        if ("OK".equalsIgnoreCase(json.optString("msg"))) {
                            JSONObject body = json.getJSONObject("body");
                            detail = BookListParser.parseBeanDetail(body);
                            detail.mDetailBookList = BookListParser.parseBooks(body.optJSONArray(BookListKeys.BOOKS));
                            JSONObject added = body.getJSONObject(BookListKeys.ADDITION_BOOKS);
                            detail.mBeanUpdate.mTotalRepNum = added.optInt(BookListKeys.TOTAL);
                            detail.mReplenishBookList = BookListParser.parseReplenishBooks(added.optJSONArray(BookListKeys.ADDITION_BOOKS));
                        }
                    } catch (Exception e) {
                        detail = null;
                    }
                }
                final BeanDetail loaded = detail;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsLoading = false;
                        if (loaded == null) {
                            mListView.showError();
                            return;
                        }
                        mBeanDetail = loaded;
                        mTotalCount = loaded.mBeanUpdate.mTotalBookCount;
                        mBookAdapter.addItems(loaded.mDetailBookList);
                        mBookAdapter.notifyDataSetChanged();
                        // Page 1 came with the head; load-more asks for the next one.
                        mPageNum++;
                        updateLoadedCount(loaded.mDetailBookList.size());
                    }
                });
            }
        });
    }

    @Override
    protected void onViewClick(View v) {
        if (v == mNoNetView) {
            mNoNetView.setVisibility(View.GONE);
            resetState();
        } else if (v == mLoadMoreView && mBeanDetail != null) {
            BookListEntrance.startReplenishList(this, mBeanDetail.mBeanUpdate.mTotalRepNum, mBookListId,
                    mBeanDetail.mBeanUpdate.mName, mBeanDetail.mBeanUpdate.mCanAdd);
        }
    }
}
