package com.torbedor.iReader.bookshelf.ui;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.anim.ShelfAnimator;
import com.vellelor.cata.zyts.callbacks.ShowCheck;
import com.vellelor.cata.zyts.privilege.TtsGiftManager;
import com.vellelor.cata.zyts.guide.RecommendGuideView;
import com.vellelor.cata.zyts.presenter.BookShelfPresenter;
import com.vellelor.cata.zyts.recommend.GuideStrategy;
import com.vellelor.cata.zyts.recommend.RecommendTask;
import com.vellelor.cata.zyts.recommend.RecommendTasks;
import com.vellelor.cata.zyts.shelfsign.SignStateListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.AuthorSyncManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.guide.GuidePopupWindow;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ShelfCacheUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityDialog;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;

import org.json.JSONObject;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements SignStateListener, ShowCheck {

    private GuidePopupWindow subscribeGuidePopup;
    private RecommendGuideView recommendGuide;
    private TextView folderTitleView;
    private TextView emptyHintView;
    ViewGroup containerView;
    private BookCityDialog bookCityWindow;
    private AdapterGridView gridAdapter;
    private View maskView;
    private ViewShelfHeadParent shelfHeadParent;
    private int editBarHeight;
    private BaseShelfTitleBar titleBar;
    private AdapterRecyclerList recyclerAdapter;
    private AdProxy adProxy;
    private FrameLayout adContainer;
    LinearLayout editTopBarLayout;
    /**
     * Duration in milliseconds of the edit bar slide-in.
     */
    private long animDuration = 150L;
    public ShelfMode shelfMode = ShelfMode.Normal;
    private boolean isBusy = false;
    private boolean isAllSelected = false;
    private boolean animating = false;
    private int selectedCount = 0;
    /**
     * Once true, it stops the recommend guide for the rest of this fragment's life.
     */
    private boolean loginGuideShown = false;
    /**
     * Read by the recommend user-state callback so the guide is not shown after the fragment is
     * torn down.
     */
    private boolean isDestroyed = false;
    /**
     * A shared instance, so the user-state callbacks registered here go to the same object for
     * every shelf fragment.
     */
    private final RecommendTask recommendTaskManager = RecommendTasks.INSTANCE;


    @Override
    protected void handlerReceive(Context context, Intent intent) {
        // Actions are matched in order and at most one branch runs. Some actions are compared
        // exactly and some ignore case.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if ("com.torbedor.iReader.dj.todayReadTimeBroadCast".equals(intent.getAction())) {
                LOG.D("readTimeHelper", "书架收到了阅读时长刷新消息");
                refreshTitleBar();
            } else if ("com.torbedor.iReader.dj.signBroadCast".equalsIgnoreCase(intent.getAction())) {
                mPresenter.refreshSignState();
            } else if ("dj.action.ad_strategy_change".equalsIgnoreCase(intent.getAction())) {
                AdUtil.getAdStrategy(ProxyFactory.createProxy(AdProxy.class), "VIDEO");
            } else if ("dj.action.preference_sex_change".equalsIgnoreCase(intent.getAction())) {
                // A change of the sex preference reloads the recommend data and requests the sign
                // info again.
                mPresenter.reloadRecommendData();
                mPresenter.requestSignInfo();
            } else if ("dj.action.ad.wall.destroy".equalsIgnoreCase(intent.getAction())) {
                //浮窗广告页销毁后收到消息
                String backType = intent.getStringExtra("backType");
                // Only an ad wall closed from the shelf float slot refreshes the float ad. Other
                // back types are ignored here.
                if (TextUtils.equals(backType, "shelf_float")) {
                    updateFloatAd();
                }
            } else if ("com.torbedor.iReader.dj.privilegeBroadCast".equals(intent.getAction())) {
                TtsGiftManager.getInstance().tryUnlockGift();
            } else if ("com.torbedor.iReader.dj.unlockprivilegeBroadCast".equals(intent.getAction())) {
                TtsGiftManager.getInstance().tryUnlockGift();
            }
        }
    }


    public void clearLocalCache() {
        ShelfCacheUtil.clear();
    }


    /**
     * Only the adapter that matches the current display type is notified. The other one may never
     * have been created.
     */
    public void refreshAdapter() {
        if (!isRecyclerShowType()) {
            gridAdapter.notifyDataSetChanged();
        } else {
            recyclerAdapter.notifyDataSetChanged();
        }
    }


    public void syncShelfItems() {
        ArrayList<String> arrayList = DBAdapter.getInstance().queryShelfItemWithOutAuthor();
        // Joins the shelf ids with commas and skips any "0". For example, ["12","0","34"] becomes
        // "12,34". An empty result means no sync request is made.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i != arrayList.size(); i++) {
            if (!arrayList.get(i)
                          .equals("0")) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(arrayList.get(i));
            }
        }
        LOG.E("jdoe", stringBuilder.toString());

        if (!TextUtils.isEmpty(stringBuilder.toString())) {
            AuthorSyncManager.getInstance()
                           .syncAuthors(stringBuilder.toString(), new AuthorSyncManager.Callback() {
                               @Override
                               public void onComplete() {
                                   // The adapter refresh is posted to the fragment's handler. If
                                   // there is no handler, the refresh is dropped.
                                   if (getHandler() != null) {
                                       getHandler().post(new Runnable() {
                                           @Override
                                           public void run() {
                                               refreshAdapter();
                                           }
                                       });
                                   }

                               }
                           });
        }
    }


    public void showEditTopBar() {

        // The bar is built and added to the activity content once. Later calls only make it
        // visible again and replay the slide-in.
        if (editTopBarLayout == null) {
            editTopBarLayout = new LinearLayout(APP.getAppContext());
            editTopBarLayout.setOrientation(LinearLayout.VERTICAL);
            // 编辑模式的顶部导航条
            containerView = (ViewGroup) LayoutInflater.from(getActivity())
                                                      .inflate(R.layout.bookshelf_eidt_top_layout, null);
            // With a transparent status bar, the bar is made taller and padded by the status bar
            // height so its buttons sit below the status bar.
            if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                editBarHeight = getResources().getDimensionPixelSize(
                        R.dimen.bookshelf_titlebar_height) + Util.getStatusBarHeight();
                containerView.setPadding(containerView.getPaddingLeft(), containerView.getPaddingTop() + Util.getStatusBarHeight(), containerView.getPaddingRight(), containerView.getPaddingBottom());
            }
            containerView.findViewById(R.id.Id_edit_done)
                         .setOnClickListener(new View.OnClickListener() {
                             @Override
                             @SensorsDataInstrumented
                             public void onClick(View v) {
                                 exitEditMode();
                                 SensorsDataAutoTrackHelper.trackViewOnClick(v);
                             }
                         });
            // 拦截底部事件
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            folderTitleView = containerView.findViewById(R.id.Id_edit_move_folder);
            if (isRecyclerShowType()) {
                // INVISIBLE rather than GONE, so the other items in the bar keep their positions
                // in list mode.
                folderTitleView.setVisibility(View.INVISIBLE);
            }
            // The presenter is the click listener, and this view reaches it with tag 2.
            folderTitleView.setTag(2);
            folderTitleView.setOnClickListener(mPresenter);

            emptyHintView = containerView.findViewById(R.id.Id_edit_select_num);

            updateSelectedCount(ShelfManager.getInstance().getSelectedCount());
            editTopBarLayout.addView(containerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, editBarHeight));
            getActivity().addContentView(editTopBarLayout,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, editBarHeight));
            // Slides the bar in from one full bar height above its place (Y from -1.0 to 0 of its
            // own height) over animDuration.
            ShelfAnimator.startTranslate(editTopBarLayout, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, animDuration, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
        } else {
            if (editTopBarLayout.getVisibility() == View.INVISIBLE) {
                editTopBarLayout.setVisibility(View.VISIBLE);
                ShelfAnimator.startTranslate(editTopBarLayout, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, animDuration, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
            }
        }

        // The mask is hidden each time the edit bar is shown.
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
        }
    }


    public void showRecommendGuide() {
        if (recommendGuide == null) {
            LOG.I("bookshelf_recommend_guide", "初始化异常");
            return;
        }
        // Leaves at once whenever shouldShowGuide() returns true. checkRecommendGuide uses the
        // same early exit.
        if (GuideStrategy.Companion.shouldShowGuide()) {
            return;
        }
        // The login prompt and the recommend guide never stay up together. If the login prompt was
        // shown, a guide already open is closed too.
        if (loginGuideShown) {//显示过登录提示框，不显示，下次重启的时候再显示
            LOG.I("bookshelf_recommend_guide", "显示冲突：显示过登录提示，下次重启再显示");
            if (isRecommendGuideShowing()) {
                dismissRecommendGuide();
            }
            return;
        }
        String key = AdUtil.buildUserNamePreKey("sp_key_recommend_guide_is_show");
        int todayCount = AdUtil.getTodayCount(key);
        if (todayCount >= 1) {
            LOG.I("login_guide", "不显示：显示次数：" + todayCount);
            return;
        }
        if (isRecommendGuideShowing()) {
            LOG.I("bookshelf_recommend_guide", "不显示：正在显示");
            return;
        }
        LOG.I("bookshelf_recommend_guide", "显示");
        // Other guides are hidden first so only one overlay is on screen.
        hideOtherGuides();
        recommendGuide.setPageInfo(new Pair<>("书架", "bookshelf"));
        recommendGuide.show();
        AdUtil.setTodayCount(key);
    }


    public void showSubscribeGuide() {
        PopupWindow currentPopup = this.subscribeGuidePopup;
        if (currentPopup != null && currentPopup.isShowing()) {
            return;
        }
        if (SPHelper.getInstance()
                    .getBoolean("bookshelf_subscribe_guide_show", false)) {
            return;
        }
        long firstStartTime = SPHelper.getInstance()
                                      .getLong("dejian_version_first_start_time", 0L);
        // Not on the day of first start. The popup also needs at least one serial book on the
        // shelf.
        if (Util.isToday(firstStartTime)) {
            return;
        }
        if (!BookshelfManager.getInstance()
                             .hasSerialBooks()) {
            return;
        }
        // The flag is written before the popup is posted. The guide is therefore tried at most
        // once, even if the activity is gone when the delayed task runs or showAsDropDown throws.
        SPHelper.getInstance()
                .setBoolean("bookshelf_subscribe_guide_show", true);
        // The popup is built after a 100 ms delay, so the activity is checked again inside the
        // task.
        adContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity context = getActivity();
                if (context == null || context.isFinishing()) {
                    return;
                }
                FrameLayout root = new FrameLayout(context);
                TextView guideView = new TextView(context);
                guideView.setText("支持设置追更提醒啦～");
                guideView.setTextColor(Color.WHITE);
                guideView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                guideView.setCompoundDrawablePadding(Util.dipToPixel2(4));
                guideView.setCompoundDrawablesWithIntrinsicBounds(PluginRely.getDrawable(R.drawable.ic_smile),
                        null, null, null);
                guideView.setBackgroundResource(R.drawable.bg_shelf_subscribe_guide);
                guideView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (subscribeGuidePopup != null && subscribeGuidePopup.isShowing()) {
                            subscribeGuidePopup.dismiss();
                        }
                        showMoreMenu(true);
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("action", "气泡点击");
                            SensorsTracker.trackEvent("update_reminder_guide_show", jsonObject);
                        } catch (Exception e) {

                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                FrameLayout.LayoutParams guideLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                guideLp.rightMargin = Util.dipToPixel2(3);
                root.addView(guideView, guideLp);
                GuidePopupWindow popup = new GuidePopupWindow(root);
                popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popup.setFocusable(true);
                popup.setOutsideTouchable(true);
                popup.setTouchable(true);
                // Clearing the field on dismiss lets the isShowing check at the top treat the
                // guide as closed.
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        BookShelfFragment.this.subscribeGuidePopup = null;
                    }
                });
                try {
                    popup.showAsDropDown(titleBar.getMoreMenuView(), 0, 0);
                    // The field is set only after showAsDropDown returns, so a failed show leaves
                    // it null.
                    BookShelfFragment.this.subscribeGuidePopup = popup;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("action", "气泡曝光");
                    SensorsTracker.trackEvent("update_reminder_guide_show", jsonObject);
                } catch (Exception e) {

                }
            }
        }, 100L);
    }


    public boolean isListAtTop() {
        // When the header sits at minus signLayoutHeight (sign area pulled fully open), this call
        // starts animating it back to 0 and reports false. Only a later call made once the scroll
        // is exactly 0 returns true, so the first back press closes the header instead of leaving
        // the list.
        if (shelfHeadParent.getScrollY() == -ViewShelfHeadParent.signLayoutHeight) {
            shelfHeadParent.animateTo(0);
            return false;
        }
        return shelfHeadParent.getScrollY() == 0;
    }


    public void checkRecommendGuide() {
        if (GuideStrategy.Companion.shouldShowGuide()) {
            return;
        }
        // The callback may arrive after the fragment is gone. The guide is shown only if the
        // fragment is not destroyed, still has an activity and is not detached.
        recommendTaskManager.registerUserStateCallback(isTargetUser -> {
            if (!isTargetUser) {
                LOG.I("bookshelf_recommend_guide", "不是目标用户");
                return;
            }
            if (!isDestroyed && getActivity() != null && !isDetached()) {
                showRecommendGuide();
                return;
            }
            LOG.I("bookshelf_recommend_guide", "页面已销毁");
        });
    }


    /**
     * Does nothing while the grid is shown, the header is pulled or isBusy is set, so selection
     * never changes in the middle of those states.
     */
    public void onSelectAllClick() {
        if (isGridShown()) {
            return;
        }
        if (isHeaderPulled()) {
            return;
        }
        if (isBusy) {
            return;
        }
        // With a folder open, the click only collapses it and no selection changes. Selecting all
        // happens only in Edit_Normal mode.
        if (isFolderShown()) {
            collapseFolder();
        } else {
            if (shelfMode == ShelfMode.Edit_Normal) {
                BookshelfManager manager = BookshelfManager.getInstance();
                // The count is rebuilt from zero on every click. A plain book (itemType 1) adds
                // one and a folder adds all of its books. For example, two books plus a folder of
                // three gives 5. A folder whose book list is null adds 0.
                selectedCount = 0;
                // The label is picked from isAllSelected before this method acts, so it names the
                // action being taken, not the state that results.
                SensorsTracker.trackClickPageItem(
                        "bookshelf_click",
                        "书架",
                        isAllSelected ? "取消全选" : "全选"
                );

                if (isAllSelected) { // 取消全选
                    ArrayMap<String, String> hashMap = new ArrayMap<>();
                    hashMap.put("tg", "0");
                    BEvent.event("mu0201", hashMap);
                    for (int i = 0; i < manager.getShelfSize(); i++) {
                        BookshelfManager.ShelfBean bean = manager.getShelfItem(i);
                        ShelfEntry entry;
                        ShelfItem book;
                        if (bean != null && (entry = bean.shelfItem) != null && (book = bean.book) != null
                                && entry.itemType == 1) {
                            selectedCount++;
                            onItemSelected(book);
                        } else if (BookshelfManager.isFolder(bean)) {

                            CopyOnWriteArrayList<ShelfItem> books = BookshelfManager.getInstance()
                                                                                    .getFolderBooks(bean.shelfItem.bookName);
                            int length = books == null ? 0 : books.size();

                            for (int j = 0; j < length; j++) {
                                onItemSelected(books.get(j));
                            }
                            selectedCount += length;
                        }
                    }
                    setEditBottomLayoutMode(false);
                } else { // 全选

                    ArrayMap<String, String> hashMap = new ArrayMap<>();
                    hashMap.put("tg", "1");
                    BEvent.event("mu0201", hashMap);
                    for (int i = 0; i < manager.getShelfSize(); i++) {
                        BookshelfManager.ShelfBean bean = manager.getShelfItem(i);
                        ShelfEntry entry;
                        ShelfItem book;
                        if (bean != null && (entry = bean.shelfItem) != null && (book = bean.book) != null
                                && entry.itemType == 1) {
                            selectedCount++;
                            selectBookItem(book);
                        } else if (BookshelfManager.isFolder(bean)) {
                            CopyOnWriteArrayList<ShelfItem> books = BookshelfManager.getInstance()
                                                                                    .getFolderBooks(bean.shelfItem.bookName);
                            int length = books == null ? 0 : books.size();
                            for (int j = 0; j < length; j++) {
                                selectBookItem(books.get(j));
                            }
                            selectedCount += length;
                        }
                    }
                    setEditBottomLayoutMode(true);
                }
                if (!isRecyclerShowType()) {
                    gridAdapter.notifyDataSetChanged();
                } else {
                    recyclerAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    public void switchMainTab() {
        // The fragment at index 0 is cast to MainTabFragment, and a ClassCastException follows if
        // it is another type.
        MainTabFragment mainTabFragment = (MainTabFragment) getCoverFragmentManager().getFragmentByIndex(0);
        mainTabFragment.selectTab(2);
    }

    public boolean isBookCityWindowShowing() {
        return bookCityWindow != null && bookCityWindow.isWindowShowing();
    }

    public void refreshShelf() {
        refreshShelf(false);
    }

    /**
     * Folder selection state is refreshed before the adapter. Any Throwable is logged so a failed
     * refresh does not crash the shelf.
     */
    public void refreshShelf(boolean syncBookShelf) {
        try {
            refreshSelectedFolderState();
            refreshShelfAdapter(syncBookShelf);
        } catch (Throwable e) {
            e.printStackTrace();
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }

    public void onAddMoreBooksClick() {
        SensorsTracker.trackClickPageItem(
                "bookshelf_click",
                "书架",
                "添加更多书籍按钮"
        );
        MainTabFragment mainTabFragment = (MainTabFragment) getCoverFragmentManager().getFragmentByIndex(0);
        mainTabFragment.selectTab(MainTabConfig.libraryTabType);
    }

    /**
     * When the preference has never been written, list (recycler) display is the default.
     */
    public boolean isRecyclerShowType() {
        return SPHelper.getInstance()
                       .getBoolean("bookshelf_show_type_is_recycler", true);
    }

    public boolean isShowBookshelfAd() {
        return AdUtil.isShowAd(adProxy, "BOOKSHELFBOOK");
    }

}
