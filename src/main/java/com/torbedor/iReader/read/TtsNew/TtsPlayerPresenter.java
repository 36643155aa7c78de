package com.torbedor.iReader.read.TtsNew;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.TtsNew.utils.DelayedValue;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.vellelor.cata.zyts.privilege.TtsGiftManager;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The logic of the listening player page (TTSPlayerFragment): the listening session of TtsHelper
 * (its book, chapter, play state), the speed, the chapters and the player's ad slots. There is no
 * speech engine: playing and pausing change the session's state; the chapter moves on through
 * skipToNext / skipToPrevious. The ad SDKs load nothing, so the ad slots stay empty.
 * The page listens to the DelayedValues below; each update reaches it on the application handler.
 */
public class TtsPlayerPresenter extends FragmentPresenter<TTSPlayerFragment> {

    /** Play status values of the page: 3 playing, 4 paused. */
    public static final int STATUS_PLAYING = 3;
    public static final int STATUS_PAUSED = 4;

    private static final String AD_POSITION_PATCH = "PLAYERPATCH";
    /** The fetch interval of the header ad when the strategy names none. */
    private static final int DEFAULT_AD_INTERVAL_SECONDS = 30;

    public final DelayedValue<TTSPlayPage.VoicePlay> playLiveData = new DelayedValue<>();
    public final DelayedValue<Integer> speedLiveData = new DelayedValue<>();
    public final DelayedValue<Integer> speedTextLiveData = new DelayedValue<>();
    public final DelayedValue<TTSPlayPage.RecommendBean> recommendLiveData = new DelayedValue<>();
    public final DelayedValue<TTSPlayPage.FeedAdBean> feedAdLiveData = new DelayedValue<>();
    public final DelayedValue<Integer> chapterIndexLiveData = new DelayedValue<>();
    public final DelayedValue<String> chapterNameLiveData = new DelayedValue<>();
    public final DelayedValue<TTSPlayPage.OtherInfo> otherInfoLiveData = new DelayedValue<>();
    public final DelayedValue<Integer> playStatusLiveData = new DelayedValue<>();
    public final DelayedValue<ArrayList<ChapterItem>> chapterList = new DelayedValue<>();

    /** The book being listened to, opened from the session's file; null when it can't be opened. */
    public ReadBook currentBook;
    /** The reading engine of currentBook. */
    public core engineCore;
    /** The progress in the chapter that the page last showed or set. */
    public int lastProgress;
    public final EngineHolder playerEngineHolder = new EngineHolder();

