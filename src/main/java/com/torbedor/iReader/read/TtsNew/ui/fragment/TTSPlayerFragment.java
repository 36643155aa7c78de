/*
 * Drives the full-screen listen-along player page. It builds a title bar and a RecyclerView whose
 * list starts as a header item (index 0) and a controls item (index 1), then writes presenter
 * values into those items and tells the adapter which part changed through string payloads. Taps
 * on the controls come back through the implemented listener interfaces and go either to the
 * presenter or to bottom sheets for speed, sleep timer, voice, chapters and time unlocking.
 * Reward-video flows run in two steps: a reward is remembered first and acted on only when the
 * video is dismissed. A single static instance is kept, and a newly created fragment finishes the
 * previous one.
 */
package com.torbedor.iReader.read.TtsNew.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.privilege.OpenVipTagLoader;
import com.vellelor.cata.zyts.privilege.TtsGiftManager;
import com.vellelor.cata.zyts.retention.RewardVideoManager;
import com.vellelor.cata.zyts.tts.PlaybackListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.adThird.ReadStatsReporter;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.adapter.PlayerRecyclerAdapter;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.bean.TTSSelectBean;
import com.torbedor.iReader.read.TtsNew.bean.TabBean;
import com.torbedor.iReader.read.TtsNew.holder.ChannelCardHolderNew;
import com.torbedor.iReader.read.TtsNew.holder.PlayerHeaderHolder;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.TtsNew.TtsPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.TtsSleepTimer;
import com.torbedor.iReader.read.TtsNew.TtsVoiceInfo;
import com.torbedor.iReader.read.TtsNew.floatView.FloatViewManager;
import com.torbedor.iReader.read.TtsNew.ui.view.PlayControllerLayout;
import com.torbedor.iReader.read.TtsNew.ui.view.SoundBottomUnlockView;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSSelectView;
import com.torbedor.iReader.read.TtsNew.ui.view.FadeImageDrawable;
import com.torbedor.iReader.read.TtsNew.utils.BottomSheetDialogUtils;
import com.torbedor.iReader.read.TtsNew.utils.DelayedValue;
import com.torbedor.iReader.read.TtsNew.utils.TtsBookHelper;
import com.torbedor.iReader.read.TtsNew.utils.TtsSpeedHelper;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.TtsNew.utils.TtsTabDialogView;
import com.torbedor.iReader.read.TtsNew.utils.TtsVoicePicker;
import com.torbedor.iReader.read.ui.manager.TtsTimeDialogManager;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.gold.task.BookBrowserITimingProgress;
import com.torbedor.iReader.task.gold.view.ReadGoldProgressLayout;
import com.torbedor.iReader.task.read.IReadTaskProgressManager;
import com.torbedor.iReader.task.read.ReadTaskProgressManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.ConnectivityChecker;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Triple;

import org.json.JSONObject;

/**
 * Implements the controls-row callbacks, the sleep-timer selection callback and the gold-timing
 * and read-task interfaces, so this one object receives clicks, timer picks and reward progress.
 * Many handlers return early when mPresenter is null or the adapter is not ready.
 */
public class TTSPlayerFragment extends BaseFragment<TtsPlayerPresenter> implements PlayControllerLayout.OnPlayControlClickedListener, PlayControllerLayout.OnStopTrackingThumbListener, TTSSelectView.OnSelectListener, BookBrowserITimingProgress, IReadTaskProgressManager {

    private RelativeLayout rootLayout;
    private PlayerRecyclerAdapter playerAdapter;
    private RecyclerView recyclerView;
    private TTSSelectView speedSelectView;
    private TTSSelectView timerSelectView;
    private TtsVoicePicker ttsVoicePicker;
    private FadeImageDrawable bottomBackground;
    private SoundBottomUnlockView unlockView;
    private LinearLayout contentLayout;
    private OpenVipTagLoader bottomUnlockController;
    /**
     * Set in onCreate and cleared in finish only while it still points to this fragment, so an
     * older fragment that finishes late does not clear a newer one's reference.
     */
    public static TTSPlayerFragment instance;
    /**
     * Last status passed to updatePlayStatus. It starts at 0, which isAutoPlayMode treats like
     * STATUS_PAUSED.
     */
    private int playStatus = 0;
    public static final String PAGE_NAME = "TTS_PlayerPage";
    /**
     * Set when a download reward video reports a valid reward. The download itself starts only
     * when that video is later dismissed, and the reward dialog's index-2 click clears the flag.
     */
    private boolean rewardDownloadPending = false;
    /**
     * Shows the download reward dialog and supplies the chapter count that startDownload hands to
     * applyDownChapterNum.
     */
    private TtsTimeDialogManager sourceTracker = new TtsTimeDialogManager();
    public TtsBookHelper bookHelper;
    private RewardVideoManager videoUnlockHelper;
    private ReadGoldProgressLayout goldProgressLayout;
    private ReadTaskProgressManager readTaskManager;
    private TtsTabDialogView chapterListPanel;
    /**
     * True from openFeeUrl until the 4096 activity result arrives. While it is true,
     * onActivityResult skips posting its handler messages.
     */
    private boolean feeOrderPending;
    /**
     * Set by onDownloadRequested and cleared by startDownload. While it is set,
     * updateDownloadButton ignores its arguments and shows the plain download label unchecked.
     */
    public boolean downloadRequested;
    /**
     * Holds the gold status texts already reported by the read-task visibility listener. That
     * listener stops reporting once two entries are held.
     */
    private final List<String> downloadedChapters = new ArrayList<>();

    /**
     * The presenter is created here, before any lifecycle callback, so mPresenter is already set
     * when onCreate and onCreateView run.
     */
    public TTSPlayerFragment() {
        setPresenter(new TtsPlayerPresenter(this));
    }

    private void updateGoldProgress(int progress) {
        if (goldProgressLayout != null) {
            goldProgressLayout.updateProgress(progress);
        }
    }

    private boolean hasPendingTask;

    private void notifyShelfChanged() {
        notifyHeaderChanged("updatePlayerAdd2Shelf");
    }

