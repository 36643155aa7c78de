/*
 * Shows one book list's detail screen. requestDetail fetches the detail JSON, and
 * DetailHttpCallback stores it in mDetailJson and posts back to the main thread. refreshBookList
 * then parses it into mBeanDetail through parseDetail, and refreshViews binds the header, cover
 * stack, counts, avatar and book adapter. Further pages come from mLoadMoreListener, which
 * advances mPageIndex and feeds updateLoadedCount; once mLoadedCount reaches mTotalCount,
 * loadReplenishList adds the replenish footer. onClickView handles collect, like, share, comment
 * and add-book. onActivityResult resets paging through reloadAll, and the saved mBeanDetail and
 * totals let a recreated fragment render without a request.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.voice.FloatStatistics;
import com.vellelor.cata.zyts.theme.ThemeColors;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.BookListEntrance;
import com.torbedor.iReader.Entrance.CommentEntrance;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareStatusListener;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.online.ui.booklist.ActivityMyBookList;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.extension.view.BallProgressBar;
import com.torbedor.iReader.ui.extension.view.BookShelfMenuView;
import com.torbedor.iReader.ui.extension.view.CircleImageView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.general.ListLayoutView;
import com.torbedor.iReader.ui.presenter.BookListDetailPresenter;
import com.torbedor.iReader.ui.view.CustomListView;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.TitleBarLayout;
import com.torbedor.iReader.widget.BlurUtil;
import com.torbedor.net.HttpEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnStatusBarModeListener so the list view can report dark or light status-bar mode;
 * onStatusBarModeChanged forwards each change and keeps the last one in mStatusBarDark for
 * onResume.
 */
