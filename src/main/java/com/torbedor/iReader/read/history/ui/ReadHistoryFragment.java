/*
 * Shows a reading-history list with sticky group headers, a horizontal row of filter tags, a
 * search bar and a multi-select manage mode. The presenter created in the constructor owns
 * querying and deletion. Tag taps, search edits and refreshHistory all go through
 * setCurrentFilter, and results come back through setHistoryData, which shows either the list or
 * the empty tip. Manage mode attaches extra top and bottom bars, collapses the manager strip and
 * stores the bars in topManagerView and bottomManagerView, which is the state isManaging reads.
 * Back presses and the navigation button close manage mode first, then the search bar, before the
 * base behaviour runs.
 */
package com.torbedor.iReader.read.history.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.history.ReadHistoryPresenter;
import com.vellelor.cata.zyts.anim.ShelfAnimator;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.widget.MgrBottomReadHistoryView;
import com.torbedor.iReader.widget.MgrTopReadHistoryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

/**
 * Fragment whose views are found in onViewCreated, so every view field stays null until then.
 */
public class ReadHistoryFragment extends BaseFragment<ReadHistoryPresenter> {
    /**
     * Duration in milliseconds shared by the manager-strip height animation and the manage-bar
     * slide animations.
     */
    public static final long ANIM_DURATION = 200;
    private ViewGroup rootLayout;
    private ViewGroup headerLayout;
    private View searchTextView;
    private View searchLayout;
    private EditText searchEdit;
    private View searchClearButton;
    private EmptyUI emptyView;
    private MgrTopReadHistoryView topManagerView;
    private MgrBottomReadHistoryView bottomManagerView;
    private InputMethodManager inputMethodManager;
    private RecyclerView historyRecyclerView;
    private ReadHistoryTagAdapter tagAdapter;
    private ReadHistoryAdapter historyAdapter;
    private StickyItemDecoration stickyDecoration;
    private LinearLayout managerLayout;
    private TextView managerTextView;
    private LinearLayout contentLayout;
    private RecyclerView tagRecyclerView;

    public ReadHistoryFragment() {
        super();
        // The presenter is attached here so it already exists when onCreateView and initViews read
        // mPresenter.
        setPresenter(new ReadHistoryPresenter(this));
    }