    /**
     * Toggles playback from a status value. The playing group pauses only if the presenter reports
     * isPlaying. The paused group starts play through playWithCallback and updates the status and
     * header only inside that callback. Any other value does nothing. isPlayAction marks a direct
     * press on the button: it flags the engine as user-triggered and sends the click stat.
     */
    private void handlePlayAction(int status, boolean isPlayAction) {
        switch (status) {
            case 1:
            case TtsPlayerPresenter.STATUS_PLAYING:
                if (mPresenter.isPlaying()) {
                    mPresenter.pauseListenByUser();
                    updatePlayStatus(TtsPlayerPresenter.STATUS_PAUSED);
                    notifyHeaderAction("3");
                    if (isPlayAction) {
                        mPresenter.sendClickItemStat("暂停");
                    }
                }
                break;
            case 0:
            case TtsPlayerPresenter.STATUS_PAUSED:
                // While an ad is interrupting listening, play cannot resume from here. A toast
                // explains this, and neither the status nor the header changes.
                if (mPresenter.isAdInterrupting()) {
                    PluginRely.zyShowToast(APP.getString(R.string.sound_video_ad_interrupt_action_str));
                    return;
                }
                if (isPlayAction && mPresenter != null && mPresenter.isViewAttached() && mPresenter.playerEngineHolder != null && mPresenter.playerEngineHolder.engine != null) {
                    mPresenter.playerEngineHolder.engine.setUserTriggered(true);
                }
                mPresenter.playWithCallback(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayStatus(TtsPlayerPresenter.STATUS_PLAYING);
                        notifyHeaderAction("4");
                        if (isPlayAction) {
                            mPresenter.sendClickItemStat("播放");
                        }
                    }
                });
                break;
        }
    }

    /**
     * Writes the formatted time into the controls item's alarmText and redraws only the timing
     * part. When the adapter is not ready, the value is dropped rather than kept for later.
     */
    private void updateTimingText(long milliseconds) {
        String formatTime = Util.millisecondsConvertToHMS(milliseconds);
        if (isAdapterReady()) {
            getControlBean().alarmText = formatTime;
            notifyControlChanged("updateTiming");
        }
    }

    private void refreshHeaderBookFlag() {
        if (recyclerView == null || mPresenter == null) {
            return;
        }
        // Posted to the UI thread because it reads child views. refreshBookFlag runs only when the
        // header holder is the first attached child, which holds when the list shows its top.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // only the first non-null child is looked at
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    if (child == null) {
                        continue;
                    }
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                    if (viewHolder instanceof PlayerHeaderHolder) {
                        ((PlayerHeaderHolder) viewHolder).refreshBookFlag();
                    }
                    break;
                }
            }
        });
    }

    /**
     * Collapses the header ad with an animation, at the first header holder found, and only when
     * the presenter reports a header ad. If speech is running, the ad-pause flag is cleared and
     * the pre-pause state is recorded as true.
     */
    private void hideHeaderAd() {
        if (recyclerView == null || mPresenter == null) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                if (viewHolder instanceof PlayerHeaderHolder && mPresenter.hasHeaderAd()) {
                    ((PlayerHeaderHolder) viewHolder).hideAdWithAnimation();
                    if (mPresenter.isSpeaking()) {
                        mPresenter.setAdPauseListen(false);
                        AudioRecoverUtils.setBeforePauseState(true);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Wraps hideHeaderAd in a UI-thread post. The reward-video-show broadcast uses this path.
     */
    private void hideHeaderAdOnUiThread() {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideHeaderAd();
            }
        });
    }

    /**
     * Finds the controls item by a linear search on its holder type string. Returns null when the
     * list holds no such item.
     */
    private TTSPlayPage.ControlBean getControlBean() {
        for (int i = 0; i < playerAdapter.getItems().size(); i++) {
            if ("type_player_control".equals(playerAdapter.getItems().get(i).getHolderType())) {
                return (TTSPlayPage.ControlBean) playerAdapter.getItems().get(i);
            }
        }
        return null;
    }

    private boolean timingStarted;

    /**
     * Makes the gold progress visible on the first timing event only. Later calls do nothing,
     * because timingStarted is only ever set to true in this class.
     */
    private void startTimingIfNeeded() {
        if (!timingStarted) {
            timingStarted = true;
            showGoldProgress();
        }
    }

    /**
     * Builds the label used for gold analytics. It is the plain status unless the read-task
     * manager shows extra tips; in that case the multiplier is appended, so a coefficient of 2
     * gives the doubled text ending in "-2倍".
     */
    private String getGoldStatusText() {
        if (readTaskManager == null || !readTaskManager.isShowExtTips()) {
            return "金币状态";
        } else {
            return "奖励限时翻倍状态" + "-" + readTaskManager.getAdditionalRewardsCoefficient() + "倍";
        }
    }

    /**
     * Stacks a title bar and a right-aligned header strip inside one FrameLayout added to
     * contentLayout. contentLayout is vertical, so this must run before initRecyclerView for the
     * bar to sit above the list.
     */
    private void initTitleBar() {
        FrameLayout titleBarLayout = new FrameLayout(getActivity());
        titleBarLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout.addView(titleBarLayout);
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setNavigationIcon(R.drawable.ic_tts_close);
        titleBar.setImmersive(getIsImmersive());
        titleBar.enableDrawStatusCover(true);
        titleBar.setTitle("");
        int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.general_titlebar_height);
        titleBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight));
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The close icon takes the same path as the back key, so an open bottom sheet is
                // dismissed before the page exits.
                onBackPress();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleBarLayout.addView(titleBar);
        LinearLayout headerLayout = new LinearLayout(getActivity());
        headerLayout.setGravity(Gravity.CENTER);
        // In immersive mode the strip grows by the status-bar height and gets the same top
        // padding. This keeps the task and gold views level with the title bar beneath the status
        // bar.
        if (getIsImmersive()) {
            titleBarHeight += PluginRely.getStatusBarHeight();
        }
        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, titleBarHeight);
        headerParams.gravity = Gravity.RIGHT;
        headerLayout.setPadding(0, getIsImmersive() ? PluginRely.getStatusBarHeight() : 0, Util.dipToPixel(getActivity(), 20), 0);
        // Creates the read-task manager here so its layout can be added to the strip. Each call
        // replaces the manager with a new one.
        initReadTaskProgress();
        if (readTaskManager != null && readTaskManager.getReadTaskProgressLayout() != null) {
            LinearLayout.LayoutParams taskParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            taskParams.leftMargin = Util.dipToPixel2(15);
            headerLayout.addView(readTaskManager.getReadTaskProgressLayout(), taskParams);
        }
        // The gold layout is added only if initGoldLayout has already created it.
        if (goldProgressLayout != null) {
            headerLayout.addView(goldProgressLayout);
        }
        titleBarLayout.addView(headerLayout, headerParams);
    }

    /**
     * Builds the adapter and list and places the list under the title bar. It then observes the
     * page value that seeds the header and controls items. The item animator is removed, so
     * frequent payload updates such as progress do not animate.
     */
    private void initRecyclerView() {
        playerAdapter = new PlayerRecyclerAdapter(getActivity(), mPresenter);
        LinearLayout.LayoutParams recyclerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutParams(recyclerParams);
        contentLayout.addView(recyclerView);
        recyclerView.setAdapter(playerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setItemAnimator(null);
        // Each value rebuilds the list as [VoicePlay, ControlBean], dropping any recommend or
        // feed-ad holders added earlier. A fresh ControlBean is made each time, so speed, timing,
        // download and navigation state on the old one is lost until those updates are sent again.
        // A rebuilt list is notified as a whole, then item 0 again for the shelf state.
        mPresenter.playLiveData.setListenerAndNotify(new DelayedValue.ChangeListener<TTSPlayPage.VoicePlay>() {
            @Override
            public void onChanged(@Nullable TTSPlayPage.VoicePlay value) {
                // On the first value the adapter has no list yet, so a new one is handed to
                // setItems. Later values reuse and refill the adapter's existing list.
                if (playerAdapter.getItems() == null) {
                    List<HolderBean> holders = new ArrayList<>();
                    holders.add(value);
                    TTSPlayPage.ControlBean controlBean = new TTSPlayPage.ControlBean();
                    controlBean.onPlayControlClickedListener = TTSPlayerFragment.this;
                    controlBean.onStopTrackingThumbListener = TTSPlayerFragment.this;
                    holders.add(controlBean);
                    playerAdapter.setItems(holders);
                } else {
                    playerAdapter.getItems().clear();
                    playerAdapter.getItems().add(value);
                    TTSPlayPage.ControlBean controlBean = new TTSPlayPage.ControlBean();
                    controlBean.onPlayControlClickedListener = TTSPlayerFragment.this;
                    controlBean.onStopTrackingThumbListener = TTSPlayerFragment.this;
                    playerAdapter.getItems().add(controlBean);
                    playerAdapter.notifyDataSetChanged();
                }
                notifyShelfChanged();
            }
        });
        // Built once the adapter exists. The chapter observer writes the chapter count into the
        // controls item, and that write is guarded by isAdapterReady.
        initChapterPanel();
    }

    /**
     * Creates a single-tab panel that holds the chapter list layout. The layout is inflated
     * without a parent and given to observeChapters, whose book helper fills it.
     */
    private void initChapterPanel() {
        chapterListPanel = new TtsTabDialogView(getContext());
        ArrayList<TabBean> tabBeans = new ArrayList<>();
        TabBean tab = new TabBean();
        tab.setTitle("目录");
        tab.setView(getLayoutInflater().inflate(R.layout.pop_read_chap_list_pager_ext_tts, null));
        tabBeans.add(tab);
        observeChapters((ViewGroup) tab.getView());
        chapterListPanel.setTabs(tabBeans);
    }

    /**
     * Creates the helper lazily. releaseResources sets it back to null, so a later chapter update
     * creates a new one.
     */
    private void ensureBookHelper() {
        if (bookHelper == null) {
            bookHelper = new TtsBookHelper();
        }
    }

    /**
     * Bundles the status label, the book id string and the book name, in the order the tracking
     * calls take them.
     */
    private Triple<String, String, String> getGoldStatTriple() {
        String statusText = getGoldStatusText();
        String bookId = mPresenter.getBookIdString();
        String bookName = mPresenter.getBookName();
        return new Triple<>(statusText, bookId, bookName);
    }

    /**
     * Clears the pending-download flag before asking the presenter to download the tracker's
     * chapter count. The next updateDownloadButton call then uses its real arguments again.
     */
    private void startDownload() {
        downloadRequested = false;
        mPresenter.applyDownChapterNum(sourceTracker.getDownChapterNum());
    }

    /**
     * Handles the download reward video in two steps. A reward reply with a true result grants the
     * reward at once and sets rewardDownloadPending. A later dismiss reply with that flag set
     * records the watch time, clears the flag and starts the download. Closing a video that gave
     * no valid reward starts nothing. A reply with no type is logged and dropped.
     */
    private void handleDownloadVideoReply(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String replyType = bundle.getString("video_callback_type", "");
        if (TextUtils.isEmpty(replyType)) {
            LOG.I("GZGZ_VIDEO", "收到callBack：replyType is Null, return");
            return;
        }
        if (replyType.equalsIgnoreCase("param_video_callback_reward")) {
            boolean valid = false;
            if (bundle != null)
                valid = bundle.getBoolean("reward_video_result");
            boolean rewardAgain = false;
            if (bundle != null)
                rewardAgain = bundle.getBoolean("param_reward_again");
            String adId = "";
            if (bundle != null)
                adId = bundle.getString("param_video_setting_id");
            if (valid) {
                if (videoUnlockHelper == null) {
                    videoUnlockHelper = new RewardVideoManager();
                }
                videoUnlockHelper.grantReward(adId, "VIDEODOWNLOAD", rewardAgain, null);
            }
            if (valid) {
                rewardDownloadPending = true;
            }
        } else if (replyType.equalsIgnoreCase("param_video_callback_dismiss")) {
            if (rewardDownloadPending) {
                APP.mWatchVIDEODownLoadTime = System.currentTimeMillis();
                rewardDownloadPending = false;
                startDownload();
            }
        }
    }

    /**
     * Built once and then reused. The saved index restores the last sleep-timer choice when the
     * view is first made.
     */
    private void initTimerSelectView() {
        if (timerSelectView == null) {
            timerSelectView = new TTSSelectView(getActivity());
            timerSelectView.setOptions(TtsSpeedHelper.timerOptions, "定时停止播放");
            timerSelectView.setSelectedIndex(PluginRely.getTimeSelectIndex());
            timerSelectView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            timerSelectView.setOnSelectListener(this);
        }
    }

    /**
     * Redraws the timing part of the controls item without changing its text.
     */
    private void refreshTiming() {
        if (isAdapterReady()) {
            notifyControlChanged("updateTiming");
        }
    }

    /**
     * Connects the presenter's remaining values to list updates. These are registered with
     * setListener, while the page value and the chapter list use setListenerAndNotify.
     */
    private void observePresenter() {
        mPresenter.speedLiveData.setListener(new DelayedValue.ChangeListener<Integer>() {
            @Override
            public void onChanged(Integer value) {
                if (bookHelper != null) {
                    bookHelper.updateStatus(value);
                }
            }
        });
        // Recommendation and feed-ad values both go through addOrReplaceHolder, which keeps one
        // holder per type.
        mPresenter.recommendLiveData.setListener(new DelayedValue.ChangeListener<TTSPlayPage.RecommendBean>() {
            @Override
            public void onChanged(TTSPlayPage.RecommendBean value) {
                addOrReplaceHolder(value);
            }
        });
        mPresenter.feedAdLiveData.setListener(new DelayedValue.ChangeListener<TTSPlayPage.FeedAdBean>() {
            @Override
            public void onChanged(TTSPlayPage.FeedAdBean value) {
                addOrReplaceHolder(value);
            }
        });
        mPresenter.speedTextLiveData.setListener(new DelayedValue.ChangeListener<Integer>() {
            @Override
            public void onChanged(Integer value) {
                String label = TtsUtils.getSpeedLabel(value);
                updateSpeedText(label);
            }
        });
        // Previous is enabled for any index above 0, and next for any index below the last page.
        // With a page count of 10, index 0 gives (false, true) and index 9 gives (true, false).
        mPresenter.chapterIndexLiveData.setListener(new DelayedValue.ChangeListener<Integer>() {
            @Override
            public void onChanged(Integer value) {
                if (value == null) {
                    return;
                }
                if (mPresenter.currentBook != null) {
                    int count = mPresenter.currentBook.getPageCount();
                    updateChapterNav(value > 0, value < count - 1);
                }
                if (bookHelper != null) {
                    bookHelper.selectChapter(value, true);
                }
                // Guards the presenter, the value holder and the helper before marking the playing
                // chapter. It passes the current index and whether the stored status is
                // STATUS_PLAYING.
                if (mPresenter == null || mPresenter.chapterIndexLiveData == null || bookHelper == null) {
                    return;
                }
                bookHelper.updatePlayingChapter(mPresenter.chapterIndexLiveData.getValue(), getPlayStatus() == TtsPlayerPresenter.STATUS_PLAYING);
            }
        });
        mPresenter.chapterNameLiveData.setListener(new DelayedValue.ChangeListener<String>() {
            @Override
            public void onChanged(@Nullable String value) {
                if (value != null && value.length() != 0) {
                    updateChapterName(value);
                }
            }
        });
        mPresenter.otherInfoLiveData.setListener(new DelayedValue.ChangeListener<TTSPlayPage.OtherInfo>() {
            @Override
            public void onChanged(TTSPlayPage.OtherInfo value) {
                // Book types 10 and 5 are forced to free before the info is applied, whatever the
                // presenter sent.
                if (mPresenter != null && mPresenter.currentBook != null && mPresenter.currentBook.getBookProperty2() != null
                        && (mPresenter.currentBook.getBookProperty2().getBookType() == 10
                        || mPresenter.currentBook.getBookProperty2().getBookType() == 5)) {
                    value.isFree = true;
                }
                updateOtherInfo(value);
            }
        });
        mPresenter.playStatusLiveData.setListener(new DelayedValue.ChangeListener<Integer>() {
            @Override
            public void onChanged(Integer value) {
                // A non-null status is stored and drawn, and then read-task syncing runs again,
                // which refetches task progress for the book.
                if (value != null) {
                    updatePlayStatus(value);
                    syncReadTask();
                }
                if (mPresenter == null || mPresenter.chapterIndexLiveData == null || bookHelper == null) {
                    return;
                }
                bookHelper.updatePlayingChapter(mPresenter.chapterIndexLiveData.getValue(), getPlayStatus() == TtsPlayerPresenter.STATUS_PLAYING);
            }
        });
    }

    /**
     * Forwards a lifecycle event to each attached channel card holder and header holder. Event 0
     * resumes both kinds and 1 pauses both. Event 2 destroys header holders only, and 3 destroys
     * channel cards only. Holders that are not attached receive nothing.
     */
    private void dispatchHolderLifecycle(int event) {
        if (recyclerView == null || mPresenter == null) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child == null) {
                continue;
            }
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
            if (viewHolder instanceof ChannelCardHolderNew) {
                if (event == 0) {
                    ((ChannelCardHolderNew) viewHolder).onResume();
                } else if (event == 1) {
                    ((ChannelCardHolderNew) viewHolder).onPause();
                } else if (event == 3) {
                    ((ChannelCardHolderNew) viewHolder).onHolderDestroy();
                }
            }
            if (viewHolder instanceof PlayerHeaderHolder) {
                if (event == 0) {
                    ((PlayerHeaderHolder) viewHolder).onResume();
                } else if (event == 1) {
                    ((PlayerHeaderHolder) viewHolder).onPause();
                } else if (event == 2) {
                    ((PlayerHeaderHolder) viewHolder).onHolderDestroy();
                }
            }
        }
    }

    /**
     * Works case by case on the ad state. With ads off and outside the no-ad period, holders are
     * resumed. With ads off inside that period, channel cards are destroyed. With ads on, nothing
     * is dispatched.
     */
    private void resumeHolders() {
        if (mPresenter != null && mPresenter.isViewAttached()) {
            if (mPresenter.isAdEnabled() || AdUtil.isInNoAdTime()) {
                if (!mPresenter.isAdEnabled() && AdUtil.isInNoAdTime()) {
                    dispatchHolderLifecycle(3);
                }
            } else {
                dispatchHolderLifecycle(0);
            }
        }
    }

    /**
     * Rebuilds the speed sheet on each opening, releasing the old view first, so the options come
     * fresh from TtsSpeedHelper.
     */
    private void initSpeedSelectView() {
        if (speedSelectView != null) {
            speedSelectView.release();
        }
        speedSelectView = new TTSSelectView(getContext());
        speedSelectView.setOptions(TtsSpeedHelper.getSpeedOptions(), "当前语速");
        speedSelectView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Preselects the stored speed by its key in the labels table. If the lookup throws, the
        // stored speed resets to 50 and index 2 is selected.
        try {
            speedSelectView.setSelectedIndex(TtsUtils.getSpeedLabels().indexOfKey(ConfigMgr.getInstance().getReadConfig().mTTSSpeed));
        } catch (Exception e) {
            ConfigMgr.getInstance().getReadConfig().changeTTSSpeedTo(50);
            speedSelectView.setSelectedIndex(2);
        }
        // A pick closes the sheet, then updates the sheet title, the controls label, the
        // presenter's speed and the saved choice, in that order.
        speedSelectView.setOnSelectListener(new TTSSelectView.OnSelectListener() {
            @Override
            public void onSelect(int index, TTSSelectBean selectOption) {
                mPresenter.sendDialogStat("click_Window", "TTS听书倍速播放", selectOption.content);
                speedSelectView.setTitle("当前语速 " + selectOption.content);
                BottomSheetDialogUtils.instance().dismissDialog();
                updateSpeedText(selectOption.content);
                mPresenter.changeSpeed(selectOption.duration);
                TtsSpeedHelper.saveSpeed(selectOption);
            }
        });
    }

    /**
     * Requests the bottom ad only when the device is online, the view is attached, no request is
     * running, a strategy exists and the no-ad period is not active. In debuggable builds the
     * value of each check is logged first.
     */
    private void requestBottomAdIfNeeded() {
        if (!ConnectivityChecker.isConnected()) {
            return;
        }
        if (PluginRely.isDebuggable()) {
            StringBuilder tips = new StringBuilder();
            tips.append("请求听书底部广告 ")
                    .append("\n")
                    .append("=========================== 当前条件 =============================")
                    .append("\n")
                    .append(" view.hashCOde ？  ： ").append(this.hashCode())
                    .append("\n")
                    .append(" 是否在免广告时长范围内 ？  ： ").append(AdUtil.isInNoAdTime())
                    .append("\n")
                    .append(" 是否有听书底部广告策略 ？ ").append(mPresenter != null && mPresenter.isViewAttached() && mPresenter.hasAdStrategy())
                    .append("\n")
                    .append(" 是否正在请求听书底部广告 ？ ").append(mPresenter != null && mPresenter.isViewAttached() && mPresenter.isRequestingAd())
                    .append("\n")
                    .append(" 本次是否请求听书底部广告 ？ ").append(mPresenter != null && mPresenter.isViewAttached() && mPresenter.isAdEnabled() && !mPresenter.isRequestingAd() && mPresenter.hasAdStrategy()&& !AdUtil.isInNoAdTime())
                    .append("\n")
                    .append("=================================================================");
            LOG.D("tts_ad", tips.toString());
        }
        if (mPresenter != null && mPresenter.isViewAttached() && !mPresenter.isRequestingAd() && mPresenter.hasAdStrategy()&& !AdUtil.isInNoAdTime()) {
            mPresenter.requestBottomAd();
        }
    }

    /**
     * Redraws just the controls item, with a payload naming the part that changed. Its position
     * comes from indexOf on the current list.
     */
    private void notifyControlChanged(String reason) {
        if (!isAdapterReady()) {
            return;
        }
        if (playerAdapter.getItems() == null) {
            return;
        }
        playerAdapter.notifyItemChanged(playerAdapter.getItems().indexOf(getControlBean()), reason);
    }

    /**
     * Shared guard for list updates: adapter and list exist, the list is not computing a layout,
     * and the items list is non-empty. Methods that cast items 0 or 1 rely on the page value
     * having created both.
     */
    private boolean isAdapterReady() {
        return playerAdapter != null && recyclerView != null && isRecyclerReady() && playerAdapter.getItems() != null && !playerAdapter.getItems().isEmpty();
    }

    /**
     * Releases with isClearAll false, which also dismisses the silent download dialog, then drops
     * the static reference if it is still this fragment.
     */
    @Override
    public void finish() {
        releaseResources(false);
        if (instance == this) {
            instance = null;
        }
        super.finish();
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.tts_fragment_name);
    }

    @Override
    protected String getFragmentTitle() {
        if (mPresenter != null && mPresenter.currentBook != null && mPresenter.currentBook.getBookItem() != null) {
            return String.valueOf(mPresenter.currentBook.getBookItem().mBookID);
        }
        return APP.getString(R.string.tts_fragment_name);
    }

    /**
     * Registers the four actions that handlerReceive routes.
     */
    @Override
    protected IntentFilter getIntentFilter() {
        return ACTION.getIntentFilter(
                "ACTION_ON_REWARD_VIDEO_SHOW",
                "action_update_play_panel",
                "voice_play_sound_time_on_tick",
                "voice_play_sound_time_on_finish"
        );
    }

    /**
     * Routes broadcasts. The reward-video action hides the header ad. The panel-update and tick
     * actions pass the tick time (0 when missing) and the unlock-show flag (false when missing) to
     * the presenter. The finish action passes only the flag.
     */
    @Override
    protected void handlerReceive(Context context, Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();
            if ("ACTION_ON_REWARD_VIDEO_SHOW".equals(action)) {
                hideHeaderAdOnUiThread();
            } else if ("action_update_play_panel".equals(action)) {
                if (mPresenter != null) {
                    long time = intent.getLongExtra("param_sound_time_tick_time", 0);
                    boolean unlockedShow = intent.getBooleanExtra("param_sound_timer_finish_show_status", false);
                    mPresenter.onSoundTimerUpdate(time, unlockedShow);
                }
            } else if ("voice_play_sound_time_on_tick".equals(action)) {
                if (mPresenter != null) {
                    long time = intent.getLongExtra("param_sound_time_tick_time", 0);
                    boolean unlockedShow = intent.getBooleanExtra("param_sound_timer_finish_show_status", false);
                    mPresenter.onSoundTimerTick(time, unlockedShow);
                }
            } else if ("voice_play_sound_time_on_finish".equals(action)) {
                if (mPresenter != null) {
                    boolean unlockedShow = intent.getBooleanExtra("param_sound_timer_finish_show_status", false);
                    mPresenter.onSoundTimerFinished(unlockedShow);
                }
            }
        }
    }

    public void openFeeDialog(int payAmount) {
        openFeeUrl(payAmount, false);
    }

    /**
     * Opens the fee page for a pack order. notifyDownload only changes the pack id, and only for
     * book type 24, where the chapter sent is the current index plus one. Other types start at the
     * chapter after the current position and scan forward for the first chapter the engine reports
     * missing that also has no file on disk. No network, no book item or a missing chapter folder
     * stops before any page opens.
     */
    public void openFeeUrl(int payAmount, boolean notifyDownload) {
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        if (mPresenter == null || mPresenter.currentBook == null || mPresenter.currentBook.getBookItem() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ActivityFee.class);
        intent.putExtra("start_from", 1);
        int bookId = mPresenter.currentBook.getBookProperty2().getBookId();
        String payUrl;
        if (mPresenter.currentBook.getBookItem().mType == 24) {
            int chapterIndex = mPresenter.currentBook.getChapterIndex() + 1;
            String packId = notifyDownload ? "client_downchapter" : "client_bkOrder";
            payUrl = URL.URL_PACKORDER + "&bid=" + bookId + "&cid=" + chapterIndex + "&pk=" + packId + "&pca=ReadMenu&vBuy=" + payAmount;
        } else {
            int positionChapIndex = core.getPositionChapIndex(mPresenter.engineCore.getPosition()) + 1;
            String dir = PATH.getChapDir();
            if (!new File(dir).exists()) {
                APP.showToast(APP.getString(R.string.pack_accept_fail));
                return;
            }
            // Scan example: position chapter 4 gives a start of 5. If chapters 5 and 6 are on disk
            // and 7 is missing with no file, the loop stops at 7 and cid is 8. If nothing is
            // missing, the loop runs to the page count and cid is one past it.
            for (; mPresenter.currentBook.getPageCount() > positionChapIndex; positionChapIndex++) {
                String path = PATH.getChapPathName(bookId, positionChapIndex);
                if (mPresenter.engineCore.isMissingChap(positionChapIndex) && !new File(path).exists()) {
                    break;
                }
            }
            payUrl = URL.URL_PACKORDER + "&bid=" + bookId + "&cid=" + (positionChapIndex + 1) + "&pk=client_bkOrder&pca=ReadMenu&vBuy=" + payAmount;
        }
        // Set before launching, so that onActivityResult knows the 4096 result came from this
        // path.
        feeOrderPending = true;
        intent.putExtra("feeUrl", payUrl);
        startActivityForResult(intent, 4096);
        Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
    }

    /**
     * Opens the voice picker. Mode and voices come from the reading config unless the presenter's
     * voice info has a type other than -1 and both voices set; in that case the voice info wins. A
     * stored voice equal to "##_##_##" is replaced by the first available code when codes exist.
     */
    public void showVoiceSettingDialog() {
        TtsVoiceInfo voiceInfo = mPresenter.getVoiceInfo();
        if (voiceInfo == null) {
            return;
        }
        int tempType = ConfigMgr.getInstance().getReadConfig().mTTSMode == 0 ? 0 : 1;
        String tempLocalVoice = ConfigMgr.getInstance().getReadConfig().mTTSVoiceL;
        String tempOnlineVoice = ConfigMgr.getInstance().getReadConfig().mTTSVoiceO;
        if (voiceInfo.type != -1 && voiceInfo.voiceLocal != null && voiceInfo.voiceOnline != null) {
            tempType = voiceInfo.type;
            tempLocalVoice = voiceInfo.voiceLocal;
            tempOnlineVoice = voiceInfo.voiceOnline;
        }
        ttsVoicePicker = new TtsVoicePicker(getActivity());
        ttsVoicePicker.setVoiceData(voiceInfo.getLocalCodes(), voiceInfo.getLocalNames(), voiceInfo.getOnlineCodes(),
                voiceInfo.getOnlineNames(), voiceInfo.getModeNames());
        String localVoice = Util.isEmpty(voiceInfo.getLocalCodes()) || !tempLocalVoice.equals("##_##_##") ? tempLocalVoice : voiceInfo.getLocalCodes()[0];
        String onlineVoice = Util.isEmpty(voiceInfo.getOnlineCodes()) || !tempOnlineVoice.equals("##_##_##") ? tempOnlineVoice : voiceInfo.getOnlineCodes()[0];
        ttsVoicePicker.setCurrentVoice(tempType, localVoice, onlineVoice);
        ttsVoicePicker.bindList();
        ttsVoicePicker.setOnVoiceSelectListener(new TtsVoicePicker.VoicePickListener() {
            @Override
            public boolean onModeChanged(int index, String option) {
                // Switching to mode 1 is refused with a toast when there is no network. Returning
                // false keeps the picker on its current mode.
                if (index == 1) {
                    if (Device.getNetType() == DeviceInfor.NET_TYPE_NONE) {
                        APP.showToast(R.string.tts_tip_auto_switch_local);
                        return false;
                    }
                }
                ConfigMgr.getInstance().getReadConfig().changeTTSModeTo(index);
                voiceInfo.setMode(index);
                return true;
            }

            @Override
            public void onVoiceChanged(int mode, String code, String name) {
                if (mode == 0) {
                    ConfigMgr.getInstance().getReadConfig().changeTTSVoiceLocalTo(code);
                    ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameLocalTo(name);
                } else if (mode == 1) {
                    ConfigMgr.getInstance().getReadConfig().changeTTSVoiceOnlineTo(code);
                    ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameOnlineTo(name);
                }
                voiceInfo.setVoiceCode(code);
                ttsVoicePicker.setCurrentVoiceName(code);
                updateVoiceName(name);
                if (mPresenter != null) {
                    mPresenter.sendDialogStat("click_Window", "TTS听书AI朗读", name);
                }
            }
        });
        BottomSheetDialogUtils.instance().showBottomDialogWithClose(ttsVoicePicker.getView(), getContext());
        if (mPresenter != null) {
            mPresenter.sendDialogStat("popup_Window", "TTS听书AI朗读", null);
        }
    }

    /**
     * Refreshes only while the sheet is open and a picker exists. The caller supplies the mode;
     * the voices are read from the config.
     */
    public void refreshVoiceSettings(int mode) {
        if (!BottomSheetDialogUtils.instance().isBottomDialogShowing() || ttsVoicePicker == null) {
            return;
        }
        ttsVoicePicker.setCurrentVoice(mode, ConfigMgr.getInstance().getReadConfig().mTTSVoiceL, ConfigMgr.getInstance().getReadConfig().mTTSVoiceO);
        ttsVoicePicker.refresh();
    }

    /**
     * Hands the first feed-ad holder and its position to the presenter. Nothing happens when the
     * list has none.
     */
    public void loadFeedAd() {
        if (playerAdapter == null || mPresenter == null || playerAdapter.getItems() == null || playerAdapter.getItems().size() == 0) {
            return;
        }
        for (int i = 0; i < playerAdapter.getItems().size(); i++) {
            if ("type_player_feed_ad".equals(playerAdapter.getItems().get(i).getHolderType())) {
                mPresenter.insertFeedAd((TTSPlayPage.FeedAdBean) playerAdapter.getItems().get(i), i);
                break;
            }
        }
    }

    /**
     * Puts the timer sheet back on its first option and the controls label back to the default
     * timing text.
     */
    public void onTimingReset() {
        if (timerSelectView != null) {
            timerSelectView.setCheckedIndex(0);
        }
        if (isAdapterReady()) {
            getControlBean().alarmText = getResources().getString(R.string.timing);
            notifyControlChanged("updateTiming");
        }
    }

    /**
     * Does nothing unless the voice info is complete, meaning type is not -1 and both voices are
     * set. It then syncs an open picker and the controls voice name.
     */
    public void refreshVoiceAndTiming() {
        if (mPresenter == null || !mPresenter.isViewAttached() || mPresenter.getVoiceInfo() == null ||
                mPresenter.getVoiceInfo().type == -1 || mPresenter.getVoiceInfo().voiceLocal == null || mPresenter.getVoiceInfo().voiceOnline == null) {
            return;
        }
        if (BottomSheetDialogUtils.instance().isBottomDialogShowing() && ttsVoicePicker != null) {
            ttsVoicePicker.setCurrentVoice(mPresenter.getVoiceInfo().type, mPresenter.getVoiceInfo().voiceLocal, mPresenter.getVoiceInfo().voiceOnline);
            ttsVoicePicker.refresh();
        }
        updateVoiceName(mPresenter.getVoiceName());
    }

    /**
     * Writes into item 1 directly, which is the controls item in the list the page value builds.
     * An empty name always triggers a redraw; a non-empty name triggers one only when it differs.
     */
    public void updateVoiceName(String voiceName) {
        if (isAdapterReady()) {
            if (TextUtils.isEmpty(voiceName) || !voiceName.equals(((TTSPlayPage.ControlBean) playerAdapter.getItems().get(1)).voiceName)) {
                ((TTSPlayPage.ControlBean) playerAdapter.getItems().get(1)).voiceName = voiceName;
                playerAdapter.notifyItemChanged(1, "updatePlayerVoice");
            }
        }
    }

    /**
     * Refreshes the book only after a successful login that changed accounts. A null previous id,
     * or the same id as before, does nothing.
     */
    public void onAccountChanged(String lastAccountId, String currentAccountId) {
        if (bookHelper == null || mPresenter == null || mPresenter.currentBook == null || mPresenter.currentBook.getBookItem() == null) {
            return;
        }
        if (!PluginRely.isLoginSuccess()) {
            return;
        }
        if (lastAccountId == null || lastAccountId.equals(currentAccountId)) {
            return;
        }
        if (bookHelper != null) {
            bookHelper.refreshBook(String.valueOf(mPresenter.currentBook.getBookItem().mBookID));
        }
    }

    public void onVideoClickWatch(boolean result, int settingId) {
        if (unlockClickListener == null) {
            return;
        }
        unlockClickListener.clickWatchVideo(result, settingId);
    }

    /**
     * Keeps one holder per type. A holder whose type matches an item replaces that item in place.
     * If the loop reaches the last item with no match, a feed ad is inserted at index 2 and any
     * other type is appended at the end. Example: [header, controls, recommend] plus a feed ad
     * becomes [header, controls, feed ad, recommend]. Collections.replaceAll swaps every element
     * equal to the old item.
     */
    public void addOrReplaceHolder(HolderBean holderBean) {
        if (!isAdapterReady() || holderBean == null) {
            return;
        }
        for (int i = 0; i < playerAdapter.getItems().size(); i++) {
            if (playerAdapter.getItems().get(i) != null && !TextUtils.isEmpty(playerAdapter.getItems().get(i).getHolderType()) &&
                    !TextUtils.isEmpty(holderBean.getHolderType()) &&
                    holderBean.getHolderType().equals(playerAdapter.getItems().get(i).getHolderType())) {
                Collections.replaceAll(playerAdapter.getItems(), playerAdapter.getItems().get(i), holderBean);
                playerAdapter.notifyItemRangeChanged(i, 1);
                break;
            }
            // Checked after the match test, so a match at the last position replaces that item
            // instead of inserting a new one.
            if (i == playerAdapter.getItems().size() - 1) {
                if ("type_player_feed_ad".equals(holderBean.getHolderType()) && playerAdapter.getItems().size() >= 2) {
                    playerAdapter.getItems().add(2, holderBean);
                    playerAdapter.notifyItemRangeInserted(2, 1);
                } else {
                    playerAdapter.getItems().add(holderBean);
                    playerAdapter.notifyItemRangeInserted(playerAdapter.getItems().size() - 1, 1);
                }
                break;
            }
        }
    }

    public void showGoldProgress() {
        if (goldProgressLayout != null) {
            goldProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted to the UI thread. Updates the header's free-time fields and, while the unlock view
     * exists, its countdown.
     */
    public void updateFreeTime(final long freeTime, final boolean needUnlock, final boolean showTimer) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdapterReady()) {
                    ((TTSPlayPage.VoicePlay) playerAdapter.getItems().get(0)).remainFreeTime = freeTime;
                    ((TTSPlayPage.VoicePlay) playerAdapter.getItems().get(0)).canUnlock = needUnlock;
                    ((TTSPlayPage.VoicePlay) playerAdapter.getItems().get(0)).isShowTimer = showTimer;
                    playerAdapter.notifyItemChanged(0, "updatePlayerTimer");
                    if (unlockView != null) {
                        unlockView.updateTimerUI(freeTime);
                    }
                }
            }
        });
    }

    /**
     * Handles the unlock sheet buttons. Cancel closes the sheet. The VIP button closes it and
     * opens the privilege page with a source tag. The watch-video button runs a two-step reward
     * flow.
     */
    private SoundBottomUnlockView.IUnlockClickListener unlockClickListener = new SoundBottomUnlockView.IUnlockClickListener() {
        @Override
        public void clickCancel() {
            if (BottomSheetDialogUtils.instance().isBottomDialogShowing()) {
                BottomSheetDialogUtils.instance().dismissDialog();
            }
        }

        @Override
        public void clickOpenVip() {
            Bundle bundle = new Bundle();
            bundle.putString("event_source_detail", "vip_tts_lock");
            if (BottomSheetDialogUtils.instance().isBottomDialogShowing()) {
                BottomSheetDialogUtils.instance().dismissDialog();
            }
            TtsGiftManager.getInstance().openPrivilegePage(0, false, -1, bundle);
            reportUnlockEvent("click_Window", "开通会员");
        }

        @Override
        public void clickWatchVideo(boolean success, int unlockTime) {
            // A false flag means no video is ready. A toast is shown and nothing else changes.
            if (!success) {
                APP.showToast("视频准备中，请稍后再来～～");
                return;
            }
            reportUnlockEvent("click_Window", "看视频解锁时长");
            if (BottomSheetDialogUtils.instance().isBottomDialogShowing()) {
                BottomSheetDialogUtils.instance().dismissDialog();
            }
            // The header ad is hidden before the unlock video plays.
            hideHeaderAd();
            AudioRecoverUtils.showUnlockTimeTacVideo("VIDEOFREE", "VIDEO_LISTEN_UNLOCK", 20, unlockTime, new Callback() {
                Bundle rewardBundle;

                @Override
                public void onReply(Bundle bundle, Object... param) {
                    if (bundle == null) {
                        return;
                    }
                    String replyType = bundle.getString("video_callback_type", "");
                    if (TextUtils.isEmpty(replyType)) {
                        LOG.I("GZGZ_VIDEO", "收到callBack：replyType is Null, return");
                        return;
                    }
                    if (replyType.equalsIgnoreCase("param_video_callback_reward")) {
                        // The reward extras are copied here and read only when the video is
                        // dismissed, so the unlock is granted after the video closes. A dismiss
                        // with no earlier reward grants nothing.
                        rewardBundle = new Bundle(bundle);
                    } else if (replyType.equalsIgnoreCase("param_video_callback_dismiss")) {
                        MineRely.setPlayRewardVideo(false);
                        boolean isSuccess = false;
                        if (rewardBundle != null) {
                            isSuccess = rewardBundle.getBoolean("reward_video_result");
                        }
                        boolean isRewardAgain = false;
                        if (rewardBundle != null) {
                            isRewardAgain = rewardBundle.getBoolean("param_reward_again");
                        }
                        String settingId = "";
                        if (rewardBundle != null) {
                            settingId = rewardBundle.getString("param_video_setting_id");
                        }
                        // On success the watch time is stored and the reward granted. Then, on the
                        // UI thread, either the header flag is refreshed or the unlock sheet
                        // reopens, depending on the feature switch.
                        if (isSuccess) {
                            if (videoUnlockHelper == null) {
                                videoUnlockHelper = new RewardVideoManager();
                            }
                            SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time", Util.getServerTimeOrPhoneTime());
                            videoUnlockHelper.grantReward(settingId, "VIDEO_LISTEN_UNLOCK", isRewardAgain, null);
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AudioRecoverUtils.setCanShowRemindGetTTSDurationTip(true);
                                    if (ABTestUtil.isFeatureEnabled()) {
                                        refreshHeaderBookFlag();
                                    }else {
                                        showSoundUnlockDialog(false);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    };

    /**
     * Sends one unlock-sheet event with the book and chapter ids. The button field is added only
     * when text is given. Any JSON or tracking exception is swallowed.
     */
    private void reportUnlockEvent(String event, String buttonText) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("block", "Window");
            jo.put("position", "下方时长解锁弹框");
            jo.put("content", "听书业务");
            jo.put("item_id", mPresenter.getBookIdString());
            jo.put("chapters_id", mPresenter.getChapterIdString());
            if (!TextUtils.isEmpty(buttonText)) {
                jo.put("button", buttonText);
            }
            SensorsTracker.track2(event, jo);
        } catch (Exception e) {
        }
    }

    /**
     * Defers the work by posting a runnable built from this fragment and the given values to the
     * application.
     */
    public void scheduleStatusUpdate(boolean isAutoBuy, final int changeType, final int status) {
        IreaderApplication.getInstance().post(new VipBuyDialogRunnable(
                this, changeType, status, isAutoBuy));
    }

    public List<HolderBean> getPlayerHolders() {
        return playerAdapter.getItems();
    }

    public int getPlayStatus() {
        return playStatus;
    }

    /**
     * For book types 9, 10 and 24 with a loadable chapter list, sets the controls item's
     * downloadVisible to 0 and asks the presenter to refresh the download state. Otherwise nothing
     * changes.
     */
    public void checkDownloadVisible() {
        if (mPresenter.currentBook != null && mPresenter.currentBook.getBookItem() != null
                && (mPresenter.currentBook.getBookItem().mType == 9
                || mPresenter.currentBook.getBookItem().mType == 10
                || mPresenter.currentBook.getBookItem().mType == 24)
                && mPresenter.currentBook.loadChapters(true) != null) {
            if (isAdapterReady()) {
                getControlBean().downloadVisible = 0;
                notifyControlChanged("updateDownloadVisible");
            }
            mPresenter.refreshDownloadState();
        }
    }

    /**
     * Observes the chapter list. The count goes to the controls item, and the helper is created if
     * needed. A non-null list is then bound into the panel with the current chapter index; a null
     * list leaves the panel unchanged.
     */
    public void observeChapters(ViewGroup panelContainer) {
        mPresenter.chapterList.setListenerAndNotify(new DelayedValue.ChangeListener<ArrayList<ChapterItem>>() {
            @Override
            public void onChanged(@Nullable ArrayList<ChapterItem> value) {
                if (value != null) {
                    updateChapterCount(value.size());
                }
                ensureBookHelper();
                if (value == null) {
                    return;
                }
                if (mPresenter == null || mPresenter.chapterIndexLiveData == null) {
                    return;
                }
                bookHelper.bindChapters(mPresenter.currentBook, value, panelContainer, mPresenter.chapterIndexLiveData.getValue(), mPresenter);
            }
        });
    }

    /**
     * Creates the read-task manager with style 4 and wires its visibility and click handlers.
     * Visible showings report a coin touch once per status text, and at most two statuses are
     * reported. For example, showing the plain status and then the doubled one reports both, and
     * any later showing reports nothing.
     */
    public void initReadTaskProgress() {
        readTaskManager = new ReadTaskProgressManager(getContext());
        readTaskManager.setDefaultStyleType(4);
        readTaskManager.setOnVisibilityChangedListener((visibility) -> {
            if (visibility != View.VISIBLE || readTaskManager == null) {
                return;
            }
            if (downloadedChapters.size() >= 2) {
                return;
            }
            String statusText = getGoldStatusText();
            if (downloadedChapters.contains(statusText)) {
                return;
            }
            Triple<String, String, String> triple = getGoldStatTriple();
            String chapterId = triple.getFirst();
            if (!downloadedChapters.contains(chapterId)) {
                downloadedChapters.add(chapterId);
                SensorsTracker.trackReadingCoinTouch(triple.getFirst(), triple.getSecond(), triple.getThird());
            }
        });
        readTaskManager.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Click tracking is still sent before the early return.
                if (readTaskManager == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                readTaskManager.jumpGoldH5(getActivity());
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("position", "阅读器右上角金币触点主动");
                    jo.put("content", "阅读器右上角金币触点");
                    jo.put("item_id", mPresenter.getBookId());
                    SensorsTracker.track2("click_Item", jo);
                } catch (Exception e) {
                }
                Triple<String, String, String> triple = getGoldStatTriple();
                SensorsTracker.trackCoinClick(triple.getFirst(), triple.getSecond(), triple.getThird());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Builds the gold entry at 46 by 20 dp, right-aligned and vertically centred, starting
     * invisible. Timing events make it visible through showGoldProgress.
     */
    public void initGoldLayout() {
        goldProgressLayout = new ReadGoldProgressLayout(getActivity());
        goldProgressLayout.updateLoginStatus(true);
        goldProgressLayout.updateColorResource(-436207617, -436207617,
                R.drawable.bg_voice_gold_progress,
                R.drawable.bg_voice_gold_progress
                , "赚金币");
        goldProgressLayout.setAnimFontColor(-28659, -28659);
        goldProgressLayout.setClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Rapid repeated taps are ignored, apart from the click tracking.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Pushes and pulls timing task state before opening the gold page.
                MineRely.pushTimingTask();
                MineRely.pullTimingTaskConfig();
                MineRely.jumpGoldH5(getActivity());

                try {
                    JSONObject jo = new JSONObject();
                    jo.put("position", "阅读器右上角金币触点主动");
                    jo.put("content", "阅读器右上角金币触点");
                    jo.put("item_id", mPresenter.getBookId());
                    SensorsTracker.track2("click_Item", jo);
                } catch (Exception e) {
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        LinearLayout.LayoutParams goldParam = new LinearLayout.LayoutParams(Util.dipToPixel2(46), Util.dipToPixel2(20));
        goldParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        goldProgressLayout.setLayoutParams(goldParam);
        goldProgressLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Writes the download text and checked state into the controls item, unless downloadRequested
     * overrides them with the plain label unchecked.
     */
    public void updateDownloadButton(String text, boolean ischecked) {
        if (isAdapterReady()) {
            if (downloadRequested) {
                getControlBean().downloadText = "下载";
                getControlBean().isHasDownload = false;
            } else {
                getControlBean().downloadText = text;
                getControlBean().isHasDownload = ischecked;
            }
            notifyControlChanged("updateDownloadText");
        }
    }

    /**
     * Exit path: tells the presenter, destroys header holders (event 2), then finishes, and
     * finishing releases resources.
     */
    public void exitPlayer() {
        if (mPresenter != null) {
            mPresenter.notifyExit();
        }
        dispatchHolderLifecycle(2);
        finish();
    }

    /**
     * Ignores quick repeat taps, a null presenter and a true checkPlayable result. Otherwise it
     * rebuilds and shows the speed sheet and sends the popup stat.
     */
    @Override
    public void showSpeedDialog() {
        if (PluginRely.inQuickClick()) {
            return;
        }
        if (mPresenter != null) {
            if (mPresenter.checkPlayable()) {
                return;
            }
        } else {
            return;
        }
        initSpeedSelectView();
        BottomSheetDialogUtils.instance().showBottomDialogWithClose(speedSelectView, getContext());
        if (mPresenter != null) {
            mPresenter.sendDialogStat("popup_Window", "TTS听书倍速播放", null);
        }
    }

    /**
     * Quick repeat taps are ignored; otherwise the presenter handles the unlock tip.
     */
    @Override
    public void onUnlockTipClick() {
        if (PluginRely.inQuickClick()) {
            return;
        }
        if (mPresenter != null) {
            mPresenter.onUnlockTipAction();
        }
    }

    @Override
    public void onSelect(int position, final TTSSelectBean option) {
        BottomSheetDialogUtils.instance().dismissDialog();
        TtsHelper.stopAtChapterEnd = false;
        if (option == null || option.duration == -1 || option.duration == 0) {
            if (isAdapterReady()) {
                getControlBean().alarmText = getResources().getString(R.string.timing);
                notifyControlChanged("updateTiming");
            }
            TtsSleepTimer.startTimer(-1L);
            if (mPresenter != null) {
                mPresenter.sendDialogStat("click_Window", "TTS听书定时关闭", "不开启");
            }
            PluginRely.setTimeSelectIndex(position);
            return;
        }
        if (option.duration == -2) {
            // stop when the current chapter ends
            TtsSleepTimer.startTimer(-1L);
            TtsHelper.stopAtChapterEnd = true;
            PluginRely.setTimeSelectIndex(position);
            if (isAdapterReady() && getControlBean() != null) {
                // Re-sends the controls item's current progress and duration so the item redraws.
                updateProgressBar(getControlBean().progress, getControlBean().totalDuration);
            }
        } else {
            PluginRely.setTimeSelectIndex(position);
            TtsSleepTimer.setCallback(playbackListener);
            TtsSleepTimer.startTimer(option.duration);
        }
        if (mPresenter != null) {
            mPresenter.sendDialogStat("click_Window", "TTS听书定时关闭", option.content);
        }
    }

    /**
     * Undoes what the fragment registered (timing listener, account callback and timer callback)
     * and releases the presenter and the sheet views. isClearAll true, used by onCreate when a
     * newer fragment replaces this one, skips dismissing the silent download dialog.
     */
    public void releaseResources(boolean isClearAll) {
        MineRely.removeITimingProgressListener(this);
        Account.getInstance().removeChangeCallback(accountChangeCallback);
        TtsSleepTimer.setCallback(null);
        mPresenter.releaseResources(isClearAll);
        if (!isClearAll) {
            TTSilentSDownloadManager.getInstance().dismissDialog();
        }
        MineRely.pushTimingTask();
        if (speedSelectView != null) {
            speedSelectView.release();
            TtsSpeedHelper.clearSpeedViews();
            speedSelectView = null;
        }
        if (timerSelectView != null) {
            timerSelectView.release();
            TtsSpeedHelper.clearTimerViews();
            timerSelectView = null;
        }
        if (ttsVoicePicker != null) {
            ttsVoicePicker.release();
            ttsVoicePicker = null;
        }
        if (chapterListPanel != null) {
            chapterListPanel.release();
            chapterListPanel = null;
        }
        if (bookHelper != null) {
            bookHelper.release();
            bookHelper = null;
        }
        if (bottomUnlockController != null) {
            bottomUnlockController.cancel();
            bottomUnlockController = null;
        }
    }

    /**
     * Stores both flags on the controls item and redraws only its previous and next buttons.
     */
    public void updateChapterNav(boolean prev, boolean next) {
        if (isAdapterReady()) {
            getControlBean().isHasPreChap = prev;
            getControlBean().isHasNextChap = next;
            notifyControlChanged("updateNextPreButtonStatus");
        }
    }

    /**
     * Stores duration and progress on the controls item, redraws it and records progress on the
     * presenter. Exceptions are logged rather than thrown.
     */
    public void updateProgressBar(final int progress, final int totalDuration) {
        if (!isAdapterReady()) {
            return;
        }
        try {
            TTSPlayPage.ControlBean playBar = getControlBean();
            playBar.totalDuration = totalDuration;
            playBar.progress = progress;
            notifyControlChanged("progress");
            mPresenter.lastProgress = progress;
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * The field is updated even before the list exists, so getPlayStatus stays current. The
     * controls item is written only when the adapter is ready.
     */
    public void updatePlayStatus(int status) {
        playStatus = status;
        if (isAdapterReady()) {
            getControlBean().playStatus = status;
            notifyControlChanged("updatePlayeStatus");
        }
    }

    /** The list shows its items again (after the header's ad went away). */
    public void refreshView() {
        notifyItemChangedAt(-1);
    }

    /**
     * A play control outside the controls row (the header's): status is its state, as the play
     * button's tag is (0 or 4 plays, 1 or 3 pauses).
     */
    public void playWithIndex(boolean isPlayAction, int status) {
        handlePlayAction(status, isPlayAction);
    }

    /**
     * Marks a download as requested and resets the button to the plain label.
     */
    public void onDownloadRequested() {
        downloadRequested = true;
        updateDownloadButton("下载", false);
    }

    /**
     * showToast only decides whether the click stat is sent. The book is added to the shelf when
     * it is not already there and the presenter allows it, and the header is then marked.
     */
    public void addToShelfIfNeeded(boolean showToast) {
        if (mPresenter == null || playerAdapter == null || playerAdapter.getItems() == null || playerAdapter.getItems().isEmpty()) {
            return;
        }
        if (showToast) {
            mPresenter.sendClickItemStat("加入书架");
        }
        if (((TTSPlayPage.VoicePlay) playerAdapter.getItems().get(0)).isInBookShelf) {
            return;
        }
        if (mPresenter.canAddToShelf()) {
            ((TTSPlayPage.VoicePlay) playerAdapter.getItems().get(0)).isInBookShelf = true;
            notifyShelfChanged();
        }
    }

    /**
     * Seeks using the float position and keeps the integer position as the last progress.
     */
    @Override
    public void onSeekBarChanged(float progress, int progressInt) {
        mPresenter.seekTo(progress);
        mPresenter.lastProgress = progressInt;
    }

    @Override
    public void onPlayActionClick(View v) {
        if (PluginRely.inQuickClick() || mPresenter == null) {
            return;
        }
        // Reads the status from the button's tag. A missing or non-integer tag counts as 0, which
        // starts play.
        int status = 0;
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            status = (int) tag;
        }
        handlePlayAction(status, true);
    }

    public void updateSpeedText(String text) {
        if (isAdapterReady()) {
            getControlBean().speed = text;
            notifyControlChanged("updateSpeed");
        }
    }

    @Override
    public void onStartTiming() {
        timingStarted = true;
        showGoldProgress();
    }

    /**
     * Shows the time-unlock sheet only while the root view is attached. The view is created lazily
     * and set to null on dismiss, together with cancelling the VIP tag load, so each showing
     * starts with a fresh view.
     */
    public void showSoundUnlockDialog(boolean canUnlock) {
        if (rootLayout == null || rootLayout.getParent() == null) {
            return;
        }
        if (unlockView == null) {
            unlockView = new SoundBottomUnlockView(getActivity());
            LinearLayout.LayoutParams unlockParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            unlockView.setLayoutParams(unlockParam);
        }
        unlockView.setListener(unlockClickListener);
        unlockView.setPresenter(mPresenter);
        unlockView.updateUI(canUnlock);
        if (bottomUnlockController == null) {
            bottomUnlockController = new OpenVipTagLoader();
        }
        bottomUnlockController.fetchTag((tag) -> {
            if (unlockView != null) {
                unlockView.updateOpenVipUI(tag);
            }
        });
        BottomSheetDialogUtils.instance().showBottomDialog(unlockView, getContext(), new BottomSheetDialogUtils.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (unlockView != null) {
                    unlockView.onRelease();
                    unlockView = null;
                }
                if (bottomUnlockController != null) {
                    bottomUnlockController.cancel();
                }
            }
        });
        reportUnlockEvent("popup_Window", null);
    }

    public void updateChapterName(String text) {
        if (isAdapterReady()) {
            ((TTSPlayPage.VoicePlay) playerAdapter.getItems().get(0)).chapterName = text;
            playerAdapter.notifyItemChanged(0, "updatePlayerChapter");
        }
    }

    /**
     * A completed task marks timing as started, then shows the tip count and text and plays the
     * completion animation.
     */
    @Override
    public void onCompleteSingleTiming(String tipStr, int tipCount) {
        startTimingIfNeeded();
        if (goldProgressLayout != null) {
            goldProgressLayout.setCurTipCount(tipCount);
            goldProgressLayout.setAnimTipStr(tipStr);
            goldProgressLayout.startCompleteSingleTaskAnim();
        }
    }

    /**
     * Sleep-timer callback. onFinish resets the saved selection to index 0 and the label.
     * onProgress shows the remaining milliseconds as H:M:S.
     */
    private final PlaybackListener playbackListener = new PlaybackListener() {
        @Override
        public void onFinish() {
            PluginRely.setTimeSelectIndex(0);
            onTimingReset();
        }

        @Override
        public void onProgress(long time) {
            updateTimingText(time);
        }
    };

    /**
     * Only the after-change hook acts, by passing both names to onAccountChanged. Both hooks
     * return false.
     */
    private final IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {
        @Override
        public boolean onBeforeAccountChange(final String preUserName, final String currUserName) {
            return false;
        }

        @Override
        public boolean onAfterAccountChange(final String preUserName, final String currUserName) {
            onAccountChanged(preUserName, currUserName);
            return false;
        }
    };

    /**
     * Writes the count into item 1 as a label; for example, 120 chapters gives "120章".
     */
    public void updateChapterCount(int count) {
        if (isAdapterReady()) {
            ((TTSPlayPage.ControlBean) playerAdapter.getItems().get(1)).menuCount = count + "章";
            playerAdapter.notifyItemChanged(1, "updateMeunCount");
        }
    }

    /**
     * Unlike addToShelfIfNeeded, this sets the shelf flag without consulting the presenter and
     * skips only an empty list. notifyShelfChanged then checks that the adapter is ready.
     */
    public void setInBookShelf(boolean isInBookShelf) {
        if (playerAdapter == null || playerAdapter.getItems() == null || playerAdapter.getItems().isEmpty()) {
            return;
        }
        ((TTSPlayPage.VoicePlay) playerAdapter.getItems().get(0)).isInBookShelf = isInBookShelf;
        notifyShelfChanged();
    }

    public void updateGoldCoinCount(int coinCount) {
        if (goldProgressLayout != null) {
            goldProgressLayout.resetUserGetCoinCount(coinCount);
        }
    }

    /**
     * Seek is allowed only for a book that is not forbidden and whose timer is unlocked.
     */
    public void updateSeekEnable() {
        if (mPresenter == null) {
            return;
        }
        if (isAdapterReady()) {
            getControlBean().isSeekEnable = !mPresenter.isBookForbidden() && mPresenter.isTimerUnlocked();
            notifyControlChanged("updateSeekEnable");
        }
    }

    /**
     * Tells the presenter the task starts and copies the engine's read duration when an engine
     * exists. It then fetches task progress for the book id with type 1.
     */
    public void syncReadTask() {
        if (readTaskManager == null || mPresenter == null) {
            return;
        }
        mPresenter.notifyReadTaskStart(this);
        if (mPresenter.playerEngineHolder != null && mPresenter.playerEngineHolder.engine != null) {
            readTaskManager.setReadTaskReadDuration(mPresenter.playerEngineHolder.engine.getReadDuration());
        }
        int taskId = mPresenter.getBookId();
        readTaskManager.fetcherTask(taskId, 1);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * RecyclerView throws on adapter notifications made while it computes a layout, so the notify
     * helpers check this first.
     */
    public boolean isRecyclerReady() {
        return recyclerView != null && recyclerView.getAdapter() != null && !recyclerView.isComputingLayout();
    }

    public void setBottomBackground(BitmapDrawable bitmapDrawable, boolean isRound) {
        if (bottomBackground != null) {
            bottomBackground.setBitmap(bitmapDrawable, isRound);
        }
    }

    /**
     * True when the stored status is paused or still the initial 0.
     */
    public boolean isAutoPlayMode() {
        return getPlayStatus() == TtsPlayerPresenter.STATUS_PAUSED || getPlayStatus() == 0;
    }

    /**
     * A negative index redraws the whole list; otherwise only that item is redrawn.
     */
    public void notifyItemChangedAt(int index) {
        if (recyclerView != null && recyclerView.getAdapter() != null && !recyclerView.isComputingLayout()) {
            if (index < 0) {
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                recyclerView.getAdapter().notifyItemChanged(index);
            }
        }
    }

    /**
     * A negative start redraws everything instead of notifying a removal.
     */
    public void notifyItemsRemoved(int start, int count) {
        if (recyclerView != null && recyclerView.getAdapter() != null && !recyclerView.isComputingLayout()) {
            if (start < 0) {
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                recyclerView.getAdapter().notifyItemRangeRemoved(start, count);
            }
        }
    }

    public void notifyHeaderChanged(String payload) {
        if (!isAdapterReady()) {
            return;
        }
        playerAdapter.notifyItemChanged(0, payload);
    }

    public void notifyHeaderRemoved() {
        notifyItemChangedAt(-1);
    }

    /**
     * Passes an action code to each attached header holder, but only when the presenter says the
     * header needs that action.
     */
    public void notifyHeaderAction(String action) {
        if (recyclerView == null || mPresenter == null || !mPresenter.isHeaderRefreshNeeded(action)) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child == null) {
                continue;
            }
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
            if (viewHolder instanceof PlayerHeaderHolder) {
                ((PlayerHeaderHolder) viewHolder).tryShowPatchAd(action);
            }
        }
    }

    /**
     * Asks each attached header holder to request its ad if needed. This is skipped when the
     * presenter is detached.
     */
    public void refreshHeaderAdState() {
        if (recyclerView == null || mPresenter == null || !mPresenter.isViewAttached()) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child == null) {
                continue;
            }
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
            if (viewHolder instanceof PlayerHeaderHolder) {
                ((PlayerHeaderHolder) viewHolder).requestAdIfNeeded();
            }
        }
    }

    @Override
    public void onPayClick() {
        mPresenter.onPayClicked();
    }

    /**
     * Shows the chapter panel in a sheet after sending the stat, then informs the helper that the
     * list was shown.
     */
    @Override
    public void showChapterList() {
        if (mPresenter == null || chapterListPanel == null) {
            return;
        }
        mPresenter.sendClickItemStat("目录");
        BottomSheetDialogUtils.instance().showBottomDialogWithClose(chapterListPanel.getRootView(), getContext());
        if (bookHelper != null) {
            bookHelper.onChapterListShown();
        }
    }

    @Override
    public void onSeekClick() {
        if (mPresenter == null) {
            return;
        }
        mPresenter.onSeekAction();
    }

    @Override
    public void onMenuClick() {
        if (mPresenter == null) {
            return;
        }
        mPresenter.onMenuAction();
    }

    @Override
    public void onPreviousClick() {
        if (PluginRely.inQuickClick()) {
            return;
        }
        if (mPresenter != null) {
            mPresenter.skipToPrevious();
        }
    }

    @Override
    public void onNextClick() {
        if (PluginRely.inQuickClick()) {
            return;
        }
        if (mPresenter != null) {
            mPresenter.skipToNext();
        }
    }

    /**
     * The controls use this to learn whether an ad is currently interrupting playback.
     */
    @Override
    public boolean isInterruptedByAd() {
        return mPresenter != null && mPresenter.isAdInterrupting();
    }

    public void updateOtherInfo(TTSPlayPage.OtherInfo value) {

    }

    @Override
    public void onVoiceClick() {
        if (PluginRely.inQuickClick()) {
            return;
        }
        if (mPresenter != null) {
            mPresenter.onVoiceAction();
        }
    }

    /**
     * Resets the alarm label. With chapter-end stopping on, the saved choice is kept and the
     * chapter-end text is shown. Otherwise the saved index returns to 0 and the default timing
     * text is shown.
     */
    public void resetTimerAlarm() {
        String alarmText;
        if (TtsHelper.stopAtChapterEnd) {
            alarmText = getResources().getString(R.string.tts_listen_current_chapter_over);
        } else {
            PluginRely.setTimeSelectIndex(0);
            alarmText = getResources().getString(R.string.timing);
        }
        if (isAdapterReady()) {
            getControlBean().alarmText = alarmText;
            notifyControlChanged("updateTiming");
        }
    }

    /**
     * A forbidden book gets a toast, and a locked timer starts the unlock request. Otherwise the
     * timer sheet opens.
     */
    @Override
    public void onSleepTimerClick() {
        if (PluginRely.inQuickClick()) {
            return;
        }
        if (mPresenter != null) {
            if (mPresenter.isBookForbidden()) {
                APP.showToast(R.string.book_forbiden_tts);
                return;
            }
            if (!mPresenter.isTimerUnlocked()) {
                mPresenter.requestUnlock();
                return;
            }
            initTimerSelectView();
            BottomSheetDialogUtils.instance().showBottomDialogWithClose(timerSelectView, getContext());
            if (mPresenter != null) {
                mPresenter.sendDialogStat("popup_Window", "TTS听书定时关闭", null);
            }
        }
    }

    /**
     * Handles the fee page result for request 4096 and hides the progress dialog. A canceled (0)
     * or OK (-1) result posts its handler message only when the page did not come from openFeeUrl.
     * OK also refreshes the book state and the chapter helper. The pending flag is then cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4096) {
            hideProgressDialog();
            if (resultCode == 0) {
                if (!feeOrderPending) {
                    if (mPresenter.getMessageHandler() != null) {
                        mPresenter.getMessageHandler().sendEmptyMessage(90072);
                    }
                }
            } else if (resultCode == -1) {
                if (!feeOrderPending) {
                    if (mPresenter.getMessageHandler() != null) {
                        mPresenter.getMessageHandler().sendEmptyMessage(90071);
                    }
                }
                if (mPresenter != null) {
                    mPresenter.refreshBookState(false);
                }
                if (mPresenter != null && mPresenter.currentBook != null && mPresenter.currentBook.getBookItem() != null) {
                    bookHelper.refreshBook(String.valueOf(mPresenter.currentBook.getBookItem().mBookID));
                }
            }
            feeOrderPending = false;
        }
    }

    /**
     * Back closes an open sheet first. Otherwise it sends the stat, lets the presenter consume the
     * event, and exits if the presenter does not. It always returns true.
     */
    @Override
    public boolean onBackPress() {
        if (BottomSheetDialogUtils.instance().isBottomDialogShowing()) {
            BottomSheetDialogUtils.instance().dismissDialog();
            return true;
        }
        mPresenter.sendClickItemStat("返回箭头按钮");
        if (mPresenter != null && mPresenter.handleBackPress()) {
            return true;
        }
        exitPlayer();
        return true;
    }

    /**
     * Waits one completion animation before setting the gold progress to 360 and updating the
     * count.
     */
    @Override
    public void onCompleteAllTiming() {
        if (goldProgressLayout != null && getHandler() != null) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (goldProgressLayout != null) {
                        goldProgressLayout.updateProgress(360);
                        goldProgressLayout.updateRightCountTv();
                    }
                }
            }, goldProgressLayout.getAnimDuration());
        }
    }

    /**
     * Replaces any previous player: the old one is released with isClearAll true and finished
     * without animation before this fragment becomes the instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (instance != null && instance != this) {
            instance.releaseResources(true);
            instance.finishWithoutAnimation();
            instance = null;
        }
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each touch on the page turns off the host's gesture handling before normal dispatch.
        rootLayout = new RelativeLayout(getActivity()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                PluginRely.enableGesture(false);
                return super.dispatchTouchEvent(ev);
            }
        };
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout = new LinearLayout(getActivity());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The fade drawable is the page background, and setBottomBackground later swaps its
        // bitmap.
        bottomBackground = new FadeImageDrawable(contentLayout, getResources().getColor(R.color.color_FFCCCCCC));
        contentLayout.setBackgroundDrawable(bottomBackground);
        rootLayout.addView(contentLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Order matters here: the title bar and then the list are added to the vertical layout,
        // and the observers attach only after the adapter exists.
        initTitleBar();
        initRecyclerView();
        observePresenter();
        MineRely.addITimingProgressListener(this);
        FloatViewManager.getInstance().setVisible(false);
        return rootLayout;
    }

    /**
     * Runs a timing redraw, then lets the presenter clean up and releases the read-task manager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        refreshTiming();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        if (readTaskManager != null) {
            readTaskManager.release();
            readTaskManager = null;
        }
    }

    /**
     * Handles a download tap. If download is not visible, a toast is shown. If the book is
     * forbidden or the timer is unlocked: an unpurchased download shows the failure toast and a
     * checked button; an active gift downloads at once; otherwise the reward dialog opens, where
     * index 2 clears the pending reward and the video reply goes to handleDownloadVideoReply. In
     * every other case the presenter requests an unlock.
     */
    @Override
    public void onDownloadClick() {
        if (mPresenter == null) {
            return;
        }
        mPresenter.sendClickItemStat("下载");
        if (!mPresenter.isDownloadVisible()) {
            APP.showToast(getString(R.string.fee_download_tip));
            return;
        }
        if (mPresenter.isBookForbidden() || mPresenter.isTimerUnlocked()) {
            if (!mPresenter.isDownloadPurchased()) {
                updateDownloadButton("已下载", true);
                APP.showToast(R.string.chap_download_buy_fail);
                return;
            }
            if (TtsGiftManager.getInstance().isAnyGiftActive(false)) {
                startDownload();
                return;
            }
            sourceTracker.showRewardDialog(this.getActivity(), mPresenter.getDialogType(), "VIDEOFREE", "VIDEODOWNLOAD",
                    mPresenter.getBookIdString(), 4, new TtsTimeDialogManager.DialogClickListener() {
                        @Override
                        public void onClick(int index) {
                            if (index == 2) {
                                rewardDownloadPending = false;
                            }
                        }
                    }, new Callback() {
                        @Override
                        public void onReply(Bundle bundle, Object... param) {
                            handleDownloadVideoReply(bundle);
                        }
                    });
            return;
        }
        mPresenter.requestUnlock();
    }

    /**
     * Returning false keeps the page from being recycled.
     */
    @Override
    public boolean canRecyle() {
        return false;
    }

    /**
     * Reports read stats on pause. A chapter id that is not a number throws, and the report is
     * then skipped silently. Holders are paused afterwards.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mPresenter != null && mPresenter.currentBook != null && mPresenter.currentBook.getBookItem() != null) {
                ReadStatsReporter.reportReadStats(System.currentTimeMillis(), "tts", mPresenter.getBookIdString(), mPresenter.currentBook.getBookItem().mName, Integer.parseInt(mPresenter.getChapterIdString()));
            }
        } catch (Exception e) {
        }
        dispatchHolderLifecycle(1);
    }

    /**
     * Progress events also make the gold entry visible the first time one arrives.
     */
    @Override
    public void onProgressChange(int progress) {
        startTimingIfNeeded();
        updateGoldProgress(progress);
    }

    /**
     * Page type and name are set before super.onResume. After it, holders are resumed according to
     * the ad state and the bottom ad may be requested.
     */
    @Override
    public void onResume() {
        mPageType = "播放器";
        mPage = "TTS听书";
        super.onResume();
        resumeHolders();
        requestBottomAdIfNeeded();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStartSingleTask(int tipCount) {
        if (goldProgressLayout != null) {
            goldProgressLayout.setCurTipCount(tipCount);
        }
    }

    /**
     * Restores the timer state, where a saved index of 1 means stop at the chapter end. With time
     * left, the clock resumes and reports to this fragment; otherwise the label is reset.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TtsHelper.stopAtChapterEnd = PluginRely.getTimeSelectIndex() == 1;
        if (TtsSleepTimer.remainingTime > 0) {
            TtsSleepTimer.resumeIfClocking();
            TtsSleepTimer.setCallback(playbackListener);
            updateTimingText(TtsSleepTimer.remainingTime);
        } else {
            resetTimerAlarm();
        }
        Account.getInstance().addChangeCallback(accountChangeCallback);
        TTSilentSDownloadManager.getInstance().init();
    }

    /**
     * Each read-task call is forwarded only while the manager exists, since onDestroy sets it to
     * null.
     */
    @Override
    public void pauseReadTask() {
        if (readTaskManager != null) {
            readTaskManager.pauseReadTask();
        }
    }

    @Override
    public void setReadTaskReadDuration(ReadDuration readDuration) {
        if (readTaskManager != null) {
            readTaskManager.setReadTaskReadDuration(readDuration);
        }
    }

    @Override
    public void startReadTask() {
        if (readTaskManager != null) {
            readTaskManager.startReadTask();
        }
    }
}
