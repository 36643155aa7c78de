/*
 * Builds the reading page's top and bottom menu bars on top of WindowReadMenu. build() inflates
 * the head bar and gives its back, more, cache and add-to-shelf buttons integer tags that one
 * shared click listener forwards as menu ids to ListenerMenuBar.onMenuBar. Setters store the VIP,
 * download and bookshelf state, and refreshCacheView and refreshAddShelfText turn that state into
 * icons, colours and labels during build, night-mode changes and download progress. The enter and
 * close animations report the bottom bar's height to MenuOpenCloseListener and attach or detach
 * the floating layout. setListenerMenuBar and setMenuOpenCloseListener belong before the menu is
 * shown.
 */
package com.torbedor.iReader.ui.window;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.download.DownloadProgress;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.floatView.FloatingLayout;
import com.torbedor.iReader.read.TtsNew.floatView.FloatingLayoutHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;

/**
 * 阅读页菜单底部和顶部部分
 */
@SuppressLint("ViewConstructor")
public class ReadMenu_Bar extends WindowReadMenu {

    /**
     * Built once at class load from the internal cache directory path with a fixed suffix
     * appended.
     */
    public static final String EXTRA_GUIDE_SEND_GIFT = PATH.getCacheDirInternal() + ".key_send_gift_history";
    /**
     * Mirrors the last value passed to setNightCheck, next to the parent's own handling.
     */
    private boolean nightCheck;
    protected boolean mHasAddBk; // 是否有加入书架
    protected boolean mIsAddBookShelfVisible = false; // 是否显示加入书架按钮

    private View.OnClickListener ideaOnClickListener;
    private View cacheContainer;
    private TextView cacheText;
    private TextView addBookShelfText; // 加入书架
    /**
     * Picks the VIP or non-VIP cache icon in refreshCacheView.
     */
    private boolean hasVipOrAssets;
    /**
     * Together with chapDownloaded, decides whether the cache label reads as already downloaded.
     */
    private boolean needDownChap;
    private boolean chapDownloaded;
    private boolean hasTask;

    private ListenerMenuBar listenerMenuBar;
    private MenuOpenCloseListener menuOpenCloseListener;
    private boolean resetChecked = true; // 初始进入，跳转按钮默认是点亮的
    private LinearLayout jumpRemindLayout; //跳转提示Layout
    private ImageView jumpResetButton; //跳转提示重置按钮
    private View jumpDivider; //跳转提示分隔线
    private ImageView backButton;
    private ImageView moreButton;
    private ImageView cacheIconView;
    private ViewGroup headLayout;
    private ViewGroup moreContainer;
    private ImageView moreHintView;

    /**
     * Every button wired here carries an Integer tag holding its menu id. menuFrom is the title
     * bar's top plus its top padding, so a bar at top 0 with 72 px padding reports 72. Rapid
     * repeat clicks are dropped by Util.inQuickClick, but the analytics call still runs for them.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Unboxes the tag, so any view given this listener must have an Integer tag set.
            int menuID = (int) v.getTag();
            int menuFrom = mTitleBarLayout.getTop() + mTitleBarLayout.getPaddingTop();
            if (listenerMenuBar != null && !Util.inQuickClick()) {
                listenerMenuBar.onMenuBar(getId(), menuID, 0, menuFrom);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    };

    /**
     * Main constructor; the other three only pass through to the parent and set no book id or
     * flags here.
     */
    public ReadMenu_Bar(Activity act, int bookId, boolean isNotCover, boolean isGiftSwitchOn) {
        super(act);

        mBookId = bookId;
        // Only a positive book id counts as an online book. Every book shows the more entry: it
        // holds the bookmarks, and ReadMoreMenu leaves out the online-only entries.
        mIsOnlineBook = mBookId > 0;
        mIsNotCover = isNotCover;
        mIsGiftSwitchOn = isGiftSwitchOn;
    }

    public ReadMenu_Bar(Activity act, AttributeSet att, int defStyle) {
        super(act, att, defStyle);
    }