public class BookListDetailFragment extends BaseFragment<BookListDetailPresenter> implements CustomListView.OnStatusBarModeListener {
    public static final int MODE_DEFAULT = 1; // 默认模式
    public static final int MODE_EDIT = 2; // 编辑模式
    public static final int TYPE_EDIT = 1; // 可编辑的
    /**
     * Static, so it is shared by all instances. onCreate sets it to false, and onActivityResult
     * sets it to true for request codes 4359 and 4354.
     */
    public static boolean needRefresh = false; // 退出页面是否需要刷新
    protected static final String EXTRA_CAN_SHARE = "canShare"; // 公开性质
    /**
     * Read from the "bookListId" argument in onCreate. goToAddBook parses it as an int and sends 0
     * when it is not numeric.
     */
    protected String mBookListId;
    protected BeanDetail mBeanDetail; // 书单详情
    /**
     * Page number for the next fetchReplenishBooks call. It starts at 1, refreshViews moves it to
     * 2 for the page that came with the detail, appendBooks adds one per appended page, and
     * reloadAll sets it back to 1.
     */
    protected int mPageIndex = 1;
    protected boolean mHasMore = true;
    /**
     * Number of books counted so far. updateLoadedCount compares it with mTotalCount, the total
     * from the detail body, to decide mHasMore; reloadAll zeroes both.
     */
    protected int mLoadedCount = 0;
    protected int mTotalCount;
    /**
     * The addition_books total, saved and restored with the instance state. parseDetail also
     * copies the same value into mBeanDetail.mBeanUpdate.mTotalRepNum.
     */
    protected int mTotalAddBooks;
    /**
     * Keeps page requests from overlapping. It is set before fetchReplenishBooks and cleared on
     * the UI thread on each response path, including errors.
     */
    protected boolean mLoadingMore;
    protected BookListApi mBookListApi;
    /**
     * isBookListFull refuses to add books once the list's total count reaches this cap.
     */
    public static final int MAX_BOOK_COUNT = 300;
    /**
     * Raw detail response written by DetailHttpCallback. refreshBookList stops early when it is
     * empty and otherwise parses it.
     */
    String mDetailJson;
    //fragment重建需考虑的字段
    private boolean mIsRestored;
    /**
     * Last mode from onStatusBarModeChanged, applied again in onResume.
     */
    private boolean mStatusBarDark = true; // 默认dark
    /**
     * Once a blurred cover has been set as badge 4, later covers skip the blur.
     * resetReplenishImageFlag clears it before each reload so the new first cover is blurred
     * again.
     */
    private boolean mReplenishImageLoaded = false;
    // 最大高度
    private int mIntroduceMaxHeight = Util.dipToPixel(APP.getAppContext(), 130);
    /**
     * onCreate sets this to false before onCreateView reads it, so the decor-view recolouring
     * there is skipped.
     */
    private boolean mNeedStatusBarColor = true; // 是否需要沉侵式处理
    /**
     * 10dp in pixels, set in onCreate and used as the list divider height when the list has books.
     */
    private int  mDividerHeight;
    /**
     * Shared listener for the views wired in bindClickListeners, the description row and the
     * load-more row. onClickView tells them apart by identity, then the click is reported to the
     * analytics helper.
     */
    protected View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            onClickView(v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * 由主线程执行，处理动画
     */
    boolean mPendingAnimation = false;
    /**
     * Copy of the callback's skipLoading flag, kept until onAnimation can run the deferred
     * refreshBookList. Both pending flags are cleared after that run and in onCreate.
     */
    boolean mPendingDetailRefresh = false;

    // 加载更多
    protected ViewLoadMore.LoadMoreListener mLoadMoreListener = new ViewLoadMore.LoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Returns at once when paging has ended or a request is already in flight, so
            // scrolling can call this repeatedly.
            if (!mHasMore) {
                return;
            }
            if (mLoadingMore) {
                return;
            }
            mLoadingMore = true;
            // Requests page mPageIndex. getCanAddTag lets subclasses change the flag sent with
            // each page; this class sends "false".
            mBookListApi.fetchReplenishBooks(mBookListId, mPageIndex, getCanAddTag(), new HttpEventListener() {

                @Override
                public void onHttpEvent(int n, Object obj) {
                    switch (n) {
                        case 5:
                            if (obj == null) {
                                resetLoadingState();
                                return;
                            }
                            String response = (String) obj;
                            try {
                                JSONObject json = new JSONObject(response);
                                JSONArray jsonArray = new JSONArray();
                                // Only a msg of OK, in any case, counts as data. Any other msg, a
                                // parse exception, or an empty parse result only clears
                                // mLoadingMore through resetLoadingState.
                                if ("OK".equalsIgnoreCase(json.getString("msg"))) {
                                    jsonArray = json.getJSONArray("body");
                                    if (jsonArray != null) {
                                        // An empty page ends paging directly: mHasMore is cleared
                                        // and the replenish footer is loaded without going through
                                        // updateLoadedCount.
                                        if (jsonArray.length() == 0) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    mHasMore = false;
                                                    loadReplenishList();
                                                    mLoadingMore = false;
                                                }
                                            });
                                            return;
                                        }
                                        // appendBooks posts the adapter update through getHandler,
                                        // and the count update is queued separately on the UI
                                        // thread. updateLoadedCount may then end paging and load
                                        // the replenish list.
                                        final ArrayList<AbsBeanDetail> books = BookListParser.parseBooks(jsonArray);
                                        if (books != null && books.size() > 0) {
                                            appendBooks(books);
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateLoadedCount(books.size());
                                                    mLoadingMore = false;
                                                }
                                            });
                                        } else {
                                            resetLoadingState();
                                        }
                                    } else {
                                        resetLoadingState();
                                    }
                                } else {
                                    resetLoadingState();
                                }
                            } catch (Exception e) {
                                resetLoadingState();
                            }
                            break;
                        // Event 0 shows the list's error state and frees the guard, so a later
                        // load-more can request the same page again.
                        case 0:
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    mListView.showError();
                                    mLoadingMore = false;
                                }
                            });
                            break;
                    }
                }
            });
        }
    };
    protected TextView mBookCountTv;
    protected TextView mTitleTv;
    private float mDensity; // 屏幕分辨率转换比例
    private TitleBarLayout mTitleBar; // 标题
    private ViewHeadDetail mHeadDetailView; // 堆砌封面的区域
    protected TextView mCommentNumTv; // 评论数
    protected TextView mShareNumTv; // 分享数
    protected TextView mCollectNumTv; // 收藏数
    protected TextView mLikeNumTv;// 喜欢一下
    protected TextView mAskBookListTv;// 求书单
    protected TextView mHotTv;// 热度
    protected View mHeadView; // 上方headView
    private ViewReplenishContainer mReplenishContainer; // 补书
    protected BookListAdapter mBookAdapter; // adapter
    protected ViewLoadMore mListView; // listView
    protected RelativeLayout mLoadMoreView; // 查看更多
    private View mRootView; // 容器
    protected ReplenishAdapter mReplenishAdapter; // 补书adapter
    private CircleImageView mAvatarView;// 作者头像
    protected TextView mEmptyTv; // 空页面展示
    // 补书区域
    protected View mReplenishPartView;
    protected TextView mReplenishRightTv;
    protected TextView mReplenishTitleTv;
    protected ViewCenterDrawableTV mReplenishDefaultTv;
    protected ViewCenterDrawableTV mHeadReplenishDefaultTv;
    private LinearLayout mReplenishTitleLayout;
    private View mDivideLine;
    protected ListLayoutView mReplenishBookLv;
    private View mDescriptionLayout; // 简介下方点击区域
    private BookShelfMenuView mMenuView; // 菜单view对象
    protected TextView mUserLevelTv; // 等级
    protected TextView mUserNameTv; // 用户名
    protected TextView mTagTv; // 标签
    private TextView mDeployTv;
    // 简介
    private LinearLayout mIntroduceLayout;
    protected TextView mIntroduceTv;
    private View mSelfDivideLine;

    private LinearLayout mEditContainer;
    private LinearLayout mEditAddBookLayout;//编辑栏条目
    private TextView mIntroduceHideTv;
    private Button mEditButton;
    private View mStatusBarView;
    private TextView mStatusTv;
    private PlayTrendsView mPlayTrendsView;
    private Drawable mEditDefaultDrawable;
    BallProgressBar mLoadingBar;
    protected View mNoNetView;

    public BookListDetailFragment() {
        setPresenter(new BookListDetailPresenter(this));
    }

    /**
     * Measures the whole text as one line with a fresh Paint that copies only the text size, so
     * the view's typeface and spacing are not applied. refreshViews compares the result with the
     * screen width minus 75dp to decide whether the expand control appears.
     */
    public static float measureTextWidth(TextView wigget) {
        float textWidth = 0;

        Paint paint = new Paint();
        paint.setTextSize(wigget.getTextSize());

        String text = wigget.getText().toString();
        textWidth = paint.measureText(text);
        return textWidth;
    }

    /**
     * Replaces mBeanDetail with an empty BeanDetail before parsing, so a msg other than OK leaves
     * a bean with default fields, and a parser result of null leaves the field null. The body must
     * contain books and addition_books; a missing key throws JSONException, which is only printed
     * and leaves the bean partly filled.
     */
    private void parseDetail(String json) {
        mBeanDetail = new BeanDetail();
        try {
            JSONObject jsonObj = new JSONObject(json);
            if ("OK".equalsIgnoreCase(jsonObj.getString("msg"))) {
                JSONObject ja = jsonObj.getJSONObject("body");
                mBeanDetail = BookListParser.parseBeanDetail(ja);
                if (mBeanDetail == null) {
                    return;
                }
                // mTotalCount is what updateLoadedCount measures paging against.
                mTotalCount = mBeanDetail.mBeanUpdate.mTotalBookCount;

                JSONArray books = ja.getJSONArray(BookListKeys.BOOKS);
                mBeanDetail.mDetailBookList = BookListParser.parseBooks(books);
                JSONObject addtionBooks = ja.getJSONObject(BookListKeys.ADDITION_BOOKS);
                // addition_books holds its own array under the same key, plus a total. The total
                // goes into the bean through optInt, which gives 0 when absent, and into
                // mTotalAddBooks through getInt, which throws when absent and skips the replenish
                // parse.
                mBeanDetail.mBeanUpdate.mTotalRepNum = addtionBooks.optInt(BookListKeys.TOTAL);
                JSONArray newPublicBooks = addtionBooks.getJSONArray(BookListKeys.ADDITION_BOOKS);
                mTotalAddBooks = addtionBooks.getInt(BookListKeys.TOTAL);
                mBeanDetail.mReplenishBookList = BookListParser.parseReplenishBooks(newPublicBooks);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Puts the id in the "bookListId" argument that onCreate reads. The constructor already set a
     * presenter, and this call replaces it with a new one.
     */
    @Deprecated
    public static BookListDetailFragment newInstance(String bookListId) {
        BookListDetailFragment f = new BookListDetailFragment();
        f.setPresenter(new BookListDetailPresenter(f));
        Bundle bd = new Bundle();
        bd.putString("bookListId", bookListId);
        f.setArguments(bd);
        return f;
    }

    /**
     * 判断是否是自己的书单
     */
    private boolean isOwnBookList() {
        // Compares the list owner's user name with the current account, ignoring case. Returns
        // false while mBeanDetail or its user name is null.
        if (mBeanDetail != null && mBeanDetail.mUserName != null
                && mBeanDetail.mUserName.equalsIgnoreCase(Account.getInstance().getUserName())) {
            return true;
        }
        return false;
    }

    /**
     * Null views are ignored, and visibility is set only when it would change.
     */
    private void showView(View view) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing unless the view is VISIBLE, so an INVISIBLE view is not turned GONE by a later
     * call. gone picks GONE, which frees the layout space, over INVISIBLE.
     */
    final void hideView(View view, boolean gone) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(gone ? View.GONE : View.INVISIBLE);
        }
    }

    /**
     * Called from requestDetail, ApplyPendingRunnable and onAnimation. Normally it hides the
     * loading bar (unless the request never showed it), parses mDetailJson and rebuilds the UI.
     * When restored, the saved mBeanDetail is rendered without parsing. An empty mDetailJson stops
     * before refreshViews, leaving the screen unchanged apart from the hidden loading bar.
     */
    final void refreshBookList(boolean fromPending) {
        if (!mIsRestored) {
            if (!fromPending) {
                hideView(mLoadingBar, true);
            }
            if (StringUtil.isEmpty(mDetailJson)) {
                return;
            }
            parseDetail(mDetailJson);
        }
        refreshViews();
    }

    private void resetReplenishImageFlag() {
        mReplenishImageLoaded = false;
    }

    // 收藏或取消收藏
    private void toggleFavorite() {
        // Ignored before the detail is loaded, while sharing is busy, or when
        // Util.doubleClickFilter(800) returns true. A list whose status is "check" only gets a
        // toast.
        if (mBeanDetail == null || BookListShareUtil.isBusy() || Util.doubleClickFilter(800)) {
            return;
        }

        if (mBeanDetail != null && "check".equalsIgnoreCase(mBeanDetail.mStatus)) {
            APP.showToast(R.string.booklist_detail_collect_prompt);
            return;
        }
        // favAble：当前用户是否能收藏该书单
        if ("true".equalsIgnoreCase(mBeanDetail.mFavAble)) {
            // 可收藏
            new BookListApi().addFavorite(mBookListId, new HttpEventListener() {
                // An mFavAble of "true" chose addFavorite; any other value takes the
                // cancelFavorite branch below. A null body is ignored without feedback.
                @Override
                public void onHttpEvent(int n, Object obj) {
                    switch (n) {
                        case 5:
                            if (obj == null) {
                                return;
                            }
                            String response = (String) obj;
                            try {
                                JSONObject json = new JSONObject(response);
                                int retCode = json.getInt("code");
                                // The bean is updated in the callback and the views on the UI
                                // thread. mFavAble flips to "false", so the next tap cancels, and
                                // sBookListChanged is set.
                                if (retCode == 0) {
                                    // 收藏成功
                                    mBeanDetail.mFavNum = ++mBeanDetail.mFavNum;
                                    mBeanDetail.mFavAble = "false";
                                    ActivityMyBookList.sBookListChanged = true;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mCollectNumTv.setText(APP.getString(R.string.booklist_detail_collect) + " " + mBeanDetail.mFavNum);
                                            setTopDrawable(mCollectNumTv, R.drawable.booklist_collect_press);
                                            APP.showToast(R.string.booklist_detail_add_collect_sucess);
                                        }
                                    });
                                } else if (retCode != 31201 && retCode != 31202) {
                                    // Reached for non-zero codes other than 31201 and 31202, which
                                    // end without any toast.
                                    APP.showToast(json.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
        } else {
            // 可取消收藏
            new BookListApi().cancelFavorite(mBookListId, new HttpEventListener() {
                @Override
                public void onHttpEvent(int n, Object obj) {
                    switch (n) {
                        case 5:
                            if (obj == null) {
                                return;
                            }
                            String response = (String) obj;
                            try {
                                JSONObject json = new JSONObject(response);
                                int retCode = json.getInt("code");
                                // Mirrors the add branch: the count goes down by one, mFavAble
                                // returns to "true", and the normal icon is set.
                                if (retCode == 0) {
                                    // 取消收藏成功
                                    mBeanDetail.mFavNum = --mBeanDetail.mFavNum;
                                    mBeanDetail.mFavAble = "true";
                                    ActivityMyBookList.sBookListChanged = true;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mCollectNumTv.setText(APP.getString(R.string.booklist_detail_collect) + " " + mBeanDetail.mFavNum);
                                            setTopDrawable(mCollectNumTv, R.drawable.booklist_collect_normal);
                                            APP.showToast(R.string.booklist_detail_cancle_collect_sucess);
                                        }
                                    });
                                } else if (retCode != 31201 && retCode != 31202) {
                                    APP.showToast(json.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Loads the cover of the book at position into the same slot of the header stack, from the
     * cache when present and from the network otherwise. The slot is labelled with the cache key
     * before the request. A late response is dropped if the slot's label has changed since, for
     * example after a reload put a different book at that position. Positions beyond the list are
     * ignored.
     */
    private void loadBookCover(final int position) {
        if (mBeanDetail == null || mBeanDetail.mDetailBookList == null
                || position >= mBeanDetail.mDetailBookList.size()) {
            return;
        }
        BeanDetailBook book = (BeanDetailBook) mBeanDetail.mDetailBookList.get(position);
        final String key = FileDownloadConfig.getDownloadFullIconPathHashCode(book.mBookCoverUrl);
        // The label must be set before the request starts, because the response handler compares
        // against it.
        mHeadDetailView.setLabel(position, key);
        Bitmap cached = VolleyLoader.getInstance().getCachedBitmap(key);
        if (BitmapUtil.isInvalid(cached)) {
            // 网络获取
            VolleyLoader.getInstance().get(book.mBookCoverUrl, key, new ImageListener() {
                @Override
                public void onErrorResponse(ErrorVolley error) {
                }

                @Override
                public void onResponse(ImageContainer response, boolean isCache) {
                    if (BitmapUtil.isInvalid(response.mBitmap)) {
                        return;
                    }

                    String label = mHeadDetailView.getLabel(position);
                    if (!response.mCacheKey.equals(label)) {
                        return;
                    }

                    setBookCover(position, response.mBitmap, response.mCacheKey);
                }

            });
        } else {
            // 缓存获取
            setBookCover(position, cached, key);
        }
    }

    private void setBookCover(int position, Bitmap bitmap, String key) {
        // The cover becomes badge number position. The first cover to arrive is also blurred and
        // set as badge 4, one slot past the four covers, as the replenish button background;
        // mReplenishImageLoaded stops later covers from replacing it.
        mHeadDetailView.setBadge(position, new BitmapDrawable(bitmap));
        mHeadDetailView.invalidate();
        if (!mReplenishImageLoaded) {
            //补书按钮背景模糊处理
            try {
                // Reads the bitmap back from the cache by key instead of using the passed one. A
                // null result or any Throwable leaves the flag unset, so the next cover tries
                // again.
                Bitmap replenishBmp = BlurUtil.blur(getActivity(), VolleyLoader.getInstance().getCachedBitmap(key), 13);
                if (replenishBmp != null) {
                    mHeadDetailView.setBadge(4, new BitmapDrawable(replenishBmp));
                    mReplenishImageLoaded = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    private void toggleLike() {
        // Like only; there is no unlike path, so a tap does nothing when mLikeAble is not "true".
        // There is also no double-tap filter here, unlike toggleFavorite.
        if (mBeanDetail == null || BookListShareUtil.isBusy()) {
            return;
        }

        //判断当前用户是否能喜欢此书单
        if ("true".equalsIgnoreCase(mBeanDetail.mLikeAble)) {
            new BookListApi().likeBookList(mBookListId, new HttpEventListener() {

                @Override
                public void onHttpEvent(int n, Object obj) {
                    switch (n) {
                        case 5:
                            if (obj == null) {
                                return;
                            }
                            String response = (String) obj;
                            try {
                                JSONObject json = new JSONObject(response);
                                int retCode = json.getInt("code");
                                // On code 0 the flag becomes "false", the count goes up, and the
                                // pressed icon and label are set on the UI thread. Any other code
                                // shows the server msg.
                                if (retCode == 0) {
                                    mBeanDetail.mLikeAble = "false";
                                    mBeanDetail.mLikeNum = ++mBeanDetail.mLikeNum;
                                    ActivityMyBookList.sBookListChanged = true;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setTopDrawable(mLikeNumTv, R.drawable.booklist_like_press);
                                            mLikeNumTv.setText(APP.getString(R.string.booklist_detail_dolike) + " " + mBeanDetail.mLikeNum);
                                        }
                                    });
                                } else {
                                    APP.showToast(json.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
        }
    }

    private void bindEditViews() {

        // For the owner's own list, binds the edit container (edit button and add-book row) and
        // hides the replenish container. For other users the replenish container is shown instead.
        // refreshViews calls this on every refresh, so the listeners are bound again each time.
        if (mBeanDetail != null && !TextUtils.isEmpty(mBeanDetail.mUserName) && isOwnBookList()) {
            mEditContainer = (LinearLayout) mRootView.findViewById(R.id.detail_edit_container);
            mEditButton = (Button) mRootView.findViewById(R.id.booklist_edit_bt);
            mEditAddBookLayout = (LinearLayout) mRootView.findViewById(R.id.detail_edit_add_book);
            mEditContainer.setVisibility(View.VISIBLE);
            mReplenishContainer.setVisibility(View.GONE);
            mEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The editor opens only when the list name is known, and each open logs a
                    // bklist_edit event with the list id.
                    if (mBeanDetail != null && !TextUtils.isEmpty(mBeanDetail.mBeanUpdate.mName)) {
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("bklist", mBookListId);
                        BEvent.event("bklist_edit", map);
                        BookListEntrance.startEditBookList(getActivity(), mBookListId, mBeanDetail.mBeanUpdate.mName);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            mEditAddBookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Request code 4359 comes back to onActivityResult, which reloads the detail;
                    // 3 is sent as FROM_SOURCE.
                    goToAddBook(3, 4359);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        } else {
            mReplenishContainer.setVisibility(View.VISIBLE);
        }
    }

    private void resetLoadingState() {
        // 刷新必须在主线程中
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mLoadingMore = false;
            }
        });
    }

    @Override
    public boolean isTranslucentStatus() {
        // The immersive flag decides the extra status-bar height in initViews and the result of
        // needsetFitsSystemWindows.
        return getIsImmersive();
    }

    /**
     * 增加书
     */
    protected void appendBooks(final ArrayList books) {
        // Adds a page to the adapter through the handler and moves mPageIndex on only when an
        // adapter exists. A page that arrives before refreshViews has built the adapter does not
        // advance the index, so the same page is requested again.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBookAdapter != null) {
                    mBookAdapter.addItems(books);
                    mBookAdapter.notifyDataSetChanged();
                    mPageIndex++;
                }
            }
        });
    }

    protected void goToAddBook(int fromSource, int requestCode) {
        // Opens the add-book screen for a result, passing the list id, name and current total
        // count. It does nothing while sharing is busy or when the list is at MAX_BOOK_COUNT.
        // mBeanDetail must be loaded, since its name and count are read.
        if (BookListShareUtil.isBusy()) {
            return;
        }
        if (isBookListFull()) {
            return;
        }
        Intent intent = new Intent(getActivity(), ActivityBookListAddBook.class);
        int bookListId = 0;
        try {
            // A non-numeric id is sent as 0, because the exception is swallowed.
            bookListId = Integer.parseInt(mBookListId);
        } catch (Exception e) {
        }
        intent.putExtra("BOOK_LIST_ID", bookListId);
        intent.putExtra("FROM_SOURCE", fromSource);
        intent.putExtra("BOOK_LIST_NAME", mBeanDetail.mBeanUpdate.mName);
        intent.putExtra("BOOK_LIST_BOOK_COUNT", mBeanDetail.mBeanUpdate.getTotalBookCount());

        startActivityForResult(intent, requestCode);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    protected void onClickView(View v) {
        // Dispatches by view identity. The comment and load-more branches need a loaded detail, an
        // id and a list name before starting their screens.
        if (v == mCollectNumTv) {
            toggleFavorite();
        } else if (v == mShareNumTv) {//分享
            shareBookList();
        } else if (v == mCommentNumTv) {
            if (mBeanDetail == null || TextUtils.isEmpty(mBookListId) || TextUtils.isEmpty(mBeanDetail.mBeanUpdate.mName)) {
                return;
            }
            CommentEntrance.startBookListComment(getActivity(), mBookListId, mBeanDetail.mBeanUpdate.mName, mBeanDetail.mBeanUpdate.mCanAdd);
        } else if (v == mLikeNumTv) { // 喜欢一下
            toggleLike();
        } else if (v == mLoadMoreView) {
            if (mBeanDetail == null || TextUtils.isEmpty(mBookListId) || TextUtils.isEmpty(mBeanDetail.mBeanUpdate.mName)) {
                return;
            }
            BookListEntrance.startReplenishList(APP.getCurrActivity(), mBeanDetail.mBeanUpdate.mTotalRepNum, mBookListId, mBeanDetail.mBeanUpdate.mName, mBeanDetail.mBeanUpdate.mCanAdd);
        } else if (v == mNoNetView) {
            // The no-network view retries only when the device reports a network; otherwise it
            // shows a toast and the view stays.
            if (DeviceInfor.getNetType(getActivity()) == DeviceInfor.NET_TYPE_NONE) {
                APP.showToast(R.string.booklist_nonet_toast);
                return;
            }
            requestDetail(false);
        } else if (v == mHeadDetailView) {//书本封面点击
            // The menu view's tag records whether the introduction panel is open. Null (never
            // opened) or "false" opens it, and "true" closes it. Closing also collapses the
            // expanded description.
            Object isIntruduceTag = mMenuView.getTag();
            if (isIntruduceTag == null) {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("tg", "1");
                BEvent.event("bklistDetail_click", map);
                mMenuView.setTag("true");
                mIntroduceLayout.setVisibility(View.VISIBLE);
                mMenuView.startAnim();
                Animation shelfAnim = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.anim_bookshelf_menu_enter);
                shelfAnim.setInterpolator(new OvershootInterpolator(
                        1.5f));
                shelfAnim.setDuration(250);
                mIntroduceLayout.startAnimation(shelfAnim);
            } else if ("true".equalsIgnoreCase((String) isIntruduceTag)) {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("tg", "0");
                BEvent.event("bklistDetail_click", map);
                mMenuView.setTag("false");
                mMenuView.endAnim();
                mDeployTv.setText(APP.getString(R.string.booklist_detail_deploy));
                mDescriptionLayout.setTag("false");
                mIntroduceHideTv.setVisibility(View.GONE);
                // 将view下移
                // load animation
                Animation shelfAnim = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.options_panel_exit);
                shelfAnim.setInterpolator(new OvershootInterpolator(
                        1.5f));
                shelfAnim.setDuration(250);
                shelfAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // GONE is set only after the exit animation finishes, so the panel stays
                        // visible while it plays.
                        getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                mIntroduceLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                mIntroduceLayout.startAnimation(shelfAnim);

            } else {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("tg", "1");
                BEvent.event("bklistDetail_click", map);
                mMenuView.setTag("true");
                mIntroduceLayout.setVisibility(View.VISIBLE);
                mMenuView.startAnim();
                Animation shelfAnim = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.anim_bookshelf_menu_enter);
                shelfAnim.setInterpolator(new OvershootInterpolator(
                        1.5f));
                shelfAnim.setDuration(250);
                mIntroduceLayout.startAnimation(shelfAnim);
            }
        } else if (v == mDescriptionLayout) {//点击展开简介
            // mDescriptionLayout's tag holds the expanded state the same way. Null or "false"
            // expands the row and shows the full description in the hidden text view, and "true"
            // collapses it.
            Object isDeploy = mDescriptionLayout.getTag();
            if (isDeploy == null) {
                mDeployTv.setText(APP.getString(R.string.booklist_detail_up));
                mDescriptionLayout.setTag("true");
                mIntroduceHideTv.setVisibility(View.VISIBLE);
                mIntroduceHideTv.setText(mBeanDetail.mBeanUpdate.mDescription);
            } else if ("true".equalsIgnoreCase((String) isDeploy)) {
                mDeployTv.setText(APP.getString(R.string.booklist_detail_deploy));
                mDescriptionLayout.setTag("false");
                mIntroduceHideTv.setVisibility(View.GONE);
            } else {
                mDeployTv.setText(APP.getString(R.string.booklist_detail_up));
                mDescriptionLayout.setTag("true");
                mIntroduceHideTv.setVisibility(View.VISIBLE);
                mIntroduceHideTv.setText(mBeanDetail.mBeanUpdate.mDescription);
            }

        }
    }

    protected void loadInitialData() {
        // Without a network, and with no restored data, this shows the no-network view and makes
        // the loading bar INVISIBLE instead of fetching. Tapping that view calls requestDetail
        // again.
        if (!mIsRestored && DeviceInfor.getNetType(getActivity()) == DeviceInfor.NET_TYPE_NONE) {
            showView(mNoNetView);
            hideView(mLoadingBar, false);
            return;
        }
        requestDetail(false);
    }

    protected void requestDetail(boolean fromPending) {
        // The API object is created on first use. fromPending is true only from reloadAll; it
        // keeps the loading bar hidden and is passed on as the callback's skipLoading flag.
        if (mBookListApi == null) {
            mBookListApi = new BookListApi();
        }
        hideView(mNoNetView, true);
        // Restored data is rendered at once, and the fromPending argument is not passed on.
        if (mIsRestored) {
            refreshBookList(false);
        } else {
            if (!fromPending) {
                showView(mLoadingBar);
            }
            mBookListApi.fetchDetail(mBookListId, "false", new BookListDetailFragment$DetailHttpCallback(this, fromPending));
        }
    }

    protected boolean isBookListFull() {
        // Uses the total count from the update bean, not the number of loaded books. For example,
        // a list of 300 books is full even when only 20 are loaded. Shows a toast when full.
        // mBeanDetail must be non-null.
        if (mBeanDetail.mDetailBookList != null && mBeanDetail.mBeanUpdate.getTotalBookCount() >= MAX_BOOK_COUNT) {
            APP.showToast(R.string.booklist_most_add_book_numbers);
            return true;
        }
        return false;
    }

    protected void bindClickListeners() {
        // Sends the clicks of the header views, title bar, no-network view and introduction layout
        // to mClickListener. reloadAll calls this again, and setting a listener again replaces the
        // old one.
        mNoNetView.setOnClickListener(mClickListener);
        mCollectNumTv.setOnClickListener(mClickListener);
        mCommentNumTv.setOnClickListener(mClickListener);
        mLikeNumTv.setOnClickListener(mClickListener);
        mShareNumTv.setOnClickListener(mClickListener);
        mHeadDetailView.setOnClickListener(mClickListener);
        mRootView.findViewById(R.id.head_intruduce_ll).setOnClickListener(mClickListener);
        mTitleBar.setOnClickListener(mClickListener);
    }

    protected void setTopDrawable(TextView tv, int id) {
        // setCompoundDrawables needs explicit bounds, so the intrinsic size is set first. Passing
        // null for the other slots clears any left, right or bottom drawable.
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tv.setCompoundDrawables(null, drawable, null, null);
    }

    protected void refreshViews() {
        // Rebuilds the whole screen from mBeanDetail on the UI thread; nothing happens if parsing
        // left it null. Each call also creates a new BookListAdapter and moves mPageIndex on once
        // for the page that came with the detail.
        getActivity().runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                if (mBeanDetail == null) {
                    return;
                }
                mNoNetView.setVisibility(View.GONE);
                bindEditViews();
                if (mBeanDetail != null) {
                    ArrayList<AbsBeanDetail> bookList = mBeanDetail.mDetailBookList;
                    if (bookList != null) {
                        int bookCount = bookList.size();
                        // The header shows at most four covers. For one to three books,
                        // updateOffset receives the count; with four or more, no offset is set
                        // after reset.
                        mHeadDetailView.reset();
                        switch (bookCount) {
                            case 0:
                                break;
                            case 1:
                                loadBookCover(0);
                                mHeadDetailView.updateOffset(1);
                                break;
                            case 2:
                                loadBookCover(0);
                                loadBookCover(1);
                                mHeadDetailView.updateOffset(2);
                                break;
                            case 3:
                                loadBookCover(0);
                                loadBookCover(1);
                                loadBookCover(2);
                                mHeadDetailView.updateOffset(3);
                                break;
                            default:
                                if (bookCount >= 4) {
                                    loadBookCover(0);
                                    loadBookCover(1);
                                    loadBookCover(2);
                                    loadBookCover(3);
                                }
                                break;
                        }
                    }
                }

                // Only a can_add value of "yes" shows the replenish part of the container.
                if ("yes".equalsIgnoreCase(mBeanDetail.mBeanUpdate.mCanAdd)) {
                    mReplenishContainer.setReplenishVisibility(View.VISIBLE);
                } else {
                    mReplenishContainer.setReplenishVisibility(View.GONE);
                }
                mReplenishContainer.setBookList(mBookListId, mBeanDetail.mBeanUpdate.mName);
                mPageIndex++;//首页加载完成叠加一页
                // With books, a new adapter is attached with the load-more listener and the first
                // page is counted. For example, 20 of 50 books leaves mHasMore true, while 50 of
                // 50 ends paging and loads the replenish list. With no books, the list is emptied
                // and counted as 0, which ends paging when the total is also 0.
                if (mBeanDetail.mDetailBookList != null && mBeanDetail.mDetailBookList.size() > 0) {
                    mEmptyTv.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mListView.setDivider(mEditDefaultDrawable);
                    mListView.setDividerHeight(mDividerHeight);
                    mBookAdapter = new BookListAdapter(getCoverFragmentManager(),
                            mBeanDetail.mDetailBookList, getActivity(), false, mBookListId);
                    mListView.setAdapter(mBookAdapter);
                    mListView.setLoadMoreListener(mLoadMoreListener);
                    updateLoadedCount(mBeanDetail.mDetailBookList.size());
                    mBookAdapter.setBookType(mBeanDetail.mType);
                    mBookAdapter.notifyDataSetChanged();

                } else {
                    mEmptyTv.setVisibility(View.VISIBLE);
                    mListView.setAdapter(null);
                    updateLoadedCount(0);
                    mListView.hideLoading();
                    mListView.setDivider(null);
                    mSelfDivideLine.setVisibility(View.VISIBLE);
                }
                mUserNameTv.setText(mBeanDetail.mUserNick);
                mUserLevelTv.setText(" / LV" + mBeanDetail.mUserLevel);//等级
                mTagTv.setText(APP.getString(R.string.booklist_detail_tag) + mBeanDetail.mTag);
                mCommentNumTv.setText(APP.getString(R.string.booklist_detail_comment_reduce) + " " + mBeanDetail.mCommentNum);
                mTitleBar.getToolbar().setTitle(mBeanDetail.mBeanUpdate.mName);
                // Only the pressed state is applied here; when collecting or liking is still
                // possible, the icon is left as it is.
                if (!"true".equalsIgnoreCase(mBeanDetail.mFavAble)) {
                    setTopDrawable(mCollectNumTv, R.drawable.booklist_collect_press);
                }
                if (!"true".equalsIgnoreCase(mBeanDetail.mLikeAble)) {
                    setTopDrawable(mLikeNumTv, R.drawable.booklist_like_press);
                }
                mCollectNumTv.setText(APP.getString(R.string.booklist_detail_collect) + " " + mBeanDetail.mFavNum);
                mLikeNumTv.setText(APP.getString(R.string.booklist_detail_dolike) + " " + mBeanDetail.mLikeNum);
                if (TextUtils.isEmpty(mBeanDetail.mBeanUpdate.mDescription)) {
                    mIntroduceTv.setText(APP.getString(R.string.booklist_detail_default_tag));
                } else {
                    mIntroduceTv.setText(mBeanDetail.mBeanUpdate.mDescription);
                }
                //判断简介的宽度是否大于items的宽度
                if (measureTextWidth(mIntroduceTv) > DeviceInfor.DisplayWidth() - (Util.dipToPixel(getActivity(), 75))) {
                    mDeployTv.setVisibility(View.VISIBLE);
                    mDeployTv.setText(APP.getString(R.string.booklist_detail_deploy));
                    mDescriptionLayout.setOnClickListener(mClickListener);
                } else {
                    mDeployTv.setVisibility(View.GONE);
                }

                // 加载作者头像
                mAvatarView.setImageResource(R.drawable.profile_default_avatar);
                // The avatar's cache key is kept as a view tag, so a response for an avatar from
                // an earlier refresh is dropped. The default avatar stays until a valid bitmap
                // arrives.
                final String key = PATH.getUsrHeadPicPath(mBeanDetail.mAvatarUrl);
                mAvatarView.setTag(R.id.bitmap_str_key, key);
                VolleyLoader.getInstance().get(mBeanDetail.mAvatarUrl, key, new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                    }

                    @Override
                    public void onResponse(final ImageContainer response, boolean isCache) {
                        if (BitmapUtil.isInvalid(response.mBitmap)) {
                            return;
                        }
                        if (!response.mCacheKey.equals(mAvatarView.getTag(R.id.bitmap_str_key))) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                mAvatarView.setImageBitmap(response.mBitmap);
                            }
                        });
                    }
                });
            }
        });

    }

    protected void reloadAll() {
        // Resets paging so the next refreshViews starts counting from the first page again, then
        // refetches without showing the loading bar. onActivityResult calls this when a network is
        // available.
        mPageIndex = 1;
        mHasMore = true;
        mLoadedCount = 0;
        mTotalCount = 0;
        mLoadingMore = false;
        bindClickListeners();
        requestDetail(true);
    }


    /**
     * 分享书单
     */
    protected void shareBookList() {
        // Logs the share event before any check, so blocked attempts are logged too. When
        // mBeanDetail is null, nothing else happens.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("id", mBookListId);
        map.put("pos", "bklist");
        BEvent.event("share", map);
        if (BookListShareUtil.isBusy()) {
            return;
        }

        if ((mBeanDetail != null && "check".equalsIgnoreCase(mBeanDetail.mStatus))) {
            APP.showToast(R.string.booklist_detail_share_prompt);
            return;
        }

        // Lists under "check" or not marked "public" cannot be shared. Otherwise a web share is
        // built from the list's name, description and id and the first book's cover; an empty book
        // list or a null first book gives the cannot-share toast.
        if (mBeanDetail != null && !"public".equalsIgnoreCase(mBeanDetail.mBeanUpdate.mIsPublic)) {
            APP.showToast(R.string.booklist_share_not_support);
            return;
        }

        if (mBeanDetail != null && mBeanDetail.mDetailBookList != null
                && mBeanDetail.mDetailBookList.size() > 0) {
            BeanDetailBook book = (BeanDetailBook) mBeanDetail.mDetailBookList.get(0);
            if (book != null) {
                // The list id is appended to the base share URL and also passed again as the id
                // parameter.
                String shareUrl = URL.URL_BOOKLIST_SHARE + mBeanDetail.mBeanUpdate.mId + "&id=" + mBeanDetail.mBeanUpdate.mId + "&act=share";
                BeanUpdate shareBeanUpdate = mBeanDetail.mBeanUpdate;
                JSONObject shareJson = BookListShareUtil.buildShareParams(shareBeanUpdate.mName, shareBeanUpdate.mDescription, URL.appendURLParam(shareUrl), book.mBookCoverUrl);
                Share.getInstance().shareWeb(getActivity(), shareJson, new ShareStatusListener());
                return;
            }
            APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
            return;
        }

        if (mBeanDetail != null && (mBeanDetail.mDetailBookList == null || mBeanDetail.mDetailBookList.size() == 0)) {
            APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
        }
    }

    // 获取mBeanDetail
    public BeanDetail getBeanDetail() {
        return mBeanDetail;
    }

    protected void updateLoadedCount(int loaded) {
        // Adds a page size to mLoadedCount and ends paging once it reaches mTotalCount, loading
        // the replenish list at that point. After mHasMore is false, later calls are ignored. For
        // example, with a total of 45 and pages of 20, 20 and 5, the counts 20 and 40 keep paging,
        // and 45 ends it.
        if (!mHasMore) {
            return;
        }
        mLoadedCount += loaded;
        if (mLoadedCount < mTotalCount) {
            mHasMore = true;
        } else {
            mHasMore = false;
            loadReplenishList();
        }
    }

    protected void initViews() {
        // Must run after mRootView is inflated and before bindClickListeners, which uses the
        // fields set here. The header and the replenish part are inflated detached: the header is
        // added to the list now, and the replenish part is added later as a footer by
        // loadReplenishList.
        mListView = (ViewLoadMore) mRootView.findViewById(R.id.listView_lv);
        mReplenishPartView = View.inflate(APP.getAppContext(), R.layout.booklist_detail_replenish_part, null);
        mReplenishRightTv = (TextView) mReplenishPartView.findViewById(R.id.common_right_content_tv);
        mReplenishTitleLayout = (LinearLayout) mReplenishPartView.findViewById(R.id.replenish_title_ll);
        mReplenishBookLv = (ListLayoutView) mReplenishPartView.findViewById(R.id.booklist_replenish_book_lv);
        mReplenishTitleTv = (TextView) mReplenishPartView.findViewById(R.id.common_left_title_tv);
        mHotTv = (TextView) mReplenishPartView.findViewById(R.id.hot_tv);
        mDivideLine = mReplenishPartView.findViewById(R.id.divide_line);
        mReplenishDefaultTv = (ViewCenterDrawableTV) mReplenishPartView.findViewById(R.id.replenish_default_tv);
        mReplenishTitleTv.setText(APP.getString(R.string.booklist_detail_repenish));
        mNoNetView = mRootView.findViewById(R.id.booklist_channel_no_net);
        // The edit screen drops the replenish title padding and shows a divider, and the online
        // screen shows the hot label.
        if (getActivity() instanceof ActivityDetailEdit) {
            mReplenishTitleLayout.setPadding(0,0,0,0);
            mDivideLine.setVisibility(View.VISIBLE);
        }
        if (getActivity() instanceof ActivityOnline) {
            mHotTv.setVisibility(View.VISIBLE);
        }
        mHeadView = View.inflate(APP.getAppContext(), R.layout.booklist_detail_head, null);
        mShareNumTv = (TextView) mHeadView.findViewById(R.id.booklist_share_num_tv);
        mCollectNumTv = (TextView) mHeadView.findViewById(R.id.booklist_collect_num_tv);
        mCommentNumTv = (TextView) mHeadView.findViewById(R.id.booklist_comment_num_tv);
        mLikeNumTv = (TextView) mHeadView.findViewById(R.id.booklist_like_num_tv);
        mTagTv = (TextView) mHeadView.findViewById(R.id.booklist_tag_tv);
        mUserNameTv = (TextView) mHeadView.findViewById(R.id.booklist_username_tv);
        mUserLevelTv = (TextView) mHeadView.findViewById(R.id.booklist_user_level_tv);
        mIntroduceTv = (TextView) mHeadView.findViewById(R.id.booklist_intruduce_tv);
        mDeployTv = (TextView) mHeadView.findViewById(R.id.booklist_intruduce_deploy);
        mAskBookListTv = (TextView) mHeadView.findViewById(R.id.ask_booklist_tv);
        mSelfDivideLine = mHeadView.findViewById(R.id.self_default_divide_h_line);
        mAvatarView = (CircleImageView) mHeadView.findViewById(R.id.avatar_iv);

        mMenuView = (BookShelfMenuView) mHeadView.findViewById(R.id.intuduce_iv);
        mMenuView.setData(Util.dipToPixel(getActivity(), 75), Util.dipToPixel(getActivity(), 10),
                VolleyLoader.getInstance().get(getActivity(), R.drawable.booklist_intuduce_iv));
        mIntroduceLayout = (LinearLayout) mHeadView.findViewById(R.id.head_intruduce_ll);
        mHeadDetailView = (ViewHeadDetail) mHeadView.findViewById(R.id.head_view_iv);
        mIntroduceHideTv = (TextView) mHeadView.findViewById(R.id.booklist_intrudcue_hide_tv);
        mHeadReplenishDefaultTv = (ViewCenterDrawableTV) mHeadView.findViewById(R.id.replenish_default_tv);


        mListView.addHeaderView(mHeadView);
        mDescriptionLayout = mHeadView.findViewById(R.id.booklist_intruduce_ll);
        // Replaces the 130dp default with a value based on the cover header's height.
        mIntroduceMaxHeight = (int) (mHeadDetailView.viewHeight - Util.dipToPixel(getActivity(), 50));
        mTitleBar = (TitleBarLayout) mRootView.findViewById(R.id.detail_title_bar);
        mEmptyTv = (TextView) mRootView.findViewById(com.ubixnow.core.R.id.tv_empty);
        //标题栏
        mTitleBar.getToolbar().setNavigationIcon(R.drawable.titlebar_navi_back_icon);
        mTitleBar.getToolbar().setTitleTextColor(Color.BLACK);
        mTitleBar.getToolbar().setTintColor(Color.BLACK);
        mTitleBar.getToolbar().applyStatusBarPadding(getIsImmersive());

        mTitleBar.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mTitleBar.setOverlayMode(true);
        mTitleBar.getToolbar().applyStatusBarPadding(getIsImmersive());
        {
            // Adds a playing-trend view to the right of the toolbar and registers it with
            // FloatStatistics; onDestroy unregisters it.
            mPlayTrendsView = new PlayTrendsView(getActivity());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPlayTrendsView.setLayoutParams(layoutParams);

            mPlayTrendsView.setDefaultPadding();
            mPlayTrendsView.setApplyTheme(false);
            mTitleBar.getToolbar().addRightView(mPlayTrendsView);
            FloatStatistics.register(mPlayTrendsView);
        }
        mReplenishContainer = (ViewReplenishContainer) mRootView.findViewById(R.id.replenish_container_ll);
        mReplenishContainer.setFragment(this);
        mReplenishContainer.setVisibility(View.GONE);
        mLoadingBar = (BallProgressBar) mRootView.findViewById(R.id.loading_progressBar);

        mStatusBarView = mRootView.findViewById(R.id.status);
        mStatusBarView.setBackgroundColor(ThemeColors.getStatusBarColor());
        final View headView = mHeadView.findViewById(R.id.head_fl);
        int statusBarHeight = 0;
        // In immersive mode the cover header grows by the status-bar height, its rows shift down
        // by the same amount, and a theme-coloured view of that height fills the bar area. The
        // list's top offset uses the same value, and 0 otherwise.
        if (isTranslucentStatus()) {
            // 沉浸式状态栏的处理
            statusBarHeight = Util.getStatusBarHeight();
            final ViewHeadDetail headDetailView = (ViewHeadDetail) headView.findViewById(R.id.head_view_iv);
            headDetailView.getLayoutParams().height = headDetailView.getLayoutParams().height + statusBarHeight;
            headDetailView.shiftRows(statusBarHeight);

            // set statusbar view height
            mStatusBarView.setVisibility(View.VISIBLE);
            mStatusBarView.getLayoutParams().height = statusBarHeight;
        } else {
            mStatusBarView.setVisibility(View.GONE);
        }
        mListView.setTitleBarInfo(mTitleBar.getToolbar(), mTitleBar.getTitleContainer());
        mListView.setHeaderContainer(headView);
        mListView.setThemeColor(ThemeColors.getThemeColor());
        mListView.setTopOffset(statusBarHeight > 0 ? statusBarHeight : 0);
        mListView.setScrollStateListener(this);
    }

    protected void loadReplenishList() {
        //填充补书数据
        if (mBeanDetail != null) {
            // More than three replenish books adds a view-more row showing the total; a total of 8
            // adds it and 3 does not. The old footer is removed before the replenish part is added
            // as the new footer.
            if (mBeanDetail.mReplenishBookList != null && mBeanDetail.mReplenishBookList.size() > 0) {
                mReplenishAdapter = new ReplenishAdapter(getActivity(), mBeanDetail.mReplenishBookList, mBookListId, mBeanDetail.mBeanUpdate.mName, mBeanDetail.mBeanUpdate.mCanAdd);
                mReplenishBookLv.setAdapter(mReplenishAdapter);
                mReplenishAdapter.notifyDataSetChanged();
                int totalReplenishNum = mBeanDetail.mBeanUpdate.mTotalRepNum;
                if (totalReplenishNum > 3) {
                    mLoadMoreView = addLoadMoreFooter(mReplenishBookLv, totalReplenishNum);
                }
                mListView.removeFooter();
                mReplenishDefaultTv.setVisibility(View.GONE);
                mListView.addFooterView(mReplenishPartView);
                mListView.setLoadingMore(true);
            } else if (getActivity() instanceof ActivityDetailEdit) {
                mListView.removeFooter();
                mReplenishDefaultTv.setVisibility(View.VISIBLE);
                mListView.addFooterView(mReplenishPartView);
            } else {
                mListView.showEnd();
            }
        }
    }

    /**
     * 查看更多
     */
    protected RelativeLayout addLoadMoreFooter(ViewGroup parent, int totalReplenishNum) {
        // Inflates the view-more row, fills in the formatted total, and adds it to parent at full
        // width and 45dp height. Its click goes to onClickView, which opens the full replenish
        // list.
        RelativeLayout loadMoreView = (RelativeLayout) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.booklist_detail_item_load_more, null);
        String loadMoreText = APP.getString(R.string.booklist_detail_load_more);
        ((TextView) loadMoreView.findViewById(R.id.click_load_more_tv)).setText(IMenu.file2ShelfHTML(loadMoreText, totalReplenishNum));
        parent.addView(loadMoreView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(getActivity(), 45)));
        loadMoreView.setOnClickListener(mClickListener);
        return loadMoreView;
    }

    @Override
    public void onStatusBarModeChanged(boolean isDark) {
        // Applies the mode at once and keeps it for onResume.
        mStatusBarDark = isDark;
        getCoverFragmentManager().setStatusBarMode(isDark);
    }

    @Override
    public boolean needsetFitsSystemWindows() {
        // Fits system windows only when the status bar is not translucent, since the immersive
        // layout pads itself in initViews.
        return !isTranslucentStatus();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 adds a book from the returned intent. Request 4355 copies the returned comment
        // count into the bean and label, with a prefix on the online screen and as the bare number
        // on the edit screen. Request 4361 stores the returned public flag, and 28672 passes
        // whether the result was OK to resumeFocus. Every case except 1 then reloads when a
        // network exists, clearing the blur flag first.
        switch (requestCode) {
            case 1:
                mReplenishContainer.addBookFromIntent(data);
                break;
            case 4359:
                needRefresh = true;
                if (DeviceInfor.getNetType(getActivity()) != DeviceInfor.NET_TYPE_NONE) {
                    resetReplenishImageFlag();
                    reloadAll();
                }
                break;
            case 4354:
                needRefresh = true;
                if (DeviceInfor.getNetType(getActivity()) != DeviceInfor.NET_TYPE_NONE) {
                    resetReplenishImageFlag();
                    reloadAll();
                }
                break;
            case 28672:
                mReplenishContainer.resumeFocus(resultCode == Activity.RESULT_OK);
                if (DeviceInfor.getNetType(getActivity()) != DeviceInfor.NET_TYPE_NONE) {
                    resetReplenishImageFlag();
                    reloadAll();
                }
                break;
            case 4355:
                if (data != null && mBeanDetail != null) {
                    // The current count is the default, so a result without the extra keeps it.
                    mBeanDetail.mCommentNum = data.getIntExtra("commentCount", mBeanDetail.mCommentNum);
                    if (getActivity() instanceof ActivityOnline) {
                        if (mCommentNumTv != null) {
                            mCommentNumTv.setText(APP.getString(R.string.booklist_detail_comment_reduce) + " " + mBeanDetail.mCommentNum);
                        }
                    } else if (getActivity() instanceof ActivityDetailEdit) {
                        if (mCommentNumTv != null) {
                            mCommentNumTv.setText(mBeanDetail.mCommentNum + "");
                        }
                    }
                }
                if (DeviceInfor.getNetType(getActivity()) != DeviceInfor.NET_TYPE_NONE) {
                    resetReplenishImageFlag();
                    reloadAll();
                }
                break;
            case 4361:
                if (mBeanDetail != null && data != null) {
                    mBeanDetail.mBeanUpdate.mIsPublic = data.getStringExtra(EXTRA_CAN_SHARE);
                }
                if (DeviceInfor.getNetType(getActivity()) != DeviceInfor.NET_TYPE_NONE) {
                    resetReplenishImageFlag();
                    reloadAll();
                }
                break;
            default:
                if (DeviceInfor.getNetType(getActivity()) != DeviceInfor.NET_TYPE_NONE) {
                    resetReplenishImageFlag();
                    reloadAll();
                }
                break;
        }
    }

    @Override
    public void onAnimation(boolean isAnim) {
        // Counterpart of ApplyPendingRunnable: a response that arrived during an animation is
        // refreshed when the animation stops, using the stored flag. Both pending flags are then
        // cleared.
        if (!isAnim && mPendingAnimation) {
            refreshBookList(mPendingDetailRefresh);
            mPendingAnimation = false;
            mPendingDetailRefresh = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Pending flags and mIsRestored are cleared before super.onCreate, so a reused instance
        // starts without stale refresh state.
        mPendingAnimation = false;
        mPendingDetailRefresh = false;
        mIsRestored = false;
        super.onCreate(savedInstanceState);
        needRefresh = false;
        Bundle args = getArguments();

        // finish() is requested when the fragment has no arguments, for example one not built
        // through newInstance.
        if (args == null) {
            getActivity().finish();
        }
        mBookListId = args.getString("bookListId");
        mNeedStatusBarColor = false;
        mDensity = getActivity().getResources().getDisplayMetrics().density;
        // The divider drawable, its 10dp height and the density are resolved once here for
        // refreshViews and the layout code.
        mEditDefaultDrawable = getActivity().getResources().getDrawable(R.drawable.booklist_edit_default);
        mDividerHeight = Util.dipToPixel(getActivity(), 10);

    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // 改变沉侵式状态颜色
        try {
            if (mNeedStatusBarColor) {
                final ViewGroup container1 = (ViewGroup) getActivity().getWindow().getDecorView();
                container1.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.color_common_theme_background));
            }

        } catch (Throwable e) {
        }

        mRootView = inflater.inflate(R.layout.booklist_detail, null);
        // Restores the detail bean and both totals and sets mIsRestored, so loadInitialData
        // renders them without a request. The flag is cleared afterwards so later requests fetch
        // again. initViews must bind the views before bindClickListeners and loadInitialData use
        // them.
        if (savedInstanceState != null) {
            // 恢复状态
            mIsRestored = true;
            mBeanDetail = (BeanDetail) savedInstanceState.getSerializable("data");
            mTotalAddBooks = savedInstanceState.getInt("mTotalAddBooks", mTotalAddBooks);
            mTotalCount = savedInstanceState.getInt("mTotalCount", mTotalCount);
        }
        initViews();
        bindClickListeners();
        loadInitialData();
        mIsRestored = false;
        return mRootView;
    }

    @Override
    public void onDestroy() {
        FloatStatistics.unregister(mPlayTrendsView);
        super.onDestroy();
        // Sets the cover manager back to the default dark mode after super.onDestroy.
        getCoverFragmentManager().setStatusBarMode(true);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (mReplenishContainer != null) {
            mReplenishContainer.setKeyboardVisible(isInMultiWindowMode);
        }
    }

    @Override
    public void onNightChanged() {
        mListView.onThemeChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mReplenishContainer != null) {
            mReplenishContainer.dismissKeyboard();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getCoverFragmentManager().setStatusBarMode(mStatusBarDark);
        if (mReplenishContainer != null) {
            mReplenishContainer.hideKeyboard();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the detail bean and totals for onCreateView, and the list's first visible
        // position, its top offset and scroll progress for onViewStateRestored. The offset is 0
        // when the list has no child views.
        outState.putSerializable("data", mBeanDetail);
        outState.putInt("mTotalAddBooks", mTotalAddBooks);
        outState.putInt("mTotalCount", mTotalCount);
        outState.putInt("firstItemPosition", mListView.getFirstVisiblePosition());
        outState.putFloat("progress", mListView.getScrollProgress());
        outState.putInt("firstItemTop", mListView.getChildAt(0) != null ? mListView.getChildAt(0).getTop() : 0);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        // On Lollipop and later, the list position is applied twice: once now and once from the
        // view's message queue. The scroll progress is applied 100 ms later through the handler.
        final int firstItemPosition = savedInstanceState.getInt("firstItemPosition", 0);
        final int firstItemTop = savedInstanceState.getInt("firstItemTop", 0);
        final float progress = savedInstanceState.getFloat("progress", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mListView.setSelectionFromTop(firstItemPosition, firstItemTop);
            mListView.post(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    mListView.setSelectionFromTop(firstItemPosition, firstItemTop);
                }
            });

        }
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mListView.setScrollProgress(progress);
            }
        }, 100);
    }

    protected String getCanAddTag() {
        // The value is sent with every fetchReplenishBooks call; subclasses can override it.
        return "false";
    }

    /**
     * bookList info keys(json)
     *
     */
    class BookListKeys {
        /**
         * JSON field names of the detail body. parseDetail uses BOOKS, ADDITION_BOOKS and TOTAL,
         * and TOTAL_REPLENISH holds the same "total" string as TOTAL.
         */
        static final String DESCRIPTION = "description";
        static final String CREATE_TIME = "create_time";
        static final String TYPE = "type";
        static final String LIKE = "like";
        static final String STATUS = "status";
        static final String COMMENT_NUM = "comment_num";
        static final String BOOKS = "books";
        static final String UPDATE_TIME = "update_time";
        static final String ADDITION_BOOKS = "addition_books";
        static final String USER_LEVEL = "user_level";
        static final String ID = "id";
        static final String NAME = "name";
        static final String USER_NICK = "user_nick";
        static final String IS_PUBLIC = "is_public";
        static final String COUNT = "count";
        static final String FAV_NUM = "fav_num";
        static final String AVATAR = "avatar";
        static final String CAN_ADD = "can_add";
        static final String FAVORITE_ABLE = "favorite_able";
        static final String TOTAL_REPLENISH = "total";
        static final String USER_NAME = "user_name";//原创者姓名
        static final String LIKABLE = "likable";//是否喜欢
        static final String TOTAL = "total";
        static final String TAGS = "tags";//标签

    }

    /**
     * books group
     *
     */
    class BookKeys {

        /**
         * Field names for the entries of a books group.
         */
        static final String ID = "id";
        static final String COPYRIGHT = "copyright";
        static final String NAME = "name";
        static final String FEE_UNIT = "fee_unit";
        static final String LIKE = "like";
        static final String DESCRIPTION = "description";
        static final String COVER = "cover";
        static final String READABLE = "readable";
        static final String BOOK_TYPE = "book_type";
        static final String IS_REMOVED = "is_removed";
        static final String CAN_ADD_BOOKSHELF = "can_add_bookshelf";
        static final String AUTHOR = "author";
        static final String IS_ISBN = "is_isbn";
        static final String LIKABLE = "likable";

    }

    class ProfileKeys {
        static final String AUTHOR = "author";
        static final String LIKE_NUM = "like_num";
        static final String BOOK_ID = "book_id";
        static final String NICK_NAME = "nick_name";
        static final String NAME = "name";
        static final String CMNT_ID = "cmnt_id";
    }
}