    /**
     * The bundle should carry "previous_page", which onCreateView reads through getArguments() to
     * choose the layout.
     */
    public static BaseFragment<?> newInstance(Bundle bundle) {
        ReadHistoryFragment fragment = new ReadHistoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /** Reloads the list with the current filter (the bookshelf's tab asks this on returning). */
    public void refreshHistory() {
        // Passing the presenter's own current filter back into setCurrentFilter uses the same path
        // as a tag tap or a search edit.
        mPresenter.setCurrentFilter(mPresenter.getCurrentFilter());
    }

    /**
     * With show true the strip's height animates from the editbar dimension down to 0; this is the
     * call made when entering manage mode. With false it grows from 0 back to that height, on
     * exit.
     */
    private void animateManagerBar(final boolean show) {
        float height = APP.getResources().getDimension(R.dimen.bookshelf_editbar_height);
        ValueAnimator animator;
        if (show) {
            animator = ValueAnimator.ofFloat(height, 0);
        } else {
            animator = ValueAnimator.ofFloat(0, height);
        }
        animator.setDuration(ANIM_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            if (managerLayout != null) {
                ViewGroup.LayoutParams params = managerLayout.getLayoutParams();
                if (params != null) {
                    // Each frame writes the truncated animated value into the layout params, and
                    // setLayoutParams requests the relayout.
                    params.height = (int) value;
                    managerLayout.setLayoutParams(params);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                if (managerLayout != null) {
                    ViewGroup.LayoutParams params = managerLayout.getLayoutParams();
                    if (params != null) {
                        // The final height is pinned to exactly 0 or the full dimension, whatever
                        // the last frame wrote.
                        params.height = (int) (show ? 0 : height);
                        managerLayout.setLayoutParams(params);
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * inputMethodManager is fetched only in showKeyboard, so this does nothing until the search
     * bar has opened the keyboard at least once.
     */
    private void hideKeyboard() {
        if (inputMethodManager != null && searchEdit != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            // Focus is cleared only when the field is visible and focused, after the keyboard is
            // hidden.
            if (searchEdit.getVisibility() == View.VISIBLE
                    && searchEdit.isFocused()) {
                searchEdit.clearFocus();
            }
        }
    }

    /**
     * Applies to every toolbar menu item. The search bar hides them all while it is open and
     * restores them as it closes.
     */
    private void setMenuItemsVisible(boolean visible) {
        Menu menu = mToolbar.getMenu();
        int size = menu.size();
        for (int i = 0; i < size; ++i) {
            MenuItem item = menu.getItem(i);
            item.setVisible(visible);
        }
    }

    /**
     * Select-all is checked only when count equals the adapter's history item count: 3 of 3 checks
     * it, 2 of 3 does not. The title shows the formatted count when count is above 0 and the
     * none-selected string otherwise.
     */
    private void updateSelectedCount(int count) {
        //底部标题栏更新,更新已选内容
        if (bottomManagerView != null) {
            bottomManagerView.updateSelectedCount(count);
            bottomManagerView.setSelectAllChecked(count == historyAdapter.getHistoryItemCount());
        }
        //顶部标题栏更新,更新已选内容
        if (topManagerView != null) {
            topManagerView.setTitleText(count > 0 ? getResources().getString(R.string.shelf_fold_selected_num, count) : getResources().getString(R.string.shelf_selected_none_book));
        }
    }

    private void showEmptyTip() {
        if (emptyView != null) {
            emptyView.onNone();
            // A non-blank query in the visible search field gives a tip built from search_no_data
            // with the trimmed word. Otherwise the fixed no-records text is used.
            if (searchEdit.getVisibility() == View.VISIBLE
                    && searchEdit.getText() != null
                    && searchEdit.getText().toString().trim().length() > 0) {
                String searchWard = searchEdit.getText().toString().trim();
                String msg = String.format(APP.getString(R.string.search_no_data), searchWard);
                emptyView.setNoneTipText(msg);
            } else {
                emptyView.setNoneTipText("暂时没有阅读记录~");
            }
        }
        // The list is hidden even when no empty view exists.
        historyRecyclerView.setVisibility(View.GONE);
    }

    private void initSearchViews() {
        searchLayout = findViewById(R.id.search_layout);
        searchEdit = (EditText) findViewById(R.id.search_edit_id);
        searchClearButton = findViewById(R.id.search_clear_btn);
        searchTextView = findViewById(R.id.search_tv);

        // Colour 0 is fully transparent ARGB.
        searchLayout.setBackgroundColor(0);
        // Setting a listener makes the layout clickable, so taps on its background are consumed
        // here and only reported to click tracking.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // A failure while reading the theme colour or setting the cursor is swallowed, leaving the
        // default cursor.
        try {
            ThemeManager themeManager = ThemeManager.getInstance();
            int color = themeManager.getColor(R.color.theme_red_font_color);
            Util.setCursorColor(searchEdit, color);
        } catch (Throwable e) {
        }
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action only hides the keyboard, because filtering already
                // happens on every text change.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including one that empties the field, passes the trimmed text to the
                // presenter. A blank field sends an empty filter; a null Editable sends null.
                String filter = s == null ? null : s.toString().trim();
                if (filter != null && filter.length() != 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the button's space, so the field does not
                    // resize while typing.
                    searchClearButton.setVisibility(View.INVISIBLE);
                }
                 mPresenter.setCurrentFilter(filter);
            }
        });
        // Starts GONE; the first edit switches it to VISIBLE or INVISIBLE.
        searchClearButton.setVisibility(View.GONE);
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this button and resets
                // the presenter's filter.
                searchEdit.setText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                hideKeyboard();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initViews() {
        rootLayout = (ViewGroup) findViewById(com.alimm.tanx.ui.R.id.rl_root);
        // The background follows getTitleBarColor, so it is transparent when the presenter hides
        // the title bar.
        rootLayout.setBackgroundColor(getTitleBarColor());
        headerLayout = (ViewGroup) findViewById(R.id.fl_header);
        // INVISIBLE keeps the header's space in the layout even when the title bar is hidden.
        headerLayout.setVisibility(mPresenter.isShowTitleBar() ? View.VISIBLE : View.INVISIBLE);

        // Search views are set up before the lists because showEmptyTip reads searchEdit.
        initSearchViews();
        setupRecyclerViews();
    }

    private void showKeyboard() {
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        // Caching the manager here is what later lets hideKeyboard act.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchEdit, 0);
    }

    private float randomScale() {
        Random r = new Random();
        // nextInt(5) gives 0 to 4, so re is 95 to 99 and the result ranges from 0.95 to 0.99; for
        // example 3 gives 98/100 = 0.98.
        int re = r.nextInt(5) + 95;
        return (float) re / 100;
    }

    private void showList() {
        if (emptyView != null) {
            // Skipped when no empty view was created.
            emptyView.hide();
        }
        historyRecyclerView.setVisibility(View.VISIBLE);
    }

    private void setupRecyclerViews() {
        historyAdapter = new ReadHistoryAdapter();
        historyAdapter.setActionEnabled(true);
        // The presenter receives both selection and item events from the adapter, and previousPage
        // sets the location display and content style.
        historyAdapter.setShowLocation(mPresenter.previousPage);
        historyAdapter.setSelectionListener(mPresenter);
        historyAdapter.setListener(mPresenter);
        historyAdapter.setContentStyle(mPresenter.previousPage);
        // tagAdapter is still null at this point, so getCurrentTag returns "". setHistoryData sets
        // the search word again on every load.
        historyAdapter.setSearchWordValue(getCurrentTag());
        historyRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        stickyDecoration = new StickyItemDecoration();
        historyRecyclerView.addItemDecoration(stickyDecoration);
        contentLayout = (LinearLayout) findViewById(R.id.fl_content);
        // The empty view comes from a factory looked up at runtime. If none is registered,
        // emptyView stays null and the empty and list toggles only change the list's visibility.
        EmptyUI.Factory emptyFactory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (emptyFactory != null) {
            emptyView = emptyFactory.create(contentLayout);
            emptyView.setLoadingTipText("书籍加载中，请稍候...");
            // Stays in the loading state until the first setHistoryData call replaces it with the
            // list or the empty tip.
            emptyView.onLoading();
        }
        managerLayout = (LinearLayout) findViewById(R.id.Id_manager_layout);
        managerTextView = (TextView) findViewById(R.id.Id_manager_tv);
        // The presenter is the click listener for the manager text.
        managerTextView.setOnClickListener(mPresenter);
        tagRecyclerView = (RecyclerView) findViewById(R.id.Id_style_rv_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        tagRecyclerView.setLayoutManager(layoutManager);
        // Adds a 6dp gap between tag chips.
        tagRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, Util.dipToPixel2(6), 0));

        tagAdapter = new ReadHistoryTagAdapter();
        ArrayList<String> tags = new ArrayList<>();
        tags.add("全部");
        tags.add("阅读");
        tags.add("漫画");
        tags.add("听书");
        // The tag whose label matches the presenter's current filter starts selected.
        tagAdapter.setTags(tags, mPresenter.getCurrentFilter());
        tagAdapter.setOnTagClickListener(new ReadHistoryTagAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                // Taps arriving too soon after a previous click are dropped entirely, with no
                // reload and no tracking.
                if (Util.inQuickClick()) {
                    return;
                }
                if (mPresenter.isViewAttached()) {
                    // The filter changes only when the tapped tag differs ignoring case, so
                    // tapping the selected tag again does not reload. getCurrentFilter is assumed
                    // non-null here.
                    if (!mPresenter.getCurrentFilter().equalsIgnoreCase(tag)) {
                        mPresenter.setCurrentFilter(tag);
                    }
                }
                if (tagAdapter != null) {
                    tagAdapter.setSelectedTag(tag);
                }
                if (historyRecyclerView != null) {
                    // The list jumps to the top because its contents are about to be replaced
                    // under the new filter.
                    historyRecyclerView.scrollToPosition(0);
                }
                // The tag is reported as both the clicked item and the current tag.
                ReadHistoryPresenter.reportClick("", "", tag, "button", mPresenter.previousPage, tag);
            }
        });
        tagRecyclerView.setAdapter(tagAdapter);
        historyRecyclerView.setAdapter(historyAdapter);
    }

    @Override
    public void assembleToolbar() {
        super.assembleToolbar();
        // The inflated menu supplies the search and manage items handled in onToolMenuItemClick.
        mToolbar.inflateMenu(R.menu.menu_read_histoary);
        mToolbar.setTitle(R.string.read_history);
        mToolbar.setHomeAsUpEnabled(true);
        mToolbar.setRightView(null);
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.read_history);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.read_history);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // Registers for the history-change broadcast handled in handlerReceive.
        return ACTION.getIntentFilter("dj.action.read.history.change");
    }

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        super.handlerReceive(context, intent);
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if ("dj.action.read.history.change".equals(intent.getAction())) {
                // 标记需要刷新
                if (mPresenter != null && mPresenter.isViewAttached()) {
                    // The broadcast only flags a refresh on the presenter; nothing is reloaded
                    // here.
                    mPresenter.setNeedRefresh(true);
                }
            }
        }
    }

    /**
     * Records the index of each model with uiType 4 as a sticky header, then appends one model
     * with uiType 5 to the caller's own list, so the list must be mutable. Headers are collected
     * before the append: types [4,1,1,4,1] give headers [0,3] and a six-item list. A null or empty
     * list gets no trailing item, empty headers and the empty tip.
     */
    public void setHistoryData(List<ReadHistoryModel> models, String filter) {
        ArrayList<Integer> headerPositions = new ArrayList<>();
        if (models != null && models.size() > 0) {
            for (int i = 0; i < models.size(); ++i) {
                if (models.get(i).uiType == 4) {
                    headerPositions.add(Integer.valueOf(i));
                }
            }
            ReadHistoryModel end = new ReadHistoryModel();
            end.uiType = 5;
            models.add(end);
        }
        if (historyAdapter != null) {
            // The adapter's search word is set to the selected tag before the new models are
            // bound.
            historyAdapter.setSearchWordValue(getCurrentTag());
        }
        historyAdapter.setModels(models);
        // The decoration gets the header indices that match the models just given to the adapter.
        stickyDecoration.setHeaderPositions(headerPositions);
        historyAdapter.notifyDataSetChanged();
        if (models == null || models.isEmpty()) {
            showEmptyTip();
        } else {
            showList();
        }
    }

    /**
     * True while either bar field is set. After exitManageMode it stays true until both slide-out
     * animations have ended and cleared the fields.
     */
    public boolean isManaging() {
        return topManagerView != null || bottomManagerView != null;
    }

    public void notifyListChanged() {
        RecyclerView.Adapter adapter = historyRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Every entry whose bookId equals the argument has isDowning cleared. A payload rebind lets
     * the adapter refresh only that row's add-to-shelf button.
     */
    public void refreshShelfState(String bookId) {
        List<ReadHistoryModel> list = historyAdapter.getModels();
        int itemCount = historyAdapter.getItemCount();
        for (int index = 0; index < itemCount; index++) {
            ReadHistoryModel bookInfo = list.get(index);
            if (bookInfo != null) {
                // Entries with an empty bookId never match, even when bookId is empty too.
                if (!TextUtils.isEmpty(bookInfo.bookId) && bookInfo.bookId.equals(bookId)) {
                    bookInfo.isDowning = false;
                    historyAdapter.notifyItemChanged(index, "refresh_add_shelf_button");
                }
            }
        }
    }

    public boolean isSearchShowing() {
        // isShown is true only when the layout and all its ancestors are visible and attached to a
        // window.
        return searchLayout.isShown();
    }

    /**
     * Needs manage mode, since bottomManagerView is used unguarded. If the select-all control is
     * visible, the selection is cleared and the count shows 0; otherwise every history item is
     * selected and its count is shown.
     */
    public void toggleManageMode() {
        if (bottomManagerView.isSelectAllVisible()) {
            historyAdapter.selectPositions(null);
            bottomManagerView.setSelectAllChecked(false);
            updateSelectedCount(0);
        } else {
            historyAdapter.selectAllHistory();
            bottomManagerView.setSelectAllChecked(true);
            updateSelectedCount(historyAdapter.getHistoryItemCount());
        }

        historyAdapter.notifyDataSetChanged();
    }

    public void updateSelectedCountFromList() {
        // The count is the size of the adapter's selected set.
        updateSelectedCount(getSelectedModels().size());
    }

    public void launchSearch() {
        // JSONObject.put throws the checked JSONException, so tracking failures are swallowed and
        // never stop the search plugin from launching.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "button");
            jsonObject.put("position", "搜索");
            MineRely.sensorsTrack("click_Item", jsonObject);
            ReadHistoryPresenter.reportClick("", "", "搜索", "button", mPresenter.previousPage, getCurrentTag());
        } catch (Exception e) {

        }
        PluginFactory.launchSearchPlugin(getActivity(), 0);
    }

    public void hideSearchBar() {
        if (!isSearchShowing()) {
            return;
        }
        // The pivot at the field's right edge makes it collapse toward the right while the whole
        // layout fades over the same 300ms.
        ObjectAnimator searchEditAnim = ObjectAnimator.ofFloat(searchEdit, "scaleX", new float[]
                {1, 0});
        searchEdit.setPivotX(searchEdit.getWidth());
        searchEdit.setPivotY(0);
        searchEditAnim.setDuration(300);
        searchEditAnim.setInterpolator(new DecelerateInterpolator());
        searchEditAnim.start();

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(searchLayout, "alpha", new float[]{1, 0});
        alphaAnim.setDuration(300);
        alphaAnim.start();

        // Menu items return at 200ms, before the fade finishes.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setMenuItemsVisible(true);
            }
        }, 200);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing only non-empty text avoids an extra filter call. When the text is
                // cleared, the watcher resets the presenter's filter before the layout is hidden.
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    searchEdit.setText("");
                }
                searchLayout.setVisibility(View.GONE);
                hideKeyboard();
            }
        }, 300);
    }

    public int getTitleBarColor() {
        // A visible title bar uses the fixed grey title colour; otherwise the colour is
        // transparent.
        if (mPresenter.isShowTitleBar()) {
            return APP.getResources().getColor(R.color.common_top_title_bar_bg_efefef);
        }
        return APP.getResources().getColor(com.alimm.tanx.ui.R.color.transparent);
    }

    public void exitManageMode() {
        historyAdapter.setEditMode(false);
        historyAdapter.notifyDataSetChanged();

        // Removes the bottom padding that enterManageMode added to keep the last rows above the
        // bottom bar.
        historyRecyclerView.setPadding(0, 0, 0, 0);
        // Pending 920046 messages are removed before this one is queued. Entry sends the same
        // message with arg 0, exit with 1.
        APP.removeMessage(920046);
        APP.sendMessage(920046, 1, 0);
        // The top bar's height is the slide distance for both bars, and 0 when there is no top
        // bar.
        int extraHeight = topManagerView != null ? topManagerView.getHeight() : 0;
        if (topManagerView != null) {
            ShelfAnimator.animateTranslation(topManagerView, 1, 0, 0, -extraHeight, ANIM_DURATION, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view is removed and the field cleared only when the slide ends, which is
                    // when isManaging can turn false.
                    BookSHUtil.removeFromParent(topManagerView);
                    topManagerView = null;
                }
            });
        }
        // 恢复管理栏高度
        animateManagerBar(false);
        // bottomManagerView is assumed non-null here; it moves down by extraHeight and is removed
        // when that animation ends.
        ShelfAnimator.animateTranslation(bottomManagerView, 1, 0, 0, extraHeight, ANIM_DURATION, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                BookSHUtil.removeFromParent(bottomManagerView);
                bottomManagerView = null;
            }
        });
    }

    public Set<ReadHistoryModel> getSelectedModels() {
        return historyAdapter.getSelectedModels();
    }

    /**
     * Returns "" before the tag adapter exists.
     */
    public String getCurrentTag() {
        if (tagAdapter != null) {
            return tagAdapter.getSelectedTag();
        }
        return "";
    }

    public void refreshList() {
        if (historyAdapter != null) {
            // Posted to the UI thread so callers off the main thread can use it; getActivity()
            // must be non-null when it is called.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.Adapter adapter = historyRecyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * poss are adapter positions to preselect, and their count is the initial selected count. With
     * no varargs poss is an empty array, so nothing is selected and the count is 0. Returns at
     * once if the views are not created yet.
     */
    public void enterManageMode(String action, int... poss) {
        if (rootLayout == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "管理");
            jsonObject.put("item_type", "button");
            if (!TextUtils.isEmpty(action)) {
                jsonObject.put("action", action);
            }
            MineRely.sensorsTrack("click_Item", jsonObject);
            ReadHistoryPresenter.reportClick("", "", "管理", "button", mPresenter.previousPage, getCurrentTag());
        } catch (Exception e) {
        }

        // Tracking runs first, then the keyboard is hidden and app-wide messages are sent before
        // the adapter enters edit mode.
        hideKeyboard();
        APP.removeMessage(920046);
        APP.sendMessage(920046, 0, 0);
        APP.sendEmptyMessage(102002);

        historyAdapter.setEditMode(true);
        historyAdapter.selectPositions(poss);
        historyAdapter.notifyDataSetChanged();

        // 顶部添加控制
        MgrTopReadHistoryView mgrTopReadHistoryView = new MgrTopReadHistoryView(getContext());
        mgrTopReadHistoryView.setOnClickListener(null);
        // The top bar takes the title-bar colour only for the default previous page and is white
        // otherwise.
        if ("阅读记录_我的".equals(mPresenter.previousPage)){
            mgrTopReadHistoryView.setBackgroundColor(getTitleBarColor());
        } else {
            mgrTopReadHistoryView.setBackgroundColor(getResources().getColor(com.kwad.sdk.R.color.white));
        }
        mgrTopReadHistoryView.bindPresenter(mPresenter);
        // The top bar is as tall as the toolbar is right now. In immersive mode it is padded by
        // the status bar height.
        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                mToolbar.getHeight()
        );
        mgrTopReadHistoryView.setPadding(0, getIsImmersive() ? Util.getStatusBarHeight() : 0, 0, 0);
        // With a title bar the bars go into rootLayout with RelativeLayout params. Without one
        // they are added to the activity's content view so they sit over the whole screen.
        if (mPresenter.isShowTitleBar()) {
            rootLayout.addView(mgrTopReadHistoryView, topLayoutParams);
        } else {
            getActivity().addContentView(mgrTopReadHistoryView, topLayoutParams);
        }

        // 收起管理栏
        animateManagerBar(true);
        // 滑入动画
        ShelfAnimator.animateTranslation(mgrTopReadHistoryView, 0, 1, -mToolbar.getHeight(), 0, ANIM_DURATION, null);

        // 底部添加管理
        int bottomEditHeight = getResources().getDimensionPixelSize(R.dimen.bottom_edit_layout_height);
        MgrBottomReadHistoryView mgrBottomReadHistoryView = new MgrBottomReadHistoryView(getContext());
        mgrBottomReadHistoryView.setBackground(APP.getResources().getDrawable(R.drawable.shape_cloud_bottom_layout_bg));
        mgrBottomReadHistoryView.setOnClickListener(null);
        mgrBottomReadHistoryView.bindPresenter(mPresenter);
        mgrBottomReadHistoryView.attachPresenter(mPresenter);
        if (mPresenter.isShowTitleBar()) {
            RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    bottomEditHeight
            );
            // ALIGN_PARENT_BOTTOM pins the bar to the bottom of rootLayout. The content-view
            // branch uses Gravity.BOTTOM in FrameLayout params instead.
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(mgrBottomReadHistoryView, bottomParams);
        } else {
            FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    bottomEditHeight,
                    Gravity.BOTTOM
            );
            getActivity().addContentView(mgrBottomReadHistoryView, bottomParams);
        }
        // 滑入动画
        ShelfAnimator.animateTranslation(mgrBottomReadHistoryView, 0, 1, bottomEditHeight, 0, ANIM_DURATION, null);
        // 为了不遮挡列表
        historyRecyclerView.setPadding(0, 0, 0, mPresenter.isShowTitleBar() ? bottomEditHeight : 0);

        // The fields are assigned only after both bars are attached; from here isManaging returns
        // true.
        topManagerView = mgrTopReadHistoryView;
        bottomManagerView = mgrBottomReadHistoryView;
        updateSelectedCount(poss.length);

        // Select-all is hidden when there are no history items.
        mgrBottomReadHistoryView.setSelectAllVisible(historyAdapter.getHistoryItemCount() == 0 ? false : true);
    }

    public void showDeleteDialog() {
        final String remove = APP.getString(R.string.remove_book);
        final String fileDelete = APP.getString(R.string.file_delete);
        // The dialog appears only when the host is an ActivityBase, whose listener is registered
        // before the dialog is shown.
        if (getActivity() != null && getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).setDialogEventListener(new IDefaultFooterListener() {
                @Override
                public void onEvent(int what, Object msg) {
                    // Only event code 11 starts the delete: it shows a progress dialog and hands
                    // the current selection to the presenter.
                    if (what == 11) {
                        PluginRely.showProgressDialog(getActivity(), "正在删除中...");
                        mPresenter.deleteHistory(getSelectedModels());
                    }
                }
            }, null);
            ((ActivityBase) getActivity()).getAlertDialogController().showBaseContentDialog(getActivity(), remove, fileDelete, "取消", "确定", true, true, false);
        }
    }

    public void showSearchBar() {
        // Returns at once if the bar is already showing, so a second call does not replay the
        // animation.
        if (isSearchShowing()) return;
        searchLayout.setVisibility(View.VISIBLE);
        int searchEditWidth = searchEdit.getWidth();
        // Before the first layout the field's width is 0, so the pivot falls back to the display
        // width minus 106dp.
        if (searchEditWidth <= 0) {
            searchEditWidth = DeviceInfor.DisplayWidth() - Util.dipToPixel(getContext(), 106);
        }
        ObjectAnimator searchEditAnim = ObjectAnimator.ofFloat(searchEdit, "scaleX", new float[]{0, 1});
        searchEdit.setPivotX(searchEditWidth);
        searchEdit.setPivotY(0);
        searchEditAnim.setDuration(300);
        searchEditAnim.setInterpolator(new DecelerateInterpolator());
        searchEditAnim.start();

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(searchLayout, "alpha", new float[]{0, 1});
        alphaAnim.setDuration(300);
        alphaAnim.start();

        // Menu items are hidden at once and the keyboard opens 300ms later, once the expand
        // animation has finished.
        setMenuItemsVisible(false);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 300);
    }

    @Override
    public boolean onBackPress() {
        // Manage mode is closed before the search bar, and the back press is consumed in both
        // cases.
        if (isManaging()) {
            exitManageMode();
            return true;
        } else if (isSearchShowing()) {
            hideSearchBar();
            return true;
        }
        return super.onBackPress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Map<String, String> eventMap;
        eventMap = new HashMap<>();
        eventMap.put("page_type", "reading_log");
        eventMap.put("page_name", "阅读记录页");
        eventMap.put("cli_res_type", "show");
        BEvent.showEvent(eventMap, true, null);
        int layoutId = R.layout.fragment_read_history;
        // "previous_page" defaults to the my-page value, and only the bookshelf value selects the
        // bookshelf layout. Inflating with a null parent means the root's XML layout params are
        // not resolved against the container.
        String previousPage = getArguments().getString("previous_page", "阅读记录_我的");
        if ("阅读记录_书架".equals(previousPage)) {
            layoutId = R.layout.fragment_read_history_from_bookshelf;
        }

        return inflater.inflate(layoutId, null);
    }

    @Override
    public void onDestroy() {
        // Hides the soft keyboard before the base class tears down.
        hideKeyboard();
        super.onDestroy();
    }

    @Override
    public void onNavigationClick(View view) {
        // Uses the same order as onBackPress, so the navigation button also closes manage mode,
        // then search, before leaving.
        if (isManaging()) {
            exitManageMode();
            return;
        } else if (isSearchShowing()) {
            hideSearchBar();
            return;
        }
        super.onNavigationClick(view);
    }

    @Override
    public void onResume() {
        // Page type and screen name are assigned before super.onResume runs.
        mPageType = mPresenter.getPageType();
        mPage = getFragmentScreenName();
        super.onResume();
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        // A click too soon after the previous one is consumed without handling and without calling
        // super.
        if (Util.inQuickClick()) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_search_id:
                launchSearch();
                break;
            case R.id.menu_history_manager:
                // Manage mode starts with nothing selected.
                enterManageMode("");
                break;
            default:
                break;
        }
        return super.onToolMenuItemClick(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs after super so findViewById can see the inflated view.
        initViews();
    }
}