    public ReadMenu_Bar(Activity act, AttributeSet att) {
        super(act, att);
    }

    public ReadMenu_Bar(Activity act) {
        super(act);
    }

    public void setHasTask(boolean hasTask) {
        this.hasTask = hasTask;
    }

    /**
     * False before build, because the container is only looked up there.
     */
    public boolean isShowMore() {
        return moreContainer != null && moreContainer.getVisibility() == VISIBLE;
    }

    public boolean isShowMoreHint() {
        return moreHintView != null && moreHintView.getVisibility() == VISIBLE;
    }

    /**
     * INVISIBLE rather than GONE, so the hint keeps its space in the layout when hidden.
     */
    public void showMoreHint(boolean show) {
        if (moreHintView != null) {
            moreHintView.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void build(int currentID) {
        // Runs before anything below uses mInflater, mButtomLayout or the title bar.
        super.build(currentID);

        // Inflated with no parent; its layout params come from addTitleBar below.
        headLayout = (ViewGroup) mInflater.inflate(R.layout.read_menu_head_layout, null);
        headLayout.setBackgroundColor(ReadMenuAdapter.getTopToolBarBgColor());
        backButton = (ImageView) headLayout.findViewById(R.id.read_back);
        moreContainer = (ViewGroup) headLayout.findViewById(R.id.read_more_container);
        moreHintView = (ImageView) headLayout.findViewById(R.id.iv_read_more_hint);
        moreButton = (ImageView) headLayout.findViewById(R.id.read_more);
        cacheText = (TextView) headLayout.findViewById(R.id.menu_head_item_cache_tv);
        cacheIconView = (ImageView) headLayout.findViewById(R.id.menu_head_item_cache_iv);
        cacheContainer = headLayout.findViewById(R.id.cache_container);
        addBookShelfText = (TextView) headLayout.findViewById(R.id.menu_head_item_addbk);

        backButton.setImageResource(ReadMenuAdapter.getMenuBackIconRes());
        moreButton.setImageResource(ReadMenuAdapter.getMenuMoreIconRes());
        // 添加按钮的效果处理
        backButton.setOnClickListener(menuClickListener);
        moreContainer.setOnClickListener(menuClickListener);
        cacheContainer.setOnClickListener(menuClickListener);
        addBookShelfText.setOnClickListener(menuClickListener);

        // These tags are the menu ids read back in menuClickListener: 1 back, 4 more, 24 cache, 18
        // add to shelf. The TTS entrance gets 9.
        backButton.setTag(1);
        moreContainer.setTag(4);
        cacheContainer.setTag(24);
        addBookShelfText.setTag(18);

        setTTSEntranceView(menuClickListener, 9);

        // 设置标题栏
        LinearLayout.LayoutParams layoutT = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addTitleBar(headLayout, layoutT);
        // The idea entry, where the current page takes a written idea.
        if (mIsNotCover && ideaOnClickListener != null) {
            TextView ideaView = new TextView(getContext());
            ideaView.setText(R.string.read_menu_write_idea);
            ideaView.setOnClickListener(ideaOnClickListener);
            mButtomLayout.addView(ideaView, 0);
        }

        // Any failure while building the jump hint is caught and ignored, so the rest of the menu
        // still builds.
        try {
            // 跳转提示
            jumpRemindLayout = (LinearLayout) RelativeLayout.inflate(getContext(), R.layout.read_jump_remind_layout, null);
            jumpRemindLayout.setBackgroundResource(ReadMenuAdapter.getJumpRemindLayoutBgRes());
            jumpRemindLayout.setVisibility(GONE);
            // 重置按钮
            jumpResetButton = (ImageView) jumpRemindLayout.findViewById(R.id.read_jump_reset);
            jumpResetButton.setImageResource(ReadMenuAdapter.getResetBtnClickImgRes());
            // 分隔线
            jumpDivider = jumpRemindLayout.findViewById(R.id.read_jump_divider);
            jumpDivider.setBackgroundColor(ReadMenuAdapter.getReadJumpDividerBgColor());
            // 跳转章节文字
            TextView currJumpTv = (TextView) jumpRemindLayout.findViewById(R.id.read_chap_currJump);
            TextView titleTv = (TextView) jumpRemindLayout.findViewById(R.id.read_chap_Name);
            setReadJumpRemind(jumpRemindLayout, jumpResetButton, titleTv, currJumpTv);

            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel(getResources(), 80));
            rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rllp.rightMargin = rllp.leftMargin = Util.dipToPixel2(10);
            // Starts at 166 - 40 = 126 dp above the bottom. In immersive mode the navigation bar
            // height is added, with 60 dp used when the device reports 0 or less, giving 126 dp +
            // 60 dp = 186 dp in that case.
            int bottomMargin = Util.dipToPixel(getContext(), 166 - 40);
            if (DeviceInfor.isCanImmersive(APP.getAppContext()) && ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive) {
                int navHeight = DeviceInfor.getNavigationBarHeight(APP.getCurrActivity());
                if (navHeight <= 0) {
                    navHeight = Util.dipToPixel2(60);
                }
                bottomMargin += navHeight;
            }
            rllp.bottomMargin = bottomMargin;
            addView(jumpRemindLayout, rllp);
        } catch (Throwable throwable) {
        }
        SensorsTracker.trackPageItem("get_Item", APP.getString(R.string.bookbrowser_read_title), "阅读页", null, "弹出阅读页菜单");

        // The more entry is shown for every book, online or not.
        if (isNotNull(moreContainer)) {
            moreContainer.setVisibility(VISIBLE);
        }

        // Applies whatever state the setters stored before build.
        refreshCacheView();
        refreshAddShelfText();
        updateTextColorByNightModel();
    }

    public void VISIBLEPackOrder() {
    }

    /**
     * Only children of bars that are currently visible are redrawn; colours and icons are then
     * re-applied regardless.
     */
    public void refreshWhenNightChanged() {
        if (mTitleBarLayout != null && mTitleBarLayout.getVisibility() == View.VISIBLE) {
            int childCount = mTitleBarLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                mTitleBarLayout.getChildAt(i).invalidate();
            }
        }
        if (mButtomLayout != null && mButtomLayout.getVisibility() == View.VISIBLE) {
            int childCount = mButtomLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                mButtomLayout.getChildAt(i).invalidate();
            }
        }
        // 切换背景
        setResourceByNightOrDay();
    }

    /**
     * The close animation path is skipped here, so the floating layout must be detached and
     * released directly.
     */
    @Override
    public void closeWithoutAnimation() {
        super.closeWithoutAnimation();
        FloatingLayoutHelper.getInstance().removeLayout(mFloatLayout);
        if (mFloatLayout != null) {
            mFloatLayout.onRelease();
        }
    }

    /**
     * The label becomes "已下载" when the chapter is downloaded or needs no download. Otherwise only
     * the colour changes and the text stays as it was, for example a progress percent.
     */
    private void refreshCacheView() {
        if (cacheIconView != null) {
            if (hasVipOrAssets) {
                cacheIconView.setImageResource(ReadMenuAdapter.getReadMenuIconVipRes());
            } else {
                cacheIconView.setImageResource(ReadMenuAdapter.getReadMenuIconUnVipRes());
            }
        }

        if (cacheText != null) {
            if (chapDownloaded || !needDownChap) {
                cacheText.setTextColor(ReadMenuAdapter.getHadAddShelfColor());
                cacheText.setText("已下载");
            } else {
                cacheText.setTextColor(ReadMenuAdapter.getMenuTextColor());
            }
        }
    }

    /**
     * Dereferences addBookShelfText without a check, so it must only run after build;
     * updateAddShelfStatus inherits that rule.
     */
    private void refreshAddShelfText() {
        if (mHasAddBk) {
            addBookShelfText.setTextColor(ReadMenuAdapter.getHadAddShelfColor());
            addBookShelfText.setText(R.string.read_menu_has_addbk);
        } else {
            addBookShelfText.setTextColor(ReadMenuAdapter.getMenuTextColor());
            addBookShelfText.setText(APP.getString(R.string.add_to_bookshelf));
        }
    }

    public void setListenerMenuBar(ListenerMenuBar l) {
        listenerMenuBar = l;
    }

    public void setMenuOpenCloseListener(MenuOpenCloseListener listener) {
        this.menuOpenCloseListener = listener;
    }

    /**
     * Goes through menuClickListener with tag 18, so the quick-click filter and tracking apply as
     * for a real tap.
     */
    public void performAddShelf() {
        if (addBookShelfText != null && addBookShelfText.getVisibility() == View.VISIBLE) {
            addBookShelfText.performClick();
        }
    }

    public void setIdeaOnClickListener(View.OnClickListener onClickListener) {
        ideaOnClickListener = onClickListener;
    }

    /**
     * The end index is count - 1. With start 10, count 21 and current 15, end is 20 and the
     * percent comes from getPercent(5, 10).
     */
    public void invalidateChapDownloadProgress(DownloadProgress.Info info, boolean finished) {
        refreshCacheViewRatio(finished, info.current, info.start, info.count - 1);
    }

    /**
     * Progress is measured from start, not from 0, so current == start gives getPercent(0, total).
     */
    private int computeProgressPercent(int current, int start, int end) {
        int total = end - start;
        return (int) StringUtil.getPercent(current - start, total);
    }

    /**
     * Nothing changes while cacheText is null, before build. Even chapDownloaded stays unset then.
     * Once finished, chapDownloaded stays true, so later refreshes keep the downloaded label.
     */
    public void refreshCacheViewRatio(boolean finished, int current, int start, int end) {
        int value = computeProgressPercent(current, start, end);
        if (cacheText != null) {
            if (finished) {
                chapDownloaded = true;
                refreshCacheView();
                APP.showToast(R.string.chap_download_success);
            } else {
                cacheText.setText(value + "%");
            }
        }
    }

    /**
     * 设置重置按钮点亮状态
     *
     * @param isChecked 是否被点亮
     */
    public void setResetButtonStatus(boolean isChecked) {

        // Applied only while the button is on screen; otherwise resetChecked keeps its old value,
        // and setResourceByNightOrDay re-applies that.
        if (jumpResetButton != null && jumpResetButton.isShown()) {
            resetChecked = isChecked;

            if (isChecked) {
                jumpResetButton.setImageResource(ReadMenuAdapter.getResetBtnClickImgRes());
            } else {
                jumpResetButton.setImageResource(ReadMenuAdapter.getResetBtnNotClickImgRes());
            }
        }
    }


    /**
     * 注意，top和buttom一起
     */
    @Override
    public void onEnterAnimation() {
        // Ignores the call while an animation is running, so repeated taps don't restart it.
        if (animing) {
            return;
        }

        Animation slidein = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        super.onEnterAnimation();

        onStartTitleAnimation(slidein);

        // The jump hint is hidden each time the menu opens.
        jumpRemindLayout.setVisibility(GONE);

        // Posted so the bottom bar has been measured before its height is reported.
        // menuOpenCloseListener must be set by then. The floating layout is added only after that.
        mButtomLayout.post(new Runnable() {
            @Override
            public void run() {
                int viewHeight = mButtomLayout.getMeasuredHeight();
                menuOpenCloseListener.menuOpen(viewHeight);
                FloatingLayoutHelper.getInstance().addLayout(mFloatLayout);
            }
        });
    }

    /**
     * 注意，top和buttom一起
     *
     **/
    @Override
    public void onCloseAnimation() {
        // Same guard as opening, so a close during an animation is ignored.
        if (animing) {
            return;
        }
        FloatingLayoutHelper.getInstance().removeLayout(mFloatLayout);
        if (mFloatLayout != null) {
            mFloatLayout.onRelease();
        }
        // Uses the height from the last layout pass and reports it before the slide-out starts.
        int viewHeight = mButtomLayout.getMeasuredHeight();
        menuOpenCloseListener.menuClose(viewHeight);

        Animation slide_out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        super.onCloseAnimation();
        // mAnimationListener is attached only to the title slide-out, so the parent's
        // end-of-animation handling follows that animation.
        slide_out.setAnimationListener(mAnimationListener);

        onCloseTitleAnimation(slide_out);

        // 跳转类型提示初始Alpha值为1.0
        ObjectAnimator.ofFloat(jumpRemindLayout, "alpha", 1.0F, 0.0F)
                .setDuration(200).start();
    }

    /**
     * Only stores the flag; updateAddShelfStatus also redraws the label.
     */
    public void setHasAddBkStatus(boolean hasAdded) {
        mHasAddBk = hasAdded;
    }

    public void updateAddShelfStatus(boolean hasAdded) {
        setHasAddBkStatus(hasAdded);
        refreshAddShelfText();
    }

    public void setAddBkVisible(boolean isVisible) {
        mIsAddBookShelfVisible = isVisible;
    }

    /**
     * Stored only. It shows on the next refreshCacheView, which runs in build, on day/night
     * changes or when a download finishes.
     */
    public void setHasVipOrAssets(boolean hasVipOrAssets) {
        this.hasVipOrAssets = hasVipOrAssets;
    }

    public void setHasNeedDownChap(boolean needDownChap) {
        this.needDownChap = needDownChap;
    }

    /**
     * Hides the whole cache entry, icon and label together.
     */
    public void setCacheGone() {
        if (cacheContainer != null) {
            cacheContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setNightCheck(boolean checked) {
        super.setNightCheck(checked);
        nightCheck = checked;
    }

    /**
     * Re-applies every colour and icon that depends on day or night mode. The null checks allow
     * calling it before build.
     */
    @Override
    public void setResourceByNightOrDay() {
        super.setResourceByNightOrDay();
        //top bar
        if (isNotNull(headLayout)) {
            headLayout.setBackgroundColor(ReadMenuAdapter.getTopToolBarBgColor());
        }
        if (isNeedShadow()) {
            resetTitleBarShadowView();
        }
        if (isNotNull(jumpRemindLayout)) {
            jumpRemindLayout.setBackgroundResource(ReadMenuAdapter.getJumpRemindLayoutBgRes());
        }
        refreshCacheView();
        if (isNotNull(jumpResetButton)) {
            setResetButtonStatus(resetChecked);
        }
        if(isNotNull(jumpDivider)){
            jumpDivider.setBackgroundColor(ReadMenuAdapter.getReadJumpDividerBgColor());
        }
        if (isNotNull(addBookShelfText)) {
            //加入书架按钮
            refreshAddShelfText();
        }
        if (isNotNull(backButton)) {
            backButton.setImageResource(ReadMenuAdapter.getMenuBackIconRes());
        }
        if (isNotNull(moreButton)) {
            moreButton.setImageResource(ReadMenuAdapter.getMenuMoreIconRes());
        }
    }

    /**
     * Below Android 11 the padding is set at once. From Android 11 it is deferred until after
     * layout and applied only while the bar sits at y 0 and the padding differs, which avoids
     * redundant relayouts.
     */
    public void setBarPadding(final int paddingTop) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            mTitleBarLayout.setPadding(0, paddingTop, 0, 0);
            return;
        }
        mTitleBarLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mTitleBarLayout.getY() == 0 && mTitleBarLayout.getPaddingTop() != paddingTop) {
                    mTitleBarLayout.setPadding(0, paddingTop, 0, 0);
                }
            }
        });
    }

    /**
     * Both callbacks receive the bottom bar's measured height in pixels.
     */
    public interface MenuOpenCloseListener {
        void menuOpen(int viewHeight);

        void menuClose(int viewHeight);
    }

}
