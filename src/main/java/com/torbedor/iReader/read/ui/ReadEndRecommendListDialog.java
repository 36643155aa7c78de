/*
 * Shows a bottom-anchored dialog listing recommended books from an exchange URL, with a swap
 * button that asks for another batch. After the constructor inflates the views, callers set the
 * exchange URL and book id before show. onCreate then builds the adapter and a ShelfDataManager,
 * appends the book id to the URL and starts the first load. The manager answers through
 * onModuleLoaded or onNoMore, which re-post to the main handler to switch between content and the
 * EmptyUI states. pendingPosition blocks overlapping requests. Opening a book records tracking,
 * closes the dialog after a delay, and dismiss clears the global dialog flag and the recommend
 * info kept for each opened book.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.retention.ShelfDataManager;
import com.dj.api.api.IMgr;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bookEnd.ReadEndListData;
import com.torbedor.iReader.read.util.UrlParamUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONObject;

public class ReadEndRecommendListDialog extends AlertDialog implements View.OnClickListener, ShelfDataManager.Callback {

    private Activity activity;
    /**
     * Bound to the main looper, so callback work is re-posted here and touches views on the main
     * thread whatever thread the manager uses.
     */
    private Handler  handler = new Handler(Looper.getMainLooper());
    private String   bookId;

    private NightShadowLinearLayout rootLayout;
    private TextView titleView;
    private RecyclerView recyclerView;
    private FrameLayout recyclerWrapper;
    private ImageView backView;
    private View leftButton;
    private View rightContainer;

    protected EmptyUI emptyUi;

    private ReadEndRecommendListAdapter adapter;

    private ShelfDataManager presenter = null;
    private String exchangeUrl;
    private String recInfo;
    private String requestId;
    private int pendingPosition = -1; // 加载中记录请求位置，-1 表示未在加载

    /**
     * Once set it is never cleared. It stops module binding, book opening and queued callbacks
     * from acting after the dialog closes.
     */
    private boolean dismissed = false;
    /**
     * The last module accepted. Non-null means a list was already shown, so later failures keep
     * that list instead of switching to an error.
     */
    private ReadEndListData.SectionModule sectionModule;

    /**
     * Book ids opened with an attached bundle, so dismiss can remove recommend info under the same
     * keys passed to openWithExtra.
     */
    private final List<String> recommendKeys = new ArrayList<>();

    /**
     * Views are inflated right away so click listeners exist before onCreate; the adapter and
     * manager are only built in onCreate.
     */
    public ReadEndRecommendListDialog(@NonNull Activity context) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        activity = context;
        initView();
    }

    /**
     * When isSilentStatus is true an invalid module leaves the screen as it is instead of showing
     * the error state.
     */
    private void applyModule(ReadEndListData.SectionModule module, boolean isSilentStatus) {
        // 无数据进入异常态
        if (module == null || !module.hasValidData()) {
            if (!isSilentStatus) {
                showError();
            }
            return;
        }
        showContent();
        bindModule(module);
    }

    /**
     * Always restarts at position 0 with the current exchangeUrl, which bindModule may have
     * replaced with one from the server.
     */
    private void refresh() {
        loadRecommend(exchangeUrl, 0);
    }

    /**
     * Empty name, id or content fields are left out of the event. Any exception is swallowed so
     * tracking cannot break a click.
     */
    private void trackClickEvent(String content, String bookName, String bookId) {
        try {
            JSONObject data = new JSONObject();
            data.put("position", "推荐书籍弹窗");
            data.put("window_name", "推荐书籍弹窗");
            if (!TextUtils.isEmpty(bookName)) {
                data.put("book_name", bookName);
            }
            if (!TextUtils.isEmpty(bookId)) {
                data.put("book_id", bookId);
            }
            if (!TextUtils.isEmpty(content)) {
                data.put("content", content);
            }
            SensorsTracker.track2("click_window", data);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sent once per row bind through the adapter's onContentClick, so a row scrolled back into
     * view is reported again.
     */
    private void trackWindowContent(String bookName, String bookId) {
        try {
            JSONObject data = new JSONObject();
            data.put("position", "推荐书籍弹窗");
            data.put("window_name", "推荐书籍弹窗");
            if (!TextUtils.isEmpty(bookName)) {
                data.put("book_name", bookName);
            }
            if (!TextUtils.isEmpty(bookId)) {
                data.put("book_id", bookId);
            }
            SensorsTracker.track2("get_window_content", data);
        } catch (Exception ignored) {
        }
    }

    private void initView() {
        rootLayout = (NightShadowLinearLayout) View.inflate(activity, R.layout.read_end_recommend_book_dialog, null);
        backView = rootLayout.findViewById(com.alimm.tanx.ui.R.id.iv_back);
        titleView = rootLayout.findViewById(cn.jy.ad.sdk.R.id.tv_title);
        recyclerView = rootLayout.findViewById(R.id.recycler_view);
        recyclerWrapper = rootLayout.findViewById(R.id.recycler_wrapper);
        leftButton = rootLayout.findViewById(R.id.btn_left);
        rightContainer = rootLayout.findViewById(R.id.right_container);
        // May be null when no EmptyUI factory is registered; every show method checks for null
        // before using it.
        emptyUi = createEmptyUi(recyclerWrapper);

        backView.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightContainer.setOnClickListener(this);
    }

    private void jumpToBookstore() {
        PluginRely.jumpToMainPage(activity, MineRely.parseTabIndex("bookstore"));
    }

    private void showContent() {
        if (emptyUi != null) {
            emptyUi.hide();
        }

        if (recyclerView != null) {
            Util.showViews(recyclerView);
        }

    }

    /**
     * For example, book id 42 gives the key 42_read_end_recommend; openReader and dismiss must
     * build it the same way.
     */
    private String recommendKey(String bookId) {
        return bookId + "_read_end_recommend";
    }

    /**
     * A bundle with the exchange URL is attached only when that URL is non-empty. The bundle
     * decides whether openReader uses openWithExtra and records the key.
     */
    private void openBook(ReadEndListData.SectionBook book, String position) {
        if (book == null) {
            return;
        }
        trackClickEvent(position, book.name, book.id);
        Bundle attached = null;
        if (!TextUtils.isEmpty(exchangeUrl)) {
            attached = new Bundle();
            attached.putString("exchangeUrl", exchangeUrl);
        }
        openReader(book.url, book.id, requestId, recInfo, attached);
    }

    /**
     * A non-empty exchangeUrl from the module replaces the current one, so the next swap uses it;
     * an empty one keeps the previous URL. This needs the adapter from onCreate and a non-null
     * section.
     */
    private void bindModule(ReadEndListData.SectionModule newModule) {
        if (dismissed) return;
        if (newModule == null) return;
        // 本地必须有数据
        if (sectionModule == null && !newModule.hasValidData()) {
            showError();
            return;
        }
        if (!TextUtils.isEmpty(newModule.exchangeUrl)) {
            exchangeUrl = newModule.exchangeUrl;
        }
        ReadEndListData.Section section = newModule.section;
        recInfo = section.recInfo;
        requestId = section.requestId;
        adapter.setBooks(section.books);
    }

    /**
     * The global flag is cleared only on the first call, so the delayed dismiss after opening a
     * book has no further effect on it. Failures in super.dismiss are ignored, and stored
     * recommend info is removed on each call because the key list is never emptied.
     */
    @Override
    public void dismiss() {
        if (!dismissed) {
            GlobalFieldRely.isShowingGlobalDialog = false;
        }
        dismissed = true;
        try {
            super.dismiss();
        } catch (Exception e) {
        }
        for (String bookId : recommendKeys) {
            PluginRely.removeRecommendInfo(recommendKey(bookId));
        }
    }

    /**
     * Invalid modules go to onNoMore. A valid module is stored and shown on the main thread, and
     * pendingPosition is reset only after that, so no second request can start in between.
     */
    @Override
    public void onModuleLoaded(ReadEndListData.SectionModule module) {
        if (dismissed) {
            return;
        }
        if (!module.hasValidData()) {
            onNoMore();
            return;
        }
        handler.post(() -> {
            // On the first load sectionModule is still null, so this is false and a failure shows
            // the error state; on later swaps it is true.
            boolean isSilentStatus = sectionModule != null;
            sectionModule = module;
            applyModule(module, isSilentStatus);
            pendingPosition = -1;
        });
    }

    public void startLoading() {
        showLoading();
    }

    /**
     * Keeps the current list when one exists, otherwise shows the failed state. The toast appears
     * either way and the pending flag is released.
     */
    @Override
    public void onNoMore() {
        handler.post(() -> {
            if (dismissed) {
                return;
            }
            if (sectionModule != null && sectionModule.hasValidData()) {
                showContent();
            } else {
                showLoadFailed();
            }
            APP.showToast("没有更多啦");
            pendingPosition = -1;
        });
    }

    /**
     * The call is dropped when the URL is empty or a request is already running. The loading state
     * is shown only before any module arrives, so a swap keeps the old list visible. The manager
     * exists only after onCreate.
     */
    public void loadRecommend(String exchangeUrl, int position) {
        if (TextUtils.isEmpty(exchangeUrl)) {
            return;
        }
        if (pendingPosition >= 0) {
            return;
        }
        if (sectionModule == null) {
            startLoading();
        }
        pendingPosition = position;
        if (presenter != null) {
            presenter.requestRecommend(exchangeUrl, this);
        }
    }

    /**
     * Gets the factory from the IMgr registry and returns null when the parent or the factory is
     * missing. The error button runs refresh.
     */
    protected EmptyUI createEmptyUi(ViewGroup parent) {
        if (parent == null) {
            return null;
        }
        EmptyUI.Factory factory = IMgr.Companion.getMgr().get(EmptyUI.Factory.class);
        if (factory == null) {
            return null;
        }
        EmptyUI emptyUi = factory.create(parent);
        emptyUi.setNoneTipText("网络出错，请检查网络连接");
        emptyUi.setErrorBtnText("重新连接");
        emptyUi.onErrorClick(view -> {
            refresh();
            return null;
        });
        return emptyUi;
    }

    protected void showLoading() {
        if (emptyUi != null) {
            emptyUi.onLoading();
        }

        if (recyclerView != null) {
            Util.hideView(recyclerView);
        }
    }

    protected void showError() {
        if (emptyUi != null) {
            emptyUi.onError();
        }

        if (recyclerView != null) {
            Util.hideView(recyclerView);
        }
    }

    /**
     * Must be called before the dialog is first shown, because onCreate appends the book id to
     * this URL and starts loading with it.
     */
    public void setExchangeUrl(String exchangeUrl) {
        this.exchangeUrl = exchangeUrl;
    }

    /**
     * Removes every space from the URL, so "a b" becomes "ab". With a bundle, the book id is
     * recorded and the bundle is passed under its recommend key. The book track is updated, and
     * dismiss runs 500ms later on the main handler.
     */
    public void openReader(String url, String bookId, String requestId, String recInfo, Bundle bookTrace) {
        if (dismissed) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (activity == null) {
            return;
        }
        String rawUrl = url.replace(" ", "");
        if (bookTrace != null) {
            recommendKeys.add(bookId);
            BookOpener.openWithExtra(rawUrl, null, new Pair<>(recommendKey(bookId), bookTrace));
        } else {
            BookOpener.open(rawUrl, null);
        }
        MineRely.updateBookTrack(bookId, requestId, recInfo);
        // 延迟关闭弹窗
        handler.postDelayed(this::dismiss, 500);
    }

    /**
     * Read once in onCreate, where it becomes the bookId query parameter, so set it before the
     * dialog is shown.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void showLoadFailed() {
        if (emptyUi != null) {
            emptyUi.onError();
        }
        if (recyclerView != null) {
            Util.hideView(recyclerView);
        }
    }

    /**
     * Clicks that come too quickly after another are ignored, but every path still reports the
     * view to SensorsDataAutoTrackHelper.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view == null || Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        if (view == backView) {
            dismiss();
            trackClickEvent("关闭", null, null);
        } else if (view == leftButton) {
            jumpToBookstore();
            trackClickEvent("更多免费小说", null, null);
        } else if (view == rightContainer) {
            refresh();
            trackClickEvent("换一换", null, null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The adapter is created before loadRecommend because bindModule writes into it, and the
        // manager is created before the load because loadRecommend only sends a request when the
        // manager is non-null.
        super.onCreate(savedInstanceState);
        setContentView(rootLayout);
        setCanceledOnTouchOutside(true);
        // Back presses and touches outside the dialog are recorded with the same close event as
        // the back icon.
        setOnCancelListener(dialog -> trackClickEvent("关闭", null, null));

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ReadEndRecommendListAdapter();
        adapter.setListener(new ReadEndRecommendListAdapter.OnBookActionListener<ReadEndListData.SectionBook>() {
            @Override
            public void onContentClick(int position, ReadEndListData.SectionBook data) {
                if (data == null) {
                    return;
                }
                trackWindowContent(data.name, data.id);
            }

            @Override
            public void onReadClick(int position, ReadEndListData.SectionBook data) {
                openBook(data, "去阅读");
            }

            @Override
            public void onDetailClick(int position, ReadEndListData.SectionBook data) {
                openBook(data, "书籍");
            }
        });
        recyclerView.setAdapter(adapter);

        presenter = new ShelfDataManager();
        Map<String,String> params = new HashMap<>();
        params.put("bookId",bookId);
        // The bookId set earlier is passed to UrlParamUtil.addQueryParams under the key bookId,
        // and the result replaces exchangeUrl for this load and for later refreshes.
        exchangeUrl = UrlParamUtil.addQueryParams(exchangeUrl,params);
        loadRecommend(exchangeUrl, 0);
    }

    @Override
    public void show() {
        try {
            Window window = getWindow();
            if (window == null) {
                super.show();
                GlobalFieldRely.isShowingGlobalDialog = true;
                return;
            }

            // The two SystemBarUtil flag calls wrap super.show; navigation-bar hiding is applied
            // after the window exists.
            SystemBarUtil.dialogWindowFocusNotAle(window);
            super.show();
            SystemBarUtil.dialogWindowHideNavigationBar(window);
            SystemBarUtil.dialogWindowClearFocusNotAle(window);

            // Window attributes are applied after super.show, anchoring the dialog to the bottom
            // at full width and content height.
            WindowManager.LayoutParams attributes = window.getAttributes();
            // 设置弹窗位置为底部
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT; // 根据内容自适应高度
            window.setAttributes(attributes);

            // 底部弹出动画
            window.setWindowAnimations(R.style.animation_default_dialog_buttom);

            GlobalFieldRely.isShowingGlobalDialog = true;
        } catch (Exception e) {
            LOG.e(e);
            PluginRely.throwCustomCrash("DJ_CRASH_ExitAppRecBookDialog", e);
        }
    }
}
