/*
 * Builds the text-to-speech player header, which holds two alternative headers and an ad area with
 * a reward and membership entrance. Both headers are always created, and
 * ABTestUtil.isNewPlayerHeader() decides which one is visible. Most setters pass the same data to
 * both headers, so switching visibility never shows stale content. Ads follow attachAd →
 * resetContentContainer → addContentView → buildAdEntranceView → updateCountdownVisibility. The
 * entrance fields exist only after the first addContentView, so the entrance getters return null
 * before that, and updateCountdownVisibility fails if called first.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.bookshelf.ui.DrawableUtil;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Both children of this FrameLayout share one frame: headerContainer is pinned to the top and
 * contentContainer is centred. An attached ad therefore overlays the header area instead of
 * stacking below it.
 */
public class PlayerHeadWrapperLayout extends FrameLayout {
    private static final String TAG = "PlayerHeadWrapperLayout";
    /**
     * countdownText, separatorView, videoButtonText, vipButtonText and timerContainer are created
     * lazily by buildAdEntranceView. They stay null until the first addContentView.
     */
    private TextView countdownText;
    private View separatorView;

    private Context context;
    private PlayerHeaderLayout playerHeader;
    private PlayerHeaderLayoutNew playerHeaderNew;
    private FrameLayout headerContainer;
    private FrameLayout contentContainer;
    /**
     * The single ad entrance, built once and reused for every ad. It is a LinearLayout or a
     * RelativeLayout, depending on the entrance style flag at the time it was first built.
     */
    private ViewGroup timerContainer;
    /**
     * Only the new entrance style creates this view. updateCountdownVisibility treats null as
     * meaning the old style.
     */
    private TextView vipButtonText;
    private TextView videoButtonText;

    /**
     * These fallbacks apply when the "PLAYERPATCH" tactic has no text for a button, or has empty
     * or "null" text.
     */
    private final String DEFAULT_VIP_TEXT = "开会员免广告";
    private final String DEFAULT_VIDEO_TEXT = "看视频得时长";
    private String vipButtonContent = DEFAULT_VIP_TEXT;
    private String videoButtonContent = DEFAULT_VIDEO_TEXT;
    /**
     * Makes onFirstVoicePlay run only on the first updateVoicePlay. Nothing in this class sets it
     * back to false, so this happens once per instance.
     */
    private boolean adTacticsLoaded = false;

    public PlayerHeadWrapperLayout(@NonNull Context context) {
        this(context, null);
    }

