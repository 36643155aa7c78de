/*
 * Base screen for a book-list detail page that loads its data, pages in extra "replenish" books as
 * the user scrolls, and handles sharing and adding books. onCreate calls init, which builds the
 * subclass content views and then the replenish footer views, wires the no-network click and then
 * either loads data or shows the no-network view. The load-more listener, updateLoadedCount,
 * appendBooks and updateReplenishList share the paging state (mPageNum, mLoadCount, mTotalCount,
 * mHasMore, mIsLoading), and resetState clears it and runs init again. Sharing and adding books
 * are both gated on mBeanDetail, which the subclasses fill.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareListener;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.general.ListLayoutView;
import com.torbedor.net.HttpEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbsActivityDetail extends ActivityBase {

    protected BookListApi mDetailModel;
    protected String mBookListId;
    //总的booklist数目
    protected int mTotalCount;
    protected int mPageSize;

    //数量
    protected TextView mCountTv;
    protected TextView mAuthorTv;
    protected ViewLoadMore mListView;
    protected ViewCenterDrawableTV mNoDataView;
    protected TextView mCommentNumTv;
    protected TextView mSaveTv;
    protected TextView mCommentTv;
    protected TextView mNumberTv;
    protected TextView mTitleTv;
    protected TextView mSubtitleTv;
    protected TextView mDescTv;
    protected TextView mTimeTv;
    protected TextView mFavTv;
    protected TextView mHotTv;

    protected BookListAdapter mBookAdapter;
    protected ReplenishAdapter mReplenishAdapter;

    protected BeanDetail mBeanDetail;

    //已加载数目
    protected int mLoadCount = 0;
    /**
     * Page sent with the next replenish request; it starts at 1, advances only inside appendBooks
     * once items reach an adapter, and resetState puts it back to 1.
     */
    protected int mPageNum = 1;
    /**
     * Cleared when a page comes back empty or when the loaded count reaches mTotalCount; after
     * that, load-more requests and updateLoadedCount return at once until resetState sets it
     * again.
     */
    protected boolean mHasMore = true;

    protected View mContentView;
    protected View mNoNetView;

    protected View mReplenishView;
    private View mDivideLine;//补书部分和推荐列表的间隔线

    /**
     * isBookLimitReached blocks adding once the list's total count is at or above this value, so a
     * list holding 300 books accepts no more.
     */
    public final static int MAX_BOOK_COUNT = 300;
    public final static int TYPE_NORMAL = 1;
    public final static int TYPE_EDIT = 2;
    protected static final String CAN_SHARE = "canShare";

    /**
     * Guards against overlapping load-more requests; it is set before the request goes out and
     * cleared on the UI thread on each handled exit path.
     */
    protected boolean mIsLoading;

    /**
     * Forwards every click to the subclass's onViewClick and then reports the click to the
     * analytics helper, so subclasses never register their own listener.
     */
    protected View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            onViewClick(v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    
    protected ViewLoadMore.LoadMoreListener mLoadMoreListener = new ViewLoadMore.LoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Once all books are known to be loaded, further scroll-to-end events do nothing.
            if (!mHasMore) {
                return;
            }
            // A second trigger while a request is in flight is dropped rather than queued, so the
            // same page is never fetched twice at once.
            if (mIsLoading){
                return;
            }else {
                mIsLoading = true;
            }
            // Requests page mPageNum, passing both the stored mBookListId and the subclass's
            // getBookListId().
            mDetailModel.fetchReplenishBooks(mBookListId, mPageNum, getBookListId(), new HttpEventListener() {
                @Override
                public void onHttpEvent(int type, final Object msg) {
                    switch (type) {
                        // 数据返回
                        case 5:
                            // The response body arrives as a JSON string; a null body just frees
                            // the loader so the next scroll can retry.
                            if (msg == null) {
                                resetLoadingState();
                                return;
                            }
                            final String jsonStr = (String) msg;
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                JSONArray books = new JSONArray();
                                // getString throws when "msg" is absent; that case ends in the
                                // catch below, which also only clears the loading flag.
                                String status = jsonObject.getString("msg");
                                if ("OK".equalsIgnoreCase(status)) {
                                    books = jsonObject.getJSONArray("body");
                                } else {
                                    resetLoadingState();
                                    return;
                                }
                                if (books == null) {
                                    resetLoadingState();
                                    return;
                                }
                                // An empty page is taken as the end of the list: on the UI thread
                                // it stops paging and refreshes the replenish footer.
                                if (books.length() == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mHasMore = false;
                                            updateReplenishList();
                                            mIsLoading = false;
                                        }
                                    });
                                    return;
                                }
                                // Parsing runs on the callback's thread, and only the adapter and
                                // counter updates are moved to the main thread.
                                final ArrayList<AbsBeanDetail> books2 = BookListParser.parseBooks(books);
                                if (books2 != null && books2.size() > 0) {
                                    // appendBooks posts the adapter update and page advance
                                    // through the handler, while the loaded count is updated
                                    // through runOnUiThread.
                                    appendBooks(books2);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateLoadedCount(books2.size());
                                            mIsLoading = false;
                                        }
                                    });
                                } else {
                                    resetLoadingState();
                                }
                            } catch (Exception e) {
                                // Any parse or cast failure leaves mHasMore and mPageNum as they
                                // were, so the next scroll retries the same page.
                                resetLoadingState();
                            }
                            break;
                        // 请求出错
                        case 0:
                            // On a request error the list shows its error state and the loader is
                            // freed for a retry.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mListView.showError();
                                    mIsLoading = false;
                                }
                            });
                    }
                }
            });
        }
    };

    /**
     * Clears the loading flag on the UI thread, the same thread that changes the other paging
     * fields.
     */
    private void resetLoadingState(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsLoading = false;
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Adds a slide-out-to-the-right animation for every way the screen closes.
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    protected abstract String getBookListId();

    /**
     * 点击事件处理
     *
     * @param v
     */
    protected abstract void onViewClick(View v);

    /**
     * 清空状态并重新初始化
     */
    protected void resetState() {
        // Paging counters go back to their start values before init rebuilds the views and
        // reloads, so the first fetch after a reset asks for page 1.
        mPageNum = 1;
        mHasMore = true;
        mLoadCount = 0;
        mTotalCount = 0;
        mIsLoading = false;
        init();
    }

    /**
     * 分享列表出去
     */
    protected void shareBookList() {
        //统计
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        // The analytics event is sent before any check, so attempts that are then refused are
        // still counted.
        params.put("id", mBookListId);
        params.put("pos", "bklist");
        BEvent.event("share", params);

        if (BookListShareUtil.isBusy()) return;
        // A list whose status is "check" cannot be shared yet, and a list that is not public
        // cannot be shared at all; both show a toast instead.
        if (mBeanDetail != null && "check".equalsIgnoreCase(mBeanDetail.mStatus)) {
            APP.showToast(R.string.booklist_detail_share_prompt);
            return;
        }
        if (mBeanDetail != null && !"public".equalsIgnoreCase(mBeanDetail.mBeanUpdate.mIsPublic)) {
            APP.showToast(R.string.booklist_share_not_support);
            return;
        }
        if (mBeanDetail != null && mBeanDetail.mDetailBookList != null && mBeanDetail.mDetailBookList.size() > 0) {
            // The first book's cover becomes the share image, so a list with no books cannot be
            // shared.
            BeanDetailBook beanDetailBook = (BeanDetailBook) mBeanDetail.mDetailBookList.get(0);
            if (beanDetailBook != null) {
                // The list id is appended twice: once straight after the share base URL and once
                // as the id parameter, followed by act=share.
                String strUrl = URL.URL_BOOKLIST_SHARE + mBeanDetail.mBeanUpdate.mId + "&id=" + mBeanDetail.mBeanUpdate.mId + "&act=share";
                JSONObject shareObj = BookListShareUtil.buildShareParams(APP.getString(R.string.my_booklist_my) + ":"
                        + mBeanDetail.mBeanUpdate.mName, mBeanDetail.mBeanUpdate.mDescription, URL.appendURLParam(strUrl), beanDetailBook.mBookCoverUrl);
                Share.getInstance().shareWeb(this, shareObj, new ShareListener());
            } else {
                APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
            }
        } else if (mBeanDetail == null) {
            // Without detail data the failure is reported as a network error.
            APP.showToast(R.string.tip_net_error);
        } else if (mBeanDetail != null && (mBeanDetail.mDetailBookList == null || mBeanDetail.mDetailBookList.size() == 0)) {
            APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
        }
    }

    /**
     * 补书
     * @param cid 来源
     * @param requestCode 请求类型
     */
    protected void startAddBook(int cid, int requestCode) {
        // Adding is skipped while the share helper is busy, while detail data is missing, or when
        // the list is already full.
        if (BookListShareUtil.isBusy())
            return;
        if (mBeanDetail == null) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        if (isBookLimitReached()){
            return;
        }
        Intent intent = new Intent(this, ActivityBookListAddBook.class);
        int listId = 0;
        // A non-numeric list id is logged and sent as 0.
        try {
            listId = Integer.parseInt(mBookListId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("BOOK_LIST_ID", listId);
        intent.putExtra("FROM_SOURCE", cid);
        intent.putExtra("BOOK_LIST_NAME", mBeanDetail.mBeanUpdate.mName);
        intent.putExtra("BOOK_LIST_BOOK_COUNT", mBeanDetail.mBeanUpdate.getTotalBookCount());
        // The result comes back through onActivityResult with the caller's request code.
        startActivityForResult(intent, requestCode);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    protected boolean isBookLimitReached(){
        // A missing book list counts as not full; the caller has already checked that mBeanDetail
        // is non-null.
        if (mBeanDetail.mDetailBookList == null) {
            return false;
        }
        if (mBeanDetail.mBeanUpdate.getTotalBookCount() >= MAX_BOOK_COUNT) {//书单限制
            APP.showToast(R.string.booklist_most_add_book_numbers);
            return true;
        }else {
            return false;
        }
    }


    /*=========================================setup content=====================================================================*/

    /**
     * 加载数据或显示无网络界面
     */
    protected void loadOrShowNoNet() {
        int netType = DeviceInfor.getNetType(APP.getAppContext());

        // Only with no network is onContentReady called, with the no-network view shown instead
        // of a load.
        if (netType == DeviceInfor.NET_TYPE_NONE) {
            mNoNetView.setVisibility(View.VISIBLE);
            onContentReady();
        } else {
            // With any network type other than none, the subclass loads its data and the
            // no-network view is left as it is.
            loadData();
        }
    }

    /**
     * 加载数据
     */
    protected abstract void loadData();

    /**
     * 无网络时调用
     */
    protected void onContentReady() {

    }

    /*
     * 无网络 点击
     */
    protected void setNoNetClickListener() {
        mNoNetView.setOnClickListener(mClickListener);
    }

    /**
     * 添加点击加载更多
     */
    protected RelativeLayout addLoadMoreFooter(ViewGroup container, int mRemainBookNum) {
        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        // Inflated without a parent, so the 45dp-high layout params below decide its size when it
        // is added to the container.
        RelativeLayout loadMoreView = (RelativeLayout) layoutInflater.inflate(R.layout.booklist_detail_item_load_more, null);
        //点击加载更多，显示剩余书数

        TextView textView = (TextView) loadMoreView.findViewById(R.id.click_load_more_tv);
        // The label shows the remaining-book count passed in; for example, 5 is rendered into the
        // load-more text.
        textView.setText(IMenu.file2ShelfHTML(APP.getString(R.string.booklist_detail_load_more), mRemainBookNum));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(APP.getAppContext(), 45));
        container.addView(loadMoreView, lp);
        // Taps on the footer reach the subclass through mClickListener and onViewClick.
        loadMoreView.setOnClickListener(mClickListener);
        return loadMoreView;
    }

    /**
     * Order matters: initReplenishViews finds mNoNetView and mListView, which
     * setNoNetClickListener and loadOrShowNoNet then use, so swapping these steps would leave
     * those fields null.
     */
    protected final void init() {
        initContentViews();
        initReplenishViews();
        setNoNetClickListener();
        loadOrShowNoNet();
    }

    /**
     * 更新补书列表
     */
    protected void updateReplenishList() {
        if (mBeanDetail == null) return;
        // A non-empty replenish list gets a fresh adapter on each call; with more than 3 replenish
        // books in total, for example 5, a load-more footer showing 5 is added.
        if (mBeanDetail.mReplenishBookList != null && mBeanDetail.mReplenishBookList.size() > 0) {
            mReplenishAdapter = new ReplenishAdapter(this, mBeanDetail.mReplenishBookList, mBookListId, mBeanDetail.mBeanUpdate.mName, mBeanDetail.mBeanUpdate.mCanAdd);
            mReplenishBookList.setAdapter(mReplenishAdapter);
            mReplenishAdapter.notifyDataSetChanged();
            if (mBeanDetail.mBeanUpdate.mTotalRepNum > 3) {
                mLoadMoreView = addLoadMoreFooter(mReplenishBookList, mBeanDetail.mBeanUpdate.mTotalRepNum);
            }
            // The current footer is detached before the replenish part is added, so repeated calls
            // do not stack footers.
            mListView.detachFooter();
            mDefaultTv.setVisibility(View.GONE);
            mListView.addFooterView(mReplenishView);
            mListView.setLoadingMore(true);
        }else {
            // With no replenish books, only the edit screen shows the replenish part, with its
            // default text visible.
            if (this instanceof ActivityDetailEdit) {
                mListView.detachFooter();
                mDefaultTv.setVisibility(View.VISIBLE);
                mListView.addFooterView(mReplenishView);
            }
        }
    }

    /**
     * 更新已加载数量
     *
     * @param pageCount 条目
     */
    protected void updateLoadedCount(int pageCount) {
        // Example with a total of 25 and pages of 10, 10 and 5: after 20 paging continues, and
        // after 25 mHasMore turns false and the replenish list is shown.
        if (!mHasMore) {
            return;
        }
        mLoadCount += pageCount;
        if (mLoadCount < mTotalCount) {
            mHasMore = true;
        } else {
            mHasMore = false;
            updateReplenishList();
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 更新评论数
        if (requestCode == 4355 && data != null) {
            if (mBeanDetail != null) {
                mBeanDetail.mCommentNum = data.getIntExtra("commentCount", mBeanDetail.mCommentNum);
                if (this instanceof ActivityDetailEdit) {
                    if (mCommentNumTv != null) {
                        mCommentNumTv.setText("" + mBeanDetail.mCommentNum);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs straight after the base onCreate, so the layout must already be in place by
        // the time initReplenishViews calls findViewById.
        init();
    }

    // ====== content ======
    // widgets
    protected TextView mRightContentTv;

    protected TextView mLeftTitleTv;
    protected ViewCenterDrawableTV mDefaultTv;
    private TextView mEditTv;
    protected ListLayoutView mReplenishBookList;
    private LinearLayout mReplenishTitleLayout;

    protected RelativeLayout mLoadMoreView;

    //初始化内容部分的view
    protected abstract void initContentViews();

    //初始化 补书的view
    protected void initReplenishViews() {
        // The list and the no-network view come from the activity layout; the other replenish
        // widgets come from a separately inflated part, which updateReplenishList later attaches
        // as the list footer.
        mListView = (ViewLoadMore) findViewById(R.id.listView_lv);
        mReplenishView = View.inflate(getApplicationContext(), R.layout.booklist_detail_replenish_part, null);
        mRightContentTv = (TextView) mReplenishView.findViewById(R.id.common_right_content_tv);
        mReplenishTitleLayout = (LinearLayout) mReplenishView.findViewById(R.id.replenish_title_ll);
        mReplenishBookList = (ListLayoutView) mReplenishView.findViewById(R.id.booklist_replenish_book_lv);
        mLeftTitleTv = (TextView) mReplenishView.findViewById(R.id.common_left_title_tv);
        mHotTv = (TextView) mReplenishView.findViewById(R.id.hot_tv);
        mDivideLine = mReplenishView.findViewById(R.id.divide_line);
        mDefaultTv = (ViewCenterDrawableTV) mReplenishView.findViewById(R.id.replenish_default_tv);
        mLeftTitleTv.setText(APP.getString(R.string.booklist_detail_repenish));
        mNoNetView = findViewById(R.id.booklist_channel_no_net);

        // The edit screen drops the title padding and shows the divider between the replenish part
        // and the list above it.
        if (this instanceof ActivityDetailEdit) {
            mReplenishTitleLayout.setPadding(0, 0, 0, 0);
            mDivideLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加更多书籍
     *
     * @param books
     */
    protected void appendBooks(final ArrayList<AbsBeanDetail> books) {
        // The page number advances only when an adapter exists, so without one the next load-more
        // requests the same page again.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBookAdapter != null) {
                    mBookAdapter.addItems(books);
                    mBookAdapter.notifyDataSetChanged();
                    mPageNum++;
                }
            }
        });
    }

    //数据keys
    class BookListKeys {
        static final String ID = "id";
        static final String NAME = "name";
        static final String USER_NICK = "user_nick";
        static final String USER_NAME = "user_name";
        static final String TYPE = "type";
        static final String DESCRIPTION = "description";
        static final String BOOKS = "books";
        /**
         * TOTAL_COUNT and TOTAL both name the same "total" field.
         */
        static final String TOTAL_COUNT = "total";
        static final String ADDITION_BOOKS = "addition_books";
        static final String TOTAL = "total";
        static final String COUNT = "count";
        static final String FAV_NUM = "fav_num";
        static final String TAGS = "tags";
        static final String LIKE = "like";
        static final String COMMENT_NUM = "comment_num";
        static final String LIKABLE = "likable";
        static final String FAVORITE_ABLE = "favorite_able";
        static final String IS_PUBLIC = "is_public";
        static final String STATUS = "status";
        static final String CREATE_TIME = "create_time";
        static final String UPDATE_TIME = "update_time";
        static final String AVATAR = "avatar";
        static final String USER_LEVEL = "user_level";
        static final String CAN_ADD = "can_add";
    }

    /**
     * Field names read from each book entry of a list response.
     */
    class BookKeys {
        static final String ID = "id";
        static final String NAME = "name";
        static final String AUTHOR = "author";
        static final String DESCRIPTION = "description";
        static final String COVER = "cover";
        static final String IS_REMOVED = "is_removed";
        static final String LIKABLE = "likable";
        static final String CAN_ADD_BOOKSHELF = "can_add_bookshelf";
        static final String IS_ISBN = "is_isbn";
        static final String FEE_UNIT = "fee_unit";
        static final String LIKE = "like";
        static final String BOOK_TYPE = "book_type";
        static final String COPYRIGHT = "copyright";
        static final String READABLE = "readable";
    }

    /**
     * Field names read from each book comment entry.
     */
    class BookCommentKeys {
        static final String CMNT_ID = "cmnt_id";
        static final String BOOK_ID = "book_id";
        static final String AUTHOR = "author";
        static final String NAME = "name";
        static final String LIKE_NUM = "like_num";
        static final String NICK_NAME = "nick_name";
    }

}