    private TtsVoiceInfo voiceInfo;
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMessageInner(msg);
        }
    };

    private boolean adEnabled = true;
    private boolean adPaused;
    private boolean adClosed;
    private boolean adLoading;
    private boolean adPauseListen;
    private boolean playerVisible;
    private boolean visibilityChanged;
    private boolean coldStart = true;
    private boolean exited;
    private VideoAdListener videoAdListener;
    private PlayerTipCallback adCallback;

    public TtsPlayerPresenter(TTSPlayerFragment fragment) {
        super(fragment);
    }

    /** The engine that reads the session aloud, as far as the page reaches it. */
    public static class EngineHolder {
        public final PlayerEngine engine = new PlayerEngine();
    }

    public static class PlayerEngine {
        private boolean userTriggered;
        private ReadDuration readDuration;

        /** The next start was asked for by the user (a tap), not by the page itself. */
        public void setUserTriggered(boolean userTriggered) {
            this.userTriggered = userTriggered;
        }

        public boolean isUserTriggered() {
            return userTriggered;
        }

        /** The listening time of this session, as the reading tasks count it. */
        public synchronized ReadDuration getReadDuration() {
            if (readDuration == null) {
                readDuration = ReadDuration.create();
            }
            return readDuration;
        }
    }

    /** Hears the header's video ad start and end. */
    public interface VideoAdListener {
        void onVideoStart();

        void onVideoCompleted();
    }

    /** Hears the header's patch ad: ready to show, or skipped. */
    public interface PlayerTipCallback {
        void onAdReady();

        void onAdSkipped();
    }

    // ---- the session -------------------------------------------------------------------------

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadSession();
    }

    /** Reads the listening session (or the one kept from the last listening) into the page. */
    void loadSession() {
        TTSSaveBean bean = getSaveBean();
        if (bean == null) {
            return;
        }
        if (currentBook == null && !TextUtils.isEmpty(bean.getFilePath())) {
            try {
                // The book is opened through a reading core of its own, as the reader opens it.
                LayoutCore layoutCore = new LayoutCore();
                if (layoutCore.openBook(bean.getFilePath(), null) == core.OPEN_OK) {
                    currentBook = ReadBook.createBook(bean.getFilePath());
                    currentBook.setCore(layoutCore);
                    layoutCore.openPosition(bean.getCurPositon(), false);
                }
                engineCore = currentBook == null ? null : currentBook.getCore();
            } catch (Exception e) {
                currentBook = null;
                engineCore = null;
            }
        }
        TTSPlayPage.VoicePlay play = new TTSPlayPage.VoicePlay();
        play.bookId = String.valueOf(bean.getBookID());
        play.bookName = getBookName();
        play.chapterName = bean.getCurChapterName();
        play.voiceName = getVoiceName();
        play.bookCoverUrl = bean.getBookCoverPath();
        play.isForbidTTS = bean.isForbid();
        // On the shelf: the book has its shelf row (made on its first open, as the reader makes it).
        play.isInBookShelf = DBAdapter.getInstance().queryBook(bean.getFilePath()) != null;
        playLiveData.setValuePosted(play);
        if (currentBook != null) {
            chapterList.setValuePosted(currentBook.loadChapters(false));
        }
        chapterIndexLiveData.setValuePosted(bean.getCurChapterIndex());
        chapterNameLiveData.setValuePosted(bean.getCurChapterName());
        int speed = ConfigMgr.getInstance().getReadConfig().mTTSSpeed;
        speedLiveData.setValuePosted(speed);
        speedTextLiveData.setValuePosted(speed);
        TTSPlayPage.OtherInfo otherInfo = new TTSPlayPage.OtherInfo();
        otherInfo.listenBookId = bean.getBookID();
        otherInfoLiveData.setValuePosted(otherInfo);
        playStatusLiveData.setValuePosted(TtsHelper.isSpeaking() ? STATUS_PLAYING : STATUS_PAUSED);
    }

    private TTSSaveBean getSaveBean() {
        TTSSaveBean bean = TtsHelper.getCurrentSaveBean();
        return bean != null ? bean : TtsUtils.getValidTtsBean();
    }

    public boolean isPlaying() {
        return TtsHelper.isSpeaking();
    }

    public boolean isSpeaking() {
        return TtsHelper.isSpeaking();
    }

    /** Starts (or resumes) the session where it stood; then runs onStarted. */
    public void playWithCallback(Runnable onStarted) {
        if (checkPlayable()) {
            return;
        }
        if (TtsHelper.isRunning()) {
            TtsHelper.restart();
        } else {
            TTSSaveBean bean = getSaveBean();
            if (bean == null) {
                return;
            }
            TtsHelper.startTts(bean, true, true, null);
        }
        playStatusLiveData.setValuePosted(STATUS_PLAYING);
        if (onStarted != null) {
            onStarted.run();
        }
    }

    /** The user paused listening (or an ad asked to): the session keeps its place. */
    public void pauseListenByUser() {
        TtsHelper.pause();
        playStatusLiveData.setValuePosted(STATUS_PAUSED);
    }

    /** Whether listening can't start now: true (with a toast) for a book that may not be read aloud. */
    public boolean checkPlayable() {
        if (isBookForbidden()) {
            PluginRely.zyShowToast("本书暂不支持听书");
            return true;
        }
        return false;
    }

    public void changeSpeed(int speed) {
        ConfigMgr.getInstance().getReadConfig().changeTTSSpeedTo(speed);
        speedLiveData.setValuePosted(speed);
        speedTextLiveData.setValuePosted(speed);
    }

    /** Moves the session to the previous chapter; false at the first one. */
    public boolean skipToPrevious() {
        return moveToChapter(getChapterIndex() - 1);
    }

    /** Moves the session to the next chapter; false at the last one. */
    public boolean skipToNext() {
        return moveToChapter(getChapterIndex() + 1);
    }

    /** Listening goes on at chapter index (picked in the catalog); false when there is none. */
    public boolean skipToChapter(int index) {
        return moveToChapter(index);
    }

    private int getChapterIndex() {
        TTSSaveBean bean = getSaveBean();
        return bean == null ? 0 : bean.getCurChapterIndex();
    }

    private boolean moveToChapter(int index) {
        TTSSaveBean bean = getSaveBean();
        if (bean == null || index < 0) {
            return false;
        }
        ArrayList<ChapterItem> chapters = chapterList.getValue();
        int count = currentBook != null ? currentBook.getPageCount() : (chapters == null ? 0 : chapters.size());
        if (index >= count) {
            return false;
        }
        bean.setCurChapterIndex(index);
        bean.setCurPositon(core.createPosition(index, 0, false));
        String name = chapters != null && index < chapters.size() ? chapters.get(index).mName : null;
        if (name != null) {
            bean.setCurChapterName(name);
        }
        TtsUtils.saveTtsBean(bean);
        lastProgress = 0;
        chapterIndexLiveData.setValuePosted(index);
        if (name != null) {
            chapterNameLiveData.setValuePosted(name);
        }
        return true;
    }

    /** Listening goes on from progress (a fraction of the chapter). */
    public void seekTo(float progress) {
        TTSSaveBean bean = getSaveBean();
        if (bean == null) {
            return;
        }
        float fraction = Math.max(0f, Math.min(1f, progress));
        int index = bean.getCurChapterIndex();
        String text = engineCore == null ? null : engineCore.getChapterText(index);
        int offset = text == null ? 0 : (int) (text.length() * fraction);
        bean.setCurPositon(core.createPosition(index, offset, false));
        TtsUtils.saveTtsBean(bean);
    }

    /** The position in the chapter, in the units of the page's progress. */
    public long getCurrentPositionLong() {
        return lastProgress;
    }

    /** Whether listening time is left: the book is free, or the timer is unlocked. */
    public boolean hasRemainingTime(long position) {
        return isBookForbidden() || isTimerUnlocked();
    }

    public boolean isBookForbidden() {
        TTSSaveBean bean = getSaveBean();
        return bean != null && bean.isForbid();
    }

    /** Listening without limit: a membership or a valid unlock. */
    public boolean isTimerUnlocked() {
        return TtsGiftManager.getInstance().isAnyGiftActive(false);
    }

    /** Asks for an unlock: the unlock sheet of the page. */
    public void requestUnlock() {
        if (isViewAttached()) {
            getView().showSoundUnlockDialog(true);
        }
    }

    /** A reward entrance was tapped (in the header or elsewhere): the unlock sheet offers the video. */
    public void onRewardClick(boolean fromHeader) {
        if (isViewAttached()) {
            getView().showSoundUnlockDialog(true);
        }
    }

    public void onUnlockTipAction() {
        requestUnlock();
    }

    public void onSoundTimerUpdate(long time, boolean unlockedShow) {
        if (isViewAttached()) {
            getView().updateFreeTime(time, !unlockedShow, time > 0);
        }
    }

    public void onSoundTimerTick(long time, boolean unlockedShow) {
        onSoundTimerUpdate(time, unlockedShow);
    }

    /** The free listening time is used up: listening pauses and the unlock sheet shows. */
    public void onSoundTimerFinished(boolean unlockedShow) {
        pauseListenByUser();
        if (isViewAttached()) {
            getView().updatePlayStatus(STATUS_PAUSED);
            getView().updateFreeTime(0, true, true);
            if (!unlockedShow) {
                getView().showSoundUnlockDialog(true);
            }
        }
    }

    // ---- the book --------------------------------------------------------------------------

    public int getBookId() {
        TTSSaveBean bean = getSaveBean();
        return bean == null ? 0 : bean.getBookID();
    }

    public String getBookIdString() {
        return String.valueOf(getBookId());
    }

    public String getChapterIdString() {
        return String.valueOf(getChapterIndex() + 1);
    }

    public String getBookName() {
        if (currentBook != null && currentBook.getBookItem() != null && !TextUtils.isEmpty(currentBook.getBookItem().mName)) {
            return currentBook.getBookItem().mName;
        }
        TtsHelper helper = TtsHelper.getInstance();
        return helper == null ? "" : helper.bookInfo;
    }

    /** Puts the book on the shelf when it is open and not there yet; true when it was added. */
    public boolean canAddToShelf() {
        if (currentBook == null || currentBook.getBookItem() == null) {
            return false;
        }
        BookItem item = currentBook.getBookItem();
        if (item.mFile != null && DBAdapter.getInstance().queryBook(item.mFile) != null) {
            return false;
        }
        item.mID = DBAdapter.getInstance().insertBook(item);
        BookshelfManager.getInstance().markDirty();
        return item.mID > 0;
    }

    /** Whether chapters of the book can be downloaded (an online book's). */
    public boolean isDownloadVisible() {
        return currentBook != null && currentBook.getBookItem() != null
                && (currentBook.getBookItem().mType == 9 || currentBook.getBookItem().mType == 10 || currentBook.getBookItem().mType == 24);
    }

    /** The download was paid for: a free book, or a membership. */
    public boolean isDownloadPurchased() {
        TTSPlayPage.OtherInfo info = otherInfoLiveData.getValue();
        return (info != null && info.isFree) || TtsGiftManager.getInstance().isAnyGiftActive(false);
    }

    /** Downloads count chapters after the one being listened to: their missing ones are marked. */
    public void applyDownChapterNum(int count) {
        if (isViewAttached()) {
            getView().updateDownloadButton("下载中", false);
        }
        refreshDownloadState();
    }

    /** Shows on the download button whether the chapters after this one are all there. */
    public void refreshDownloadState() {
        if (!isViewAttached() || engineCore == null || currentBook == null) {
            return;
        }
        boolean missing = false;
        for (int i = getChapterIndex() + 1; i < currentBook.getPageCount(); i++) {
            if (engineCore.isMissingChap(i)) {
                missing = true;
                break;
            }
        }
        getView().updateDownloadButton(missing ? "下载" : "已下载", !missing);
    }

    /** After a purchase: the book's state is read again. */
    public void refreshBookState(boolean notify) {
        loadSession();
        if (notify && isViewAttached()) {
            getView().checkDownloadVisible();
        }
    }

    public void onPayClicked() {
        if (isViewAttached()) {
            getView().openFeeDialog(0);
        }
    }

    public void onSeekAction() {
        sendClickItemStat("进度");
    }

    public void onMenuAction() {
        if (isViewAttached()) {
            getView().showChapterList();
        }
    }

    public void onVoiceAction() {
        if (isViewAttached()) {
            getView().showVoiceSettingDialog();
        }
    }

    public void onBookDownloadClick() {
        if (isViewAttached()) {
            getView().onDownloadClick();
        }
    }

    /** The voices to choose from and the chosen ones, from the reading settings. */
    public TtsVoiceInfo getVoiceInfo() {
        if (voiceInfo == null) {
            voiceInfo = TtsVoiceInfo.fromConfig();
        }
        return voiceInfo;
    }

    public String getVoiceName() {
        return ConfigMgr.getInstance().getReadConfig().mTTSMode == 0
                ? ConfigMgr.getInstance().getReadConfig().mTTSVoiceNameL
                : ConfigMgr.getInstance().getReadConfig().mTTSVoiceNameO;
    }

    /** The kind of reward dialog for this book: 1 for a book read for free, else 0. */
    public int getDialogType() {
        TTSPlayPage.OtherInfo info = otherInfoLiveData.getValue();
        return info != null && info.isFree ? 1 : 0;
    }

    public Handler getMessageHandler() {
        return messageHandler;
    }

    /** 90071: the purchase went through; 90072: it was cancelled. */
    private void handleMessageInner(Message msg) {
        if (msg.what == 90071) {
            refreshBookState(true);
        } else if (msg.what == 90072 && isViewAttached()) {
            getView().updateDownloadButton("下载", false);
        }
    }

    /**
     * The page's reading task counts this session's listening time while it speaks; a pause ends
     * the counted stretch (kept as today's listening time, as the shelf's listening keeps it).
     */
    public void notifyReadTaskStart(TTSPlayerFragment fragment) {
        ReadDuration duration = playerEngineHolder.engine.getReadDuration();
        fragment.setReadTaskReadDuration(duration);
        if (isSpeaking()) {
            duration.setReadType(ReadDuration.TYPE_TTS).setBookId(getBookIdString()).start();
            fragment.startReadTask();
        } else {
            duration.onForegroundChanged(false);
            fragment.pauseReadTask();
        }
    }

    public boolean handleBackPress() {
        return false;
    }

    /** The page is closing: the session goes on in the background. */
    public void notifyExit() {
        exited = true;
    }

    public void releaseResources(boolean isClearAll) {
        messageHandler.removeCallbacksAndMessages(null);
        videoAdListener = null;
        adCallback = null;
        playLiveData.setListener(null);
        speedLiveData.setListener(null);
        speedTextLiveData.setListener(null);
        recommendLiveData.setListener(null);
        feedAdLiveData.setListener(null);
        chapterIndexLiveData.setListener(null);
        chapterNameLiveData.setListener(null);
        otherInfoLiveData.setListener(null);
        playStatusLiveData.setListener(null);
        chapterList.setListener(null);
    }

    // ---- statistics ------------------------------------------------------------------------

    public void sendClickItemStat(String button) {
        track("click_Item", "item", button);
    }

    public void sendPlayClickStat(String event) {
        track(event, "item", "播放");
    }

    /** A popup or click on one of the page's sheets; button may be null for the popup. */
    public void sendDialogStat(String event, String position, String button) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("block", "Window");
            jo.put("position", position);
            jo.put("content", "听书业务");
            jo.put("item_id", getBookIdString());
            if (!TextUtils.isEmpty(button)) {
                jo.put("button", button);
            }
            SensorsTracker.track2(event, jo);
        } catch (Exception e) {
        }
    }

    private void track(String event, String block, String button) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("block", block);
            jo.put("position", "TTS听书");
            jo.put("content", "听书业务");
            jo.put("item_id", getBookIdString());
            jo.put("chapters_id", getChapterIdString());
            jo.put("button", button);
            SensorsTracker.track2(event, jo);
        } catch (Exception e) {
        }
    }

    // ---- the ad slots (the ad SDKs load nothing here) ---------------------------------------

    private String getAdTactic() {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        return AdUtil.getAdTactic(adProxy, AD_POSITION_PATCH);
    }

    public boolean hasAdStrategy() {
        String tactic = getAdTactic();
        return !TextUtils.isEmpty(tactic) && !"null".equals(tactic) && !"{}".equals(tactic);
    }

    /** Seconds between two fetches of the header ad, from the strategy. */
    public int getAdIntervalSeconds() {
        try {
            int interval = new JSONObject(getAdTactic()).optInt("interval", DEFAULT_AD_INTERVAL_SECONDS);
            return interval > 0 ? interval : DEFAULT_AD_INTERVAL_SECONDS;
        } catch (Exception e) {
            return DEFAULT_AD_INTERVAL_SECONDS;
        }
    }

    public boolean isAdEnabled() {
        return adEnabled && !AdUtil.isInNoAdTime();
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    public boolean isCanShowAd() {
        return isAdEnabled() && hasAdStrategy() && !adClosed;
    }

    public boolean isAdClosed() {
        return adClosed;
    }

    public void clearAdState() {
        adClosed = false;
        adPaused = false;
        adLoading = false;
    }

    public void setAdPaused(boolean adPaused) {
        this.adPaused = adPaused;
    }

    /** An ad is playing over listening: starting to listen waits for it. */
    public boolean isAdInterrupting() {
        return adPaused && checkAdPlaying();
    }

    public void setAdPauseListen(boolean adPauseListen) {
        this.adPauseListen = adPauseListen;
    }

    public void setLoading(boolean loading) {
        adLoading = loading;
    }

    public boolean isRequestingAd() {
        return adLoading;
    }

    /** No ad is loaded: the ad SDKs answer every request with none. */
    public boolean isAdLoaded() {
        return false;
    }

    public boolean hasHeaderAd() {
        return isAdLoaded();
    }

    public boolean checkAdPlaying() {
        return isAdLoaded() && playerVisible;
    }

    public boolean checkPicAdAvailable() {
        return isAdLoaded();
    }

    public boolean hasVideoSlot() {
        return isAdLoaded();
    }

    public boolean isVideoAdEnabled() {
        return isAdEnabled() && hasAdStrategy();
    }

    public String getAdImageUrl() {
        return null;
    }

    /** The patch ad's view: none is loaded. */
    public IAdView getPatchAdView() {
        return null;
    }

    public boolean isAdViewVisible() {
        return playerVisible && isAdLoaded();
    }

    /** Asks for the header ad; the answer is that none is loaded. */
    public void refreshAdView() {
        adLoading = true;
        adLoading = false;
        if (adCallback != null) {
            adCallback.onAdSkipped();
        }
    }

    public void requestBottomAd() {
        refreshAdView();
    }

    public void hidePatchAdPanel() {
        playerVisible = false;
    }

    public void onAdBannerShown() {
        coldStart = false;
    }

    /** The page's first ad request since it opened. */
    public boolean isColdStart() {
        return coldStart;
    }

    public boolean isPlayerVisible() {
        return playerVisible;
    }

    public void setVisibleState(boolean visible) {
        visibilityChanged = playerVisible != visible;
        playerVisible = visible;
    }

    public boolean isVisibilityChanged() {
        return visibilityChanged;
    }

    /** Whether an ad scene is this page's (the player's patch). */
    public boolean isSceneMatched(String scene) {
        return AD_POSITION_PATCH.equals(scene) || ("RENDER_" + AD_POSITION_PATCH + "_AD").equals(scene);
    }

    /** Hands an ad message to the header (what 0: render the patch ad). */
    public void sendAdMessage(int what, String scene) {
        if (isViewAttached() && isSceneMatched(scene)) {
            getView().notifyHeaderChanged(scene);
        }
    }

    /** The header asks to refresh when its action is a play or pause and ads may show. */
    public boolean isHeaderRefreshNeeded(String action) {
        return ("3".equals(action) || "4".equals(action)) && isCanShowAd();
    }

    public void setVideoAdListener(VideoAdListener listener) {
        videoAdListener = listener;
    }

    public void registerAdCallback(PlayerTipCallback callback) {
        adCallback = callback;
    }

    /** A feed ad slot at position in the list: none is loaded, so it stays empty. */
    public void insertFeedAd(TTSPlayPage.FeedAdBean bean, int position) {
        if (bean != null) {
            bean.position = position;
        }
    }

    /** The header ad's picture arrived (shown only while the page is there). */
    public void showAdBitmap(Bitmap bitmap, boolean isRound) {
        if (bitmap != null && isViewAttached()) {
            getView().notifyHeaderChanged("updateAdBitmap");
        }
    }
}