    public PlayerHeadWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The texts are loaded before the views are built, so they are ready when the entrance is
     * built later. They are read only here, so a tactic that changes afterwards does not reach
     * this instance.
     */
    public PlayerHeadWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAdTexts();
        initViews(context);
    }

    private void loadAdTexts() {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        String tactic = AdUtil.getAdTactic(adProxy, "PLAYERPATCH");

        try {
            // If the parse throws, the catch below prints the error and both fields keep their
            // defaults.
            JSONObject jsonObject = new JSONObject(tactic);
            // optString returns "" for a missing key. A JSON null comes back as the text "null",
            // which is why the checks below test for both.
            vipButtonContent = jsonObject.optString("vipButtonContent");
            videoButtonContent = jsonObject.optString("videoButtonContent");

            if (TextUtils.isEmpty(vipButtonContent) || "null".equalsIgnoreCase(vipButtonContent)) {
                vipButtonContent = DEFAULT_VIP_TEXT;
            }

            if (TextUtils.isEmpty(videoButtonContent) || "null".equalsIgnoreCase(videoButtonContent)) {
                videoButtonContent = DEFAULT_VIDEO_TEXT;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(Context context) {
        this.context = context;
        // The wrapper's height is WRAP_CONTENT. resetLayoutState puts the height back to this
        // value after animations have changed it.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // This flag only decides which header is visible. Both headers are built either way, and
        // most setters below update both of them.
        boolean bshowTimePop = ABTestUtil.isNewPlayerHeader();

        // 头部
        headerContainer = new FrameLayout(context);
        LayoutParams lp0 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp0.gravity = Gravity.TOP;
        addView(headerContainer, lp0);
        // The same LayoutParams object is shared by the old and the new header.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        // 老播放器头部
        playerHeader = new PlayerHeaderLayout(context);
        playerHeader.setVisibility(bshowTimePop ? View.GONE : View.VISIBLE);
        headerContainer.addView(playerHeader, layoutParams);

        // 新播放器头部
        playerHeaderNew = new PlayerHeaderLayoutNew(context);
        playerHeaderNew.setVisibility(bshowTimePop ? View.VISIBLE : View.GONE);
        headerContainer.addView(playerHeaderNew, layoutParams);

        // 内容
        contentContainer = new FrameLayout(context);
        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER;
        addView(contentContainer, lp2);
    }

    // 添加内容 style 样式 V 垂直，否则水平样式
    public void addContentView(View content, String style, boolean bNewPlayer, boolean hasVideo) {
        FrameLayout rootView = new FrameLayout(context);
        if ("V".equals(style)) {
            FrameLayout.LayoutParams videoViewWrapperLayoutParams = new FrameLayout.LayoutParams(Util.dipToPixel(context, 245), FrameLayout.LayoutParams.WRAP_CONTENT);
            videoViewWrapperLayoutParams.bottomMargin = Util.dipToPixel2(12);
            videoViewWrapperLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            rootView.setLayoutParams(videoViewWrapperLayoutParams);
            FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rootView.addView(content, contentLayoutParams);
        } else {
            FrameLayout.LayoutParams videoViewWrapperLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            videoViewWrapperLayoutParams.bottomMargin = Util.dipToPixel2(12);
            videoViewWrapperLayoutParams.leftMargin = Util.dipToPixel2(20);
            videoViewWrapperLayoutParams.rightMargin = Util.dipToPixel2(20);
            rootView.setLayoutParams(videoViewWrapperLayoutParams);
            FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            Drawable drawable = DrawableUtil.createStrokeRadiusDrawable(1, 0x26FFFFFF, Util.dipToPixel(context, 8), 0x26FFFFFF);
            content.setBackgroundDrawable(drawable);
            rootView.addView(content, contentLayoutParams);
        }
        // The same cached container comes back on every call. If it is still inside the previous
        // ad's wrapper, it is detached first, because adding a view that already has a parent
        // throws IllegalStateException.
        View timeButton = buildAdEntranceView(context);

        if (timeButton != null && timeButton.getParent() != null) {
            ((ViewGroup) timeButton.getParent()).removeView(timeButton);
        }

        rootView.addView(timeButton);
        // This call must come after buildAdEntranceView, because it reads the text and separator
        // fields that are created there.
        updateCountdownVisibility(hasVideo, bNewPlayer);
        contentContainer.addView(rootView);
    }

    public void bindVoicePlay(TTSPlayPage.VoicePlay voicePlay) {
        playerHeader.bindVoicePlay(voicePlay);
        playerHeaderNew.bindVoicePlay(voicePlay);
    }

    /**
     * Only the old header uses bNewPlayer; the new header takes just the state and the text.
     */
    public void updateUnlockState(boolean isUnlock, String unLockText, boolean bNewPlayer) {
        if (playerHeader != null) {
            playerHeader.updateUnlockState(
                    isUnlock,
                    unLockText,
                    bNewPlayer);
        }
        if (playerHeaderNew != null) {
            playerHeaderNew.updateUnlockState(isUnlock, unLockText);
        }
    }

    /**
     * Only the new header has a countdown to start.
     */
    public void startCountdown() {
        if (playerHeaderNew != null) {
            playerHeaderNew.startCountdown();
        }
    }

    public void setChapterTitle(String titleText) {
        playerHeader.setChapterTitle(titleText);
        playerHeaderNew.setChapterTitle(titleText);
    }

    /**
     * Each header's cover is set independently, and only if that header has no cover yet.
     */
    public void updateCoverBitmap(Bitmap bitmap) {
        applyCoverBitmap(playerHeader.getBookCornersView(), bitmap);
        applyCoverBitmap(playerHeaderNew.getBookCornersView(), bitmap);
    }

    private void applyCoverBitmap(BookCornersView bookView, Bitmap bitmap) {
        // Recycled bitmaps are skipped, and an existing cover is never replaced. For example,
        // after bitmap A is set, a later bitmap B is ignored while A is still present.
        if (bitmap != null && !bitmap.isRecycled() && BitmapUtil.isEmpty(bookView.getCover())) {
            bookView.setCover(bitmap);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        playerHeader.setClickListener(clickListener);
        playerHeaderNew.setClickListener(clickListener);
    }

    /**
     * Shows all three entrance parts, then hides the video button and separator when there is no
     * video entry. Each call fully recomputes the state instead of depending on the previous call.
     * Exposure events are sent on every call: one for the video button when it is shown, and one
     * for the membership button in the new entrance style.
     */
    public void updateCountdownVisibility(boolean shouldShowVideoEntry, boolean bNewPlayer) {
        // Old entrance style: a previous call without video may have set 12dp left padding. This
        // puts back the 7dp left padding used when the countdown sits next to the separator.
        if (vipButtonText == null) {
            countdownText.setPadding(Util.dipToPixel(context, 7), Util.dipToPixel(context, 5), Util.dipToPixel(context, 12), Util.dipToPixel(context, 5));
        }
        videoButtonText.setVisibility(View.VISIBLE);
        separatorView.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.VISIBLE);
        if (!shouldShowVideoEntry) {
            videoButtonText.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
            // With the old header, the countdown stands alone in the pill, so it gets equal 12dp
            // padding on both sides.
            if (!ABTestUtil.isNewPlayerHeader()) {
                countdownText.setPadding(Util.dipToPixel(context, 12), Util.dipToPixel(context, 5), Util.dipToPixel(context, 12), Util.dipToPixel(context, 5));
            }
        } else {
            // These events fire every time a video entry is shown, so repeated attachAd calls send
            // repeated exposure events.
            ADEvent.adEvent2VideoEntrance("VIDEOTTSPLAYPAGE");
            trackGetEvent("激励视频按钮");
        }
        // For the old player, the countdown text is overwritten with a close label.
        if (!bNewPlayer) {
            countdownText.setText("关闭");
        }
        if (ABTestUtil.isNewAdEntranceStyle()) {
            trackGetEvent("会员按钮");
        }
    }

    /**
     * The first call also triggers onFirstVoicePlay. refreshBookState goes through this method
     * too, so it can be that first call.
     */
    public void updateVoicePlay(TTSPlayPage.VoicePlay voicePlay) {
        playerHeader.updateVoicePlay(voicePlay);
        playerHeaderNew.updateVoicePlay(voicePlay);
        if (!adTacticsLoaded) {
            adTacticsLoaded = true;
            onFirstVoicePlay();
        }
    }

    /**
     * Index 0 is the old header's view and index 1 is the new header's. The other list getters
     * below use the same order.
     */
    public List<BookCornersView> getCornerViews() {
        List<BookCornersView> views = new ArrayList<>();
        views.add(playerHeader.getBookCornersView());
        views.add(playerHeaderNew.getBookCornersView());
        return views;
    }

    public List<TextView> getChapterTextViews() {
        List<TextView> views = new ArrayList<>();
        views.add(playerHeader.getChapterTextView());
        views.add(playerHeaderNew.getChapterTextView());
        return views;
    }

    public List<TextView> getVipTextViews() {
        List<TextView> views = new ArrayList<>();
        views.add(playerHeader.getVipTextView());
        views.add(playerHeaderNew.getVipTextView());
        return views;
    }

    /**
     * Only the old header's cover drawable is returned, whichever header is visible.
     */
    public FadeImageDrawable getCoverDrawable() {
        return playerHeader.getCoverDrawable();
    }

    public List<TextView> getTitleViews() {
        List<TextView> views = new ArrayList<>();
        views.add(playerHeader.getTitleView());
        views.add(playerHeaderNew.getTitleView());
        return views;
    }

    public View getHeaderContainer() {
        return headerContainer;
    }

    public FrameLayout getContentContainer() {
        return contentContainer;
    }

    /**
     * Returns the unlock text inside the old header's countdown layout. It returns null if that
     * header or that layout is missing.
     */
    public TextView getUnlockTextView() {
        if (playerHeader == null) {
            return null;
        }
        SoundCountDownTimerLayout soundCountDownTimerLayout = playerHeader.countDownTimerLayout;
        if (soundCountDownTimerLayout == null) {
            return null;
        }
        return soundCountDownTimerLayout.mUnLockTv;
    }

    /**
     * 听书激励视频按钮View
     */
    public View getWatchVideoView() {
        if (playerHeaderNew == null) {
            return null;
        }
        return playerHeaderNew.getWatchVideoView();
    }

    public View getTimePopView() {
        if (playerHeaderNew == null) {
            return null;
        }
        return playerHeaderNew.getTimePopView();
    }

    /**
     * This checks the new header's watch-video view, not countdownText. It is true only when that
     * view exists and is VISIBLE.
     */
    public boolean isCountdownVisible() {
        return playerHeaderNew != null && playerHeaderNew.getWatchVideoView() != null && playerHeaderNew.getWatchVideoView().getVisibility() == View.VISIBLE;
    }

    /**
     * 埋点
     *
     * @param element 按钮名称
     */
    public void trackGetEvent(String element) {
        // Sends a "get_Item" event with fixed position, content and block values, the given button
        // name and the current listening book id. Any exception while building or sending the
        // event is printed and ignored.
        try {
            JSONObject sensorsData = new JSONObject();
            sensorsData.put("position", "播放器贴片曝光");
            sensorsData.put("content", "播放器贴片曝光");
            sensorsData.put("block", "Page");
            sensorsData.put("button", element);
            sensorsData.put("item_id", PluginRely.getTTSListenBookId());
            MineRely.sensorsTrack("get_Item", sensorsData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * timerContainer is created by addContentView and is skipped while it does not exist yet.
     * Detaching it keeps the cached entrance view reusable by the next addContentView call.
     */
    public void resetContentContainer() {
        if (getCountdownContainer() != null && getCountdownContainer().getParent() != null) {
            ((ViewGroup) getCountdownContainer().getParent()).removeView(getCountdownContainer());
        }
        contentContainer.removeAllViews();
    }

    public void onFirstVoicePlay() {
        // The new header is told only when it is the one shown.
        if (ABTestUtil.isNewPlayerHeader() && playerHeaderNew != null) {
            playerHeaderNew.onFirstVoicePlay();
        }
    }

    /**
     * Builds the entrance only on the first call and returns the cached container after that. The
     * style is fixed by isNewAdEntranceStyle() at that first call, so later changes of the flag
     * have no effect on this instance.
     */
    private View buildAdEntranceView(final Context context) {
        if (timerContainer == null) {
            // Old style: a horizontal pill at the top right, with 12dp margins, containing video
            // text, a separator and the countdown.
            if (!ABTestUtil.isNewAdEntranceStyle()) {
                LinearLayout layoutBox = new LinearLayout(context);
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                p.gravity = Gravity.RIGHT | Gravity.TOP;
                p.topMargin = p.rightMargin = Util.dipToPixel(context, 12);

                layoutBox.setOrientation(LinearLayout.HORIZONTAL);
                Drawable bg = com.torbedor.iReader.read.TtsNew.utils.DrawableUtil.createStrokedRoundRect(
                        1,
                        0x80000000,
                        Util.dipToPixel(context, 18),
                        0x66000000
                );
                layoutBox.setBackground(bg);
                layoutBox.setLayoutParams(p);

                timerContainer = layoutBox;
                videoButtonText = new TextView(context);
                videoButtonText.setTextColor(0xFFFFD503);
                videoButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
                videoButtonText.setText("看小视频免广告");
                // The padding is 12dp on the left and 7dp on the right, so the text sits close to
                // the separator that follows it.
                videoButtonText.setPadding(Util.dipToPixel(context, 12), Util.dipToPixel(context, 5), Util.dipToPixel(context, 7), Util.dipToPixel(context, 5));
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                l.gravity = Gravity.CENTER_VERTICAL;
                timerContainer.addView(videoButtonText, l);

                separatorView = new View(context);
                // The separator is 1px wide and 10dp tall, centred vertically between the two
                // texts.
                LinearLayout.LayoutParams vl = new LinearLayout.LayoutParams(1, Util.dipToPixel(context, 10));
                vl.gravity = Gravity.CENTER_VERTICAL;
                separatorView.setBackgroundColor(0xe6ffffff);
                timerContainer.addView(separatorView, vl);

                countdownText = new TextView(context);
                countdownText.setTextColor(0xe6ffffff);
                countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
                countdownText.setPadding(Util.dipToPixel(context, 7), Util.dipToPixel(context, 5), Util.dipToPixel(context, 12), Util.dipToPixel(context, 5));
                LinearLayout.LayoutParams mm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mm.gravity = Gravity.CENTER_VERTICAL;
                // The entrance starts INVISIBLE, and nothing in this class makes it visible.
                // Callers reach it through getCountdownView or getCountdownContainer.
                timerContainer.setVisibility(View.INVISIBLE);
                timerContainer.addView(countdownText, mm);
            } else {
                // New style: a fixed 44x30dp countdown box at the right edge, with a rounded box
                // to its left holding the membership text, a separator and the video text.
                RelativeLayout rl = new RelativeLayout(context);
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                p.gravity = Gravity.RIGHT | Gravity.TOP;
                p.topMargin = Util.dipToPixel(context, 12);
                p.rightMargin = Util.dipToPixel2(6);
                rl.setLayoutParams(p);
                timerContainer = rl;

                //region 倒计时控件
                countdownText = new TextView(context);
                // The id is needed so the button box can be placed LEFT_OF the countdown.
                countdownText.setId(R.id.id_countdown);
                countdownText.setTextColor(0xE5FFFFFF);
                countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                Drawable bg = com.torbedor.iReader.read.TtsNew.utils.DrawableUtil.createStrokedRoundRect(
                        1,
                        0x00000000,
                        Util.dipToPixel(context, 18),
                        0x80000000
                );
                countdownText.setBackground(bg);
                countdownText.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams mm = new RelativeLayout.LayoutParams(Util.dipToPixel2(44), Util.dipToPixel2(30));
                mm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                timerContainer.setVisibility(View.INVISIBLE);
                timerContainer.addView(countdownText, mm);
                //endregion

                //region 会员与视频按钮
                int vipButtonHeight = Util.dipToPixel2(30);
                LinearLayout layoutBox = new LinearLayout(context);
                // The box is 30dp high like the countdown and sits 4dp to its left. It has 12dp of
                // horizontal padding inside.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, vipButtonHeight);
                layoutParams.addRule(RelativeLayout.LEFT_OF, countdownText.getId());
                layoutBox.setOrientation(LinearLayout.HORIZONTAL);
                layoutParams.rightMargin = Util.dipToPixel2(4);
                int pd = Util.dipToPixel2(12);
                layoutBox.setPadding(pd, 0, pd, 0);
                Drawable bgVip = com.torbedor.iReader.read.TtsNew.utils.DrawableUtil.createStrokedRoundRect(
                        1,
                        0x00000000,
                        Util.dipToPixel(context, 18),
                        0x80000000
                );
                layoutBox.setBackground(bgVip);
                timerContainer.addView(layoutBox, layoutParams);

                vipButtonText = new TextView(context);
                vipButtonText.setTextColor(0xFFFF900D);
                vipButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                // These texts come from loadAdTexts, or from the defaults if the tactic gave none.
                vipButtonText.setText(vipButtonContent);
                vipButtonText.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                l.gravity = Gravity.CENTER_VERTICAL;
                layoutBox.addView(vipButtonText, l);

                separatorView = new View(context);
                LinearLayout.LayoutParams vl = new LinearLayout.LayoutParams(1, Util.dipToPixel(context, 10));
                vl.gravity = Gravity.CENTER_VERTICAL;
                vl.rightMargin = vl.leftMargin = Util.dipToPixel2(6);
                separatorView.setBackgroundColor(0xccffffff);
                layoutBox.addView(separatorView, vl);

                videoButtonText = new TextView(context);
                videoButtonText.setTextColor(0xFFFF900D);
                videoButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                videoButtonText.setText(videoButtonContent);
                // Kept on a single line and ellipsized at the end, so long tactic text does not
                // wrap and grow the 30dp box.
                videoButtonText.setSingleLine();
                videoButtonText.setEllipsize(TextUtils.TruncateAt.END);
                videoButtonText.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams vll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                vll.gravity = Gravity.CENTER_VERTICAL;
                layoutBox.addView(videoButtonText, vll);
                //endregion
            }
        }
        return timerContainer;
    }

    // ---- what the header row (PlayerHeaderHolder) asks of the header -------------------------

    private TTSPlayPage.VoicePlay boundPlay;

    public void bindPlay(TTSPlayPage.VoicePlay voicePlay) {
        boundPlay = voicePlay;
        bindVoicePlay(voicePlay);
    }

    /** Shows the bound session again (its shelf and unlock state may have changed). */
    public void refreshBookState() {
        // This does nothing before bindPlay. Otherwise it goes through updateVoicePlay, so it also
        // counts as the first voice play if none has happened yet.
        if (boundPlay != null) {
            updateVoicePlay(boundPlay);
        }
    }

    public void setListener(View.OnClickListener listener) {
        setClickListener(listener);
    }

    public void setCoverBitmap(Bitmap bitmap) {
        updateCoverBitmap(bitmap);
    }

    public void setChapterName(String chapterName) {
        setChapterTitle(chapterName);
    }

    /** The listening-time card: shown or not, the time left, and whether more can be unlocked. */
    public void updateTimer(boolean show, String remainTime, boolean canUnlock) {
        // Unlike updateUnlockState, this method does not null-check the headers. The old header
        // gets canUnlock, uses remainTime as its unlock text, and has its countdown layout shown
        // or hidden with show.
        playerHeaderNew.showUnlockTimer(show, remainTime);
        playerHeader.updateUnlockState(canUnlock, remainTime, ABTestUtil.isNewPlayerHeader());
        playerHeader.countDownTimerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setShelfInfo(TTSPlayPage.VoicePlay voicePlay) {
        playerHeader.updateAddShelfState(voicePlay);
        playerHeaderNew.updateAddShelfState(voicePlay);
    }

    /** The cover of the header shown. */
    public BookCornersView getCoverView() {
        // This uses the same flag as initViews, so it returns the cover of the visible header.
        return ABTestUtil.isNewPlayerHeader() ? playerHeaderNew.getBookCornersView() : playerHeader.getBookCornersView();
    }

    public FrameLayout getAdContainer() {
        return contentContainer;
    }

    /** Puts the ad view in the header, with the ad entrance; a video ad stands upright. */
    public void attachAd(View adView, String imageUrl, boolean isVideoAd, boolean isAdPlaying) {
        // Clearing first detaches the shared entrance and removes the previous ad. Without it, ads
        // would pile up in the container.
        resetContentContainer();
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Video ads use the upright "V" layout, and other ads the full-width one. hasVideo is
        // !isAdPlaying: for example, if isAdPlaying is true, the video button and separator are
        // hidden.
        addContentView(adView, isVideoAd ? "V" : null, ABTestUtil.isNewPlayerHeader(), !isAdPlaying);
    }

    /** Whether an ad is in the header now. */
    public boolean isDeferredAdShown() {
        // Any child counts, including views added directly through getAdContainer or
        // getContentContainer.
        return contentContainer.getChildCount() > 0;
    }

    /** Takes the ad out and shows the header as it was. */
    public void resetView() {
        // The content area is cleared only after an entrance has been built, which means at least
        // one addContentView has run. The layout state is reset in every case.
        if (timerContainer != null) {
            resetContentContainer();
        }
        resetLayoutState();
    }

    /** The cover and the ad container back to their sizes after the ad's animations. */
    public void resetLayoutState() {
        // This undoes any scaling of both covers, the fade of the ad area and any height change of
        // the wrapper.
        for (BookCornersView cover : getCornerViews()) {
            cover.setScaleX(1f);
            cover.setScaleY(1f);
        }
        contentContainer.setAlpha(1f);
        if (getLayoutParams() != null) {
            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        requestLayout();
    }

    public View getCountdownView() {
        return timerContainer;
    }

    public TextView getCountTextView() {
        return countdownText;
    }

    public TextView getRewardButton() {
        return videoButtonText;
    }

    public TextView getVipButton() {
        return vipButtonText;
    }

    /** The book's names: a tap opens the book. */
    public List<View> getClickViews() {
        // Returns a new list on each call, in old-then-new header order.
        return new ArrayList<View>(getTitleViews());
    }

    /** The covers: a tap opens the book. */
    public List<View> getSecondaryClickViews() {
        return new ArrayList<View>(getCornerViews());
    }

    /** The chapter names: a tap opens the book. */
    public List<View> getTertiaryClickViews() {
        return new ArrayList<View>(getChapterTextViews());
    }

    /** The header has no download button of its own (the controls row has it). */
    public View getBookDownloadView() {
        return null;
    }

    /** The views that ask for more listening time by a video. */
    public List<View> getRewardViews() {
        // The new header's watch-video view comes first, only if it exists. The old header's
        // unlock text is then added unconditionally.
        List<View> views = new ArrayList<>();
        if (playerHeaderNew.getWatchVideoView() != null) {
            views.add(playerHeaderNew.getWatchVideoView());
        }
        views.add(playerHeader.countDownTimerLayout.mUnLockTv);
        return views;
    }

    /** The header has no play button of its own (the controls row has it). */
    public View getPlayButton() {
        return null;
    }

    public int getPlayIndex() {
        return 0;
    }

    /** The add-to-shelf button of the header shown. */
    public View getShelfView() {
        // This uses the same flag as initViews, so it returns the button of the visible header.
        return ABTestUtil.isNewPlayerHeader() ? playerHeaderNew.getAddShelfButton() : playerHeader.getShelfView();
    }

    /** The membership entry of the header shown. */
    public View getVipEntryView() {
        return ABTestUtil.isNewPlayerHeader() ? playerHeaderNew.getVipTextView() : playerHeader.getVipTextView();
    }

    public TextView getVideoButtonText() {
        return videoButtonText;
    }

    public TextView getVipButtonText() {
        return vipButtonText;
    }

    /**
     * This returns the old header's countdown layout, not the ad entrance; the entrance is
     * returned by getCountdownContainer.
     */
    public LinearLayout getTimerContainer() {
        return playerHeader.countDownTimerLayout;
    }

    public View getCountdownContainer() {
        return timerContainer;
    }

    public TextView getCountdownText() {
        return countdownText;
    }

    public int getRewardStyle() {
        // Returns 0 when there is no new header. Otherwise the new header decides the style.
        if (playerHeaderNew == null) {
            return 0;
        }
        return playerHeaderNew.getRewardStyle();
    }
}
