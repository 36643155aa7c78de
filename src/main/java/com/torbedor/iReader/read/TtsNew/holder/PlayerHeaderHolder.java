/*
 * Drives the header card of the text-to-speech player page. It binds the book cover, chapter,
 * timer and shelf state into a PlayerHeadWrapperLayout, blurs the cover on a worker thread for the
 * presenter, and swaps a patch ad in and out of the card. All ad timing runs through one
 * main-looper handler that carries three kinds of message: a delayed fetch, a delayed countdown
 * start and a delayed auto-close. The presenter's interval and the last-close timestamp in shared
 * preferences decide when the next fetch fires. The render payload, handled in handlePayload, runs
 * refreshAdState, which attaches the ad and starts a countdown or an auto-close. Closing runs
 * hideAdWithAnimation, which resets the card and queues the next fetch, so the cycle repeats until
 * onDestroy sets the destroyed flag that the handler, the animations and requestAd all check.
 */
package com.torbedor.iReader.read.TtsNew.holder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.vellelor.cata.zyts.retention.RewardVideoManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.VideoAdConfig;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.TtsPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.ui.view.PlayerHeadWrapperLayout;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.ConnectivityChecker;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * 播放器封面样式
 */
public class PlayerHeaderHolder extends BaseHolder<PlayerHeadWrapperLayout> implements View.OnClickListener {
    private static final String TAG = "tts_ad_贴片";
    /**
     * Cover request size in pixels, computed once at class load by dpToPx from the app context's
     * display metrics. For example, at density 3.0 the height is 182 × 3 = 546 px.
     */
    private static final int IMAGE_WIDTH = dpToPx(PluginRely.getAppContext(), 136.67f); 
    private static final int IMAGE_HEIGHT = dpToPx(PluginRely.getAppContext(), 182);
    /**
     * Timing constants. 15 s is the auto-close for an ad that shows no countdown, and 5 s is the
     * countdown length. 10 s is both the close delay after a no-slot countdown ends and the wait
     * before a slotted video ad starts its countdown.
     */
    private static final int AUTO_CLOSE_DELAY_MS = 15 * 1000;
    private static final int COUNTDOWN_MS = 5 * 1000;
    private static final int AUTO_CLOSE_SHORT_DELAY_MS = 10 * 1000;
    /**
     * Last bound page item; openBookDetail reads its book id.
     */
    private TTSPlayPage.VoicePlay voicePlay;

    private boolean hasAdBound; 
    /**
     * Snapshot of presenter.isVideoAdEnabled() taken in refreshAdState. Together with hasAdSlot it
     * selects the countdown or auto-close branch in attachAdView and in the countdown's finish.
     */
    private boolean isVideoAd;
    // 是否已经有视频广告
    private boolean hasAdSlot;
    // 视频广告播放中
    private boolean isVideoCompleted;
    // 图片广告是否可用
    private boolean isPicAdAvailable;
    // 倒计时是否进行中
    private boolean isCountdownActive;
    // 是否已经开始播放视频
    private boolean isVideoStarted;
    // 距离上次关闭广告的时间
    private long elapsedSinceCloseMs;
    /**
     * isAdPlaying is passed to contentView.attachAd. isBannerShown becomes true once attachAdView
     * has wired listeners and timers, so a repeat attach only re-shows the view. checkAndLoadAd
     * clears it before each new load.
     */
    private boolean isAdPlaying;
    private boolean isBannerShown;
    // 是否已经销毁
    private boolean isDestroyed;
    // 广告图片地址
    private String adImageUrl;
    /**
     * Comes from the presenter and is also cast to View throughout, so the object must implement
     * both or the casts throw.
     */
    private IAdView adView;
    /**
     * Cached blurred cover. loadCoverImage starts a new blur only while BitmapUtil reports this
     * bitmap as recycled, and cancelBlurTask drops it.
     */
    private Bitmap blurredBitmap;
    private static final int SHOW_LIMIT = 5;
    /**
     * Background blur of the cover. It re-encodes the bitmap, decodes it at one-sixteenth scale,
     * blurs it, composites it over grey with a dark tint, and hands the result to the presenter on
     * the main thread. The presenter and holder are held weakly so a pending task does not keep
     * them reachable.
     */
    private static class BlurImageTask extends AsyncTask<Bitmap, Object, Bitmap> {
        private final WeakReference<TtsPlayerPresenter> presenterRef;
        private final WeakReference<PlayerHeaderHolder> holderRef;
        /**
         * Delivers the result to the presenter on the UI thread while doInBackground itself still
         * runs on the worker thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        private BlurImageTask(TtsPlayerPresenter presenter, PlayerHeaderHolder holder) {
            presenterRef = new WeakReference<>(presenter);
            holderRef = new WeakReference<>(holder);
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // Only the first argument is used. A recycled input returns null and nothing is
            // posted.
            if (params != null && !BitmapUtil.isBitmapRecycled(params[0])) {
                Bitmap originalBitmap = params[0];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Round-trips through PNG bytes so the image can be decoded again with a sample
                // size; PNG is lossless and ignores the quality value 0.
                originalBitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at 1/16 of each dimension, so for example a 272 × 352 cover becomes 17 ×
                // 22, which keeps the blur cheap.
                options.inSampleSize = 16;
                byte[] bytes = baos.toByteArray();
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                Bitmap bitmap = BitmapFactory.decodeStream(bais, null, options);
                if (bitmap == null) {
                    return null;
                }
                Bitmap blurredBitmap = null;
                try {
                    // A failure inside Util.blur is printed and treated like a null result, so the
                    // task returns null without posting.
                    blurredBitmap = Util.blur(bitmap, 64, 99, true);
                } catch (Exception e) {
                  e.printStackTrace();
                }
                    if (blurredBitmap == null) {
                        return null;
                    }
                // Draws onto a fresh ARGB_8888 bitmap so the sampled and blurred intermediates can
                // be recycled below without touching what the presenter receives.
                final Bitmap finalBitmap = Bitmap.createBitmap(
                        blurredBitmap.getWidth(),
                        blurredBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888
                );
                Canvas canvas = new Canvas(finalBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Layer order: a grey base first, then the blurred image, then a translucent black
                // fill that darkens the whole picture.
                canvas.drawColor(Color.parseColor("#808080"));
                canvas.drawBitmap(blurredBitmap, 0, 0, paint);
                canvas.drawColor(Color.parseColor("#66000000"));
                // The posted runnable re-checks three things before it shows the bitmap and caches
                // it on the holder: the presenter is still attached, the API level is Lollipop or
                // later, and the bitmap is not recycled.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (presenterRef != null && presenterRef.get() != null) {
                            final TtsPlayerPresenter presenter = presenterRef.get();
                            if (presenter != null && presenter.isViewAttached() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !BitmapUtil.isBitmapRecycled(finalBitmap)) {
                                presenterRef.get().showAdBitmap(finalBitmap, true);
                                if (holderRef != null && holderRef.get() != null) {
                                    holderRef.get().blurredBitmap = finalBitmap;
                                }
                            }
                        }
                    }
                });
                // Both intermediates are released once drawn. finalBitmap is a separate bitmap and
                // stays valid for the posted runnable.
                bitmap.recycle();
                blurredBitmap.recycle();
                return finalBitmap;
            }
            return null;
        }
    }

    /**
     * Cancels any running blur, with interruption, and forgets the cached blurred cover.
     */
    private void cancelBlurTask() {
        if (blurTask != null) {
            blurTask.cancel(true);
        }
        blurredBitmap = null;
    }
    private BlurImageTask blurTask;
    /**
     * Converts dp to pixels using the display density, rounding half up by adding 0.5 before
     * truncation. For example, 136.67 dp at density 2.0 gives 273.34 + 0.5 = 273.84, which
     * truncates to 273.
     */
    public static int dpToPx(Context context,float dp) {
        return (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics())
                + 0.5f);
    }
    /**
     * Handler message codes for auto-close, delayed countdown start and delayed ad fetch;
     * removeAdMessages clears all three.
     */
    private static final int AUTO_CLOSE_DELAY = 0x11111113;
    private static final int CAROUSEL_DELAY = 0x11111111;
    private static final int FETCH_ACTION = 0x11111112;
    /**
     * Main-looper handler owned by this holder. Every ad timer goes through it, so removing its
     * messages stops all pending timers.
     */
    private final Handler messageHandler = new HolderHandler(this);
    private RewardVideoManager videoAdHelper;
    // 是否已经进行广告请求
    private boolean isRequesting;
    /**
     * 重置请求标志
     */
    private void resetRequesting() {
        // Lets initAdIfNeeded start the request flow again; in this class only onDestroy calls it.
        isRequesting = false;
    }

    /**
     * 销毁：重置请求标志并移除所有广告消息
     */
    public void onDestroy() {
        // The destroyed flag makes later handler messages, animations and requests return early.
        // The ad view is hidden only when a slotted video ad is mid-playback, and then all three
        // timer kinds are dropped.
        resetRequesting();
        setDestroyed(true);
        if (hasAdSlot && isVideoCompleted) {
            hideAdView();
        }
        removeAdMessages();
    }
    

    /**
     * 视频广告未在播放且倒计时未开始时，立即触发倒计时
     */
    private void maybeRequestVideoAd() {
        // For a slotted video ad whose video is not playing and whose countdown is idle, replaces
        // any delayed countdown start with one that runs on the next loop turn. notifyResume calls
        // this.
        if (hasAdSlot && isVideoAd && !isVideoCompleted && !isCountdownActive) {
            removeMessages(CAROUSEL_DELAY);
            sendMessageNow(CAROUSEL_DELAY);
        }
    }

    /**
     * 广告显示动画
     */
    private void showWithAnimation(String imageUrl) {
        // Skips when the presenter is gone or the holder is destroyed. Otherwise it makes the ad
        // and the cover visible, then over 200 ms scales the cover from 0 to 1 while the ad
        // container's alpha goes from 1 to 0.
        if (presenter == null || !presenter.isViewAttached() || isHolderDestroyed()) {
            return;
        }
        ((View) adView).setVisibility(View.VISIBLE);
        contentView.getCoverView().setVisibility(View.VISIBLE);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(contentView.getCoverView(), "scaleY", 0F, 1F);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(contentView.getCoverView(), "scaleX", 0F, 1F);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(contentView.getAdContainer(), "alpha", 1F, 0F);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleY, scaleX, alpha);
        scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleX.setInterpolator(new AccelerateDecelerateInterpolator());
        alpha.setInterpolator(new DecelerateInterpolator());
        set.setDuration(200);
        set.start();
    }

    /**
     * 处理payload
     */
    private void handlePayload(TTSPlayPage.VoicePlay data, Object payload) {
        // Only String payloads are acted on. Unknown strings and the two unlock-time payloads fall
        // through with no change.
        if (payload instanceof String) {
            LOG.E("时长解锁：", "bindHolder 局部刷新 " + payload);
            switch ((String) payload) {
                case "updatePlayerChapter":
                    contentView.setChapterName(data.chapterName);
                    break;
                case "payload_update_unlock_time_show":
                case "payload_update_unlock_time_on_finish":
                    break;
                case "RENDER_PLAYERPATCH_AD":
                    // Same string that renderPatchAd posts through the presenter after a skipped
                    // ad.
                    refreshAdState();
                    break;
                case "updatePlayerTimer":
                    if (String.valueOf(payload).equals("updatePlayerTimer")) {
                        contentView.updateTimer(data.isShowTimer, TtsUtils.formatDurationHms(data.remainFreeTime).toString(), data.canUnlock);
                    }
                    break;
                case "updatePlayerAdd2Shelf":
                    addToShelf(data);
                    break;
            }
        }
    }

    /**
     * Snapshots the presenter's ad state into fields. It attaches the ad only when all of these
     * hold: presenter.isPlayerVisible() is false, the ad view has no parent yet, and an image ad
     * with a non-empty URL is available. The video listener is registered before attaching so
     * start and completion callbacks reach this holder.
     */
    private void refreshAdState() {
        adView = presenter.getPatchAdView();
        isPicAdAvailable = presenter.checkPicAdAvailable();
        adImageUrl = presenter.getAdImageUrl();
        isVideoAd = presenter.isVideoAdEnabled();
        hasAdSlot = presenter.hasVideoSlot();
        isAdPlaying = presenter.checkAdPlaying();
        if (!presenter.isPlayerVisible()) {
            if (adView != null && ((View) adView).getParent() == null) {
                if (isPicAdAvailable && !TextUtils.isEmpty(adImageUrl)) {
                    registerVideoCallback();
                    attachAdView(adView, adImageUrl, isVideoAd, hasAdSlot, isAdPlaying);
                }
            }
        }
    }

    /**
     * 加载封面图
     */
    private void loadCoverImage(final String imageUrl) {
        // Loads the cover at IMAGE_WIDTH × IMAGE_HEIGHT in RGB_565. The callback ignores results
        // after the presenter detaches or when there is no content view. A valid bitmap is shown,
        // and on Lollipop or later a blur starts unless a usable blurred copy is cached. Load
        // errors are ignored.
        PluginRely.loadImage(imageUrl, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String imageUrl, boolean flag) {
                if (basePresenter == null || !basePresenter.isViewAttached()) {
                    return;
                }
                if (contentView == null) {
                    return;
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    contentView.setCoverBitmap(bitmap);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && BitmapUtil.isBitmapRecycled(blurredBitmap)) {
                        blurTask = new BlurImageTask((TtsPlayerPresenter) basePresenter, PlayerHeaderHolder.this);
                        blurTask.execute(bitmap);
                    }
                }
            }


            @Override
            public void onError(Exception e, String s, Drawable drawable) {

            }
        }, IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.RGB_565);
    }


    /**
     * Closes the ad through the animated path and asks the player view to refresh; playVideoAd
     * calls this after a rewarded video finishes.
     */
    private void resetAdView() {
        if (presenter != null && presenter.getView() != null) {
            dismissAdOnUi();
            presenter.getView().refreshView();
        }
    }
    /**
     * Typed copy of basePresenter, assigned in bind only while the view is attached; the ad
     * methods read this field.
     */
    private TtsPlayerPresenter presenter;
    public PlayerHeaderHolder(Context context, BasePresenter basePresenter) {
        super(new PlayerHeadWrapperLayout(context), basePresenter);
    }

    /**
     * Binds the book data and cover when the item is a VoicePlay. If the presenter's view is
     * attached, it then starts the ad flow through initAdIfNeeded, which runs once per holder.
     */
    @Override
    public void bind(HolderBean data, int position) {
        super.bind(data, position);
        if (data instanceof TTSPlayPage.VoicePlay) {
            voicePlay = (TTSPlayPage.VoicePlay) data;
            //绑定数据
            contentView.bindPlay(voicePlay);
            contentView.setListener(this);
            //加载封面
            loadCoverImage(voicePlay.bookCoverUrl);
        }
        if (basePresenter != null && basePresenter.isViewAttached()) {
            presenter = (TtsPlayerPresenter) basePresenter;
            initAdIfNeeded();
        }
    }

    private void sendMessageNow(int what) {
        sendDelayedMessage(what, 0);
    }

    /**
     * All timers are empty messages. A delay of 0, as used by sendMessageNow, runs on the next
     * main-loop turn.
     */
    private void sendDelayedMessage(int what, long delayMs) {
        messageHandler.sendEmptyMessageDelayed(what, delayMs);
    }

    /**
     * The weak reference keeps queued messages from holding the holder. Messages that arrive after
     * the holder is collected or destroyed are dropped.
     */
    private static class HolderHandler extends Handler {

        private WeakReference<PlayerHeaderHolder> holderRef;

        public HolderHandler(PlayerHeaderHolder holder) {
            super(Looper.getMainLooper());
            holderRef = new WeakReference<>(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (holderRef == null) {
                return;
            }
            PlayerHeaderHolder holder = holderRef.get();
            if (holder == null || holder.isHolderDestroyed()) {
                return;
            }
            switch (msg.what) {
                case FETCH_ACTION:
                    if (PluginRely.isDebuggable()) {
                        LOG.D(TAG, "停留在听书页面时间满足间隔时间，开始请求广告");
                    }
                    holder.requestAd();
                    break;
                case CAROUSEL_DELAY:
                    // Skipped while a video ad is playing, since onVideoStart starts the countdown
                    // itself in that case.
                    if (!holder.isVideoCompleted) {
                        holder.startCountDown();
                    }
                    break;
                case AUTO_CLOSE_DELAY:
                    if (PluginRely.isDebuggable()) {
                        LOG.D(TAG, "图片没有倒计时显示，但是倒计时结束 关闭广告");
                    }
                    holder.dismissAdOnUi();
                    break;
            }
        }
    }
    private void cancelRequestAdMessage() {
        removeMessages(FETCH_ACTION);
    }
    /**
     * Drops every pending auto-close, countdown-start and fetch message.
     */
    private void removeAdMessages() {
        if (messageHandler != null) {
            messageHandler.removeMessages(AUTO_CLOSE_DELAY);
            messageHandler.removeMessages(CAROUSEL_DELAY);
            messageHandler.removeMessages(FETCH_ACTION);
        }
    }


    /**
     * Starts the 5 s countdown on the ad's countdown view, at most one at a time. It needs a ready
     * presenter, a live holder, and no timer already running.
     */
    private void startCountDown() {
        if (!isPresenterReady()) {
            return;
        }
        if (presenter == null || !presenter.isViewAttached()) {
            return;
        }
        if (isHolderDestroyed()) {
            return;
        }
        if (countDownTimer != null || isCountdownActive) {
            return;
        }
        contentView.getCountdownView().setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(COUNTDOWN_MS, 500) {
            @Override
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // Ticks every 500 ms and the label rounds up. For example, 4500 ms left gives
                // ceil(4.5) = 5, shown as 5 s; 1200 ms left shows 2 s.
                int remainingSeconds = (int) Math.ceil(millisUntilFinished / 1000f);
                setCountText(remainingSeconds + " s");
            }

            @Override
            public void onFinish() {
                // The label switches to the close text. Without a video slot, the ad closes 10 s
                // later; a slotted video ad whose video has not started closes at once. Both
                // fields are cleared last so a new countdown can start.
                setCountText("关闭");
                if (!hasAdSlot) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D(TAG, "图文广告倒计时结束，关闭广告");
                    }
                    scheduleCloseAd(AUTO_CLOSE_SHORT_DELAY_MS);
                } else {
                    if (hasAdSlot && isVideoAd && !isVideoCompleted && isCountdownActive) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D(TAG, "视频广告，倒计时结束，视频仍然没有开始，结束关闭广告");
                        }
                        dismissAdOnUi();
                    }
                }
                isCountdownActive = false;
                countDownTimer = null;
            }
        };
        // Set before start so click handlers and onVideoStart see the countdown as active from the
        // first tick.
        isCountdownActive = true;
        countDownTimer.start();
    }
    private CountDownTimer countDownTimer;
    private void dismissAdOnUi() {
        // Cancels a pending auto-close first so it cannot fire again after this close. Then, on
        // the UI thread, it hides the presenter's panel and runs the hide animation, whose end
        // queues the next fetch.
        removeMessages(AUTO_CLOSE_DELAY);
        if (isHolderDestroyed()) {
            return;
        }
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (presenter != null && presenter.isViewAttached()) {
                    presenter.hidePatchAdPanel();
                }
                hideAdWithAnimation();
            }
        });
    }

    private void scheduleCloseAd(long delayMs) {
        // Replaces any pending auto-close, so only the latest delay counts.
        removeMessages(AUTO_CLOSE_DELAY);
        sendDelayedMessage(AUTO_CLOSE_DELAY, delayMs);
    }
    private long getAdIntervalMillis() {
        // Multiplying by a long keeps large second counts from overflowing int. For example,
        // 3,000,000 s becomes 3,000,000,000 ms.
        return presenter.getAdIntervalSeconds() * 1000L;
    }

    /**
     * 绑定广告视图
     * @param view 广告视图
     */
    private void attachAdView(IAdView view, String imageUrl, boolean isVideoAd, boolean hasAdSlot, boolean isAdPlaying) {
        // Reset so onVideoStart reacts to the first start of this ad only.
        isVideoStarted = false;
        setPlayerVisible(true);
        contentView.attachAd((View) view, imageUrl, isVideoAd, isAdPlaying);
        presenter.refreshAdView();
        showWithAnimation(adImageUrl);
        // Listener wiring, interaction registration and timers happen once per loaded ad;
        // checkAndLoadAd clears isBannerShown for the next one.
        if (isBannerShown) {
            return;
        }
        registerInteraction();
        contentView.getAdContainer().setAlpha(0);
        setClickListeners();
        // The parameters shadow the fields of the same names, and refreshAdState passes the field
        // values. With no slot: a video-flagged ad counts down and then closes 10 s later; any
        // other ad shows the close label and closes after 15 s. With a slot and video, the
        // presenter is told the banner is shown and the countdown starts after 10 s unless the
        // video starts first. A slot without video only shows the countdown view.
        if (!hasAdSlot) {
            if (isVideoAd) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "图文广告，有倒计时逻辑，开始倒计时");
                }
                startCountDown();
            } else {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "图文广告，无倒计时逻辑，开始倒计时自动关闭");
                }
                contentView.getCountdownView().setVisibility(View.VISIBLE);
                setCountText("关闭");
                scheduleCloseAd(AUTO_CLOSE_DELAY_MS);
            }
        } else {
            if (isVideoAd) {
                presenter.onAdBannerShown();
                sendDelayedMessage(CAROUSEL_DELAY, AUTO_CLOSE_SHORT_DELAY_MS);

            } else {
                contentView.getCountdownView().setVisibility(View.VISIBLE);
            }
        }
        isBannerShown = true;
    }

    /**
     * 延时通知广告视图注册交互
     */
    private void registerInteraction() {
        // After 400 ms, sends the ad view a transact command to register itself for interaction.
        // adView is read when the runnable runs, not when it is posted.
        if (messageHandler != null) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("transact_command", "register_view_for_interaction");
                    adView.transact(bundle, null);
                }
            }, 400);
        }
    }


    private void registerVideoCallback() {
        // Acts only for slotted ads. On the first start of this ad, it cancels the delayed
        // countdown start, marks the video as playing, starts a countdown for video ads, and
        // pauses TTS playback if the player is ready and playing. On completion, it clears the
        // playing flag and closes the ad.
        presenter.setVideoAdListener(new TtsPlayerPresenter.VideoAdListener() {
            @Override
            public void onVideoStart() {
                if (!hasAdSlot) {
                    return;
                }
                if (isVideoStarted) {
                    return;
                }
                removeMessages(CAROUSEL_DELAY);
                isVideoCompleted = true;
                if (isVideoAd) {
                    if(!isCountdownActive) {
                        startCountDown();
                    }
                }
                if (presenter != null && presenter.isViewAttached() && !isHolderDestroyed() && isPresenterReady()) {
                    if (presenter.isPlaying()) {
                        presenter.pauseListenByUser();
                    }
                }
                isVideoStarted = true;
            }
            @Override
            public void onVideoCompleted() {
                if (!hasAdSlot) {
                    return;
                }
                isVideoCompleted = false;
                dismissAdOnUi();
            }
        });
    }

    /**
     * 播放视频广告
     */
    private void playVideoAd() {
        // Shows a toast and stops when no rewarded video is available. Otherwise it plays one, and
        // only a finished play closes the patch ad and reports the reward with the returned
        // setting id and repeat flag. A null bundle counts as not finished, with an empty setting
        // id.
        if (!VideoAdConfig.isVideoAvailable("VIDEOFREE", "VIDEOFREE", 10)) {
            APP.showToast("暂无视频可播放，请稍后重试");
            return;
        }
        VideoAdConfig.showRewardVideo("VIDEOFREE", "VIDEOFREE", "VIDEOTTSPLAYPAGE", 100, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objects) {
                boolean isPlayFinish = bundle != null && bundle.getBoolean("reward_video_result");
                boolean paramCall = bundle != null && bundle.getBoolean("param_reward_again");
                String bditl = bundle != null ? bundle.getString("param_video_setting_id") : "";
                if (isPlayFinish) {
                    resetAdView();
                    if (videoAdHelper == null) {
                        videoAdHelper = new RewardVideoManager();
                    }
                    videoAdHelper.onRewardResult(bditl, "VIDEOFREE", paramCall, null);
                }
            }
        });
    }
    private void renderPatchAd() {
        // Posts, only while the view is attached, the same string that handlePayload maps to
        // refreshAdState.
        if (presenter != null && presenter.isViewAttached()) {
            presenter.sendAdMessage(0, "RENDER_PLAYERPATCH_AD");
        }
    }
    /**
     * 设置按钮点击监听
     */
    private void setClickListeners() {
        // Close control. Clicks are ignored until the player is ready and while a video ad's
        // countdown runs; otherwise the control hides the panel and animates the ad out. Every
        // exit reports the click to the tracking helper.
        if (contentView.getCountdownView() != null) {
            contentView.getCountdownView().setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (!isPresenterReady()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (isVideoAd && isCountdownActive) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (presenter != null && presenter.isViewAttached()) {
                        presenter.hidePatchAdPanel();
                    }
                    hideAdWithAnimation();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        // The reward button tracks the click, then starts a rewarded video only once the player is
        // ready. The VIP button is wired only inside this branch, so it gets no listener when
        // there is no reward button.
        if (contentView.getRewardButton() != null) {
            contentView.getRewardButton().setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    trackClickEvent("激励视频按钮");
                    if (!isPresenterReady()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    playVideoAd();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            TextView vipButton = contentView.getVipButton();
            if (vipButton != null) {
                vipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        trackClickEvent("会员按钮");
                        openVipPage("vip_tts_ad");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }

    /**
     * 设置倒计时文本内容
     * @param text 倒计时文本内容
     */
    private void setCountText(String text) {
        // Null-safe label update, used by the countdown, the close label and the reset at the end
        // of the hide animation.
        if (contentView != null && contentView.getCountTextView() != null) {
            contentView.getCountTextView().setText(text);
        }
    }

    /**
     * 隐藏广告视图
     */
    private void hideAdView() {
         // Cancels the pending auto-close and hides the ad view and the countdown. It then resets
         // the card layout, clears the presenter's ad state and writes a false visible state.
         removeMessages(AUTO_CLOSE_DELAY);
         if (adView instanceof View) {
             ((View) adView).setVisibility(View.GONE);
         }
         if (contentView != null) {
             View countdownView = contentView.getCountdownView();
             if (countdownView != null) {
                 countdownView.setVisibility(View.INVISIBLE);
             }
             contentView.resetView();
         }
        if (presenter != null) {
            presenter.clearAdState();
        }
        setPlayerVisible(false);
    }
    /**
     * 打开图书详情页面
     */
    private void openBookDetail() {
        // Needs a bound item and an attached player view. It records the click, then opens the
        // book-detail plugin page with the book id and the source page name.
        if (basePresenter != null && voicePlay != null) {
            if (basePresenter instanceof TtsPlayerPresenter && ((TtsPlayerPresenter) basePresenter).getView() != null) {
                ((TtsPlayerPresenter) basePresenter).sendClickItemStat("书籍详情");
                Bundle args = new Bundle();
                args.putString("bookid", String.valueOf(voicePlay.bookId));
                args.putString("previous_page", "TTS播放页");
                String path = "plugin://pluginwebdiff_djbookdetail/BookDetailFragment";//维护书籍详情插件包名和路径名
                DynPluginLauncher.launch(((TtsPlayerPresenter) basePresenter).getView().getActivity(),
                        path, args, -1, true);
            }
        }
    }


    /**
     * 向播放器宿主发送通知
     */
    public void notifyPause() {
        // Forwards a pause command, tagged with the patch position, to the ad view;
        // notifyResumeCommand sends the matching resume.
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "COMMAND_CHANNEL_CARD_ON_PAUSE");
            bundle.putString("position", "PLAYERPATCH");
            adView.transact(bundle, null);
        }
    }
    public void notifyResumeCommand() {
        // Resume is forwarded only while a network connection is available.
        if (!ConnectivityChecker.isNetworkAvailable()) {
            return;
        }
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "COMMAND_CHANNEL_CARD_ON_RESUME");
            bundle.putString("position", "PLAYERPATCH");
            adView.transact(bundle, null);
        }
    }

    public void refreshBookFlag() {
        contentView.refreshBookState();
    }
    private void openVipPage(String source) {
        MineRely.ttsOpenVip(source);
    }

    private void initAdIfNeeded() {
        // Guard so that repeated bind calls start the flow only once; isRequesting stays true
        // until onDestroy resets it.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        requestAdIfNeeded();
    }

    /**
     * Decides when to fetch. If ads are disabled, it enables them and returns, so fetching waits
     * for a later call. If no ad is loaded, it marks loading, resets the view and ad state, and
     * queues a fetch after the interval when that is positive. A cold start fetches at once.
     * Otherwise the stored close time sets the delay: with a 30 s interval, closed 12 s ago gives
     * a fetch in 18,000 ms, while closed 40 s ago fetches now. A zero interval or no stored close
     * time also fetches now.
     */
    public void requestAdIfNeeded() {
        if (presenter != null) {
            if(!presenter.isAdEnabled()) {
                presenter.setAdEnabled(true);
                return;
            }
            if (!presenter.isAdLoaded()) {
                presenter.setLoading(true);
                presenter.refreshAdView();
                presenter.clearAdState();
                int intervalSec = presenter.getAdIntervalSeconds();
                if (intervalSec > 0) {
                    scheduleRequestAd(intervalSec * 1000L);
                }
                return;
            }
        }
        if (presenter != null && presenter.isColdStart()) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "bindHolder  当前是冷启动  :  立即请求广告");
            }
            requestAd();
            return;
        }
        int adIntervalSec = presenter.getAdIntervalSeconds();
        long adRootCloseTime = SPHelperTemp.getInstance().getLong("PLAYERPATCH_CLOSE_AD_TIME", 0L);
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "bindHolder  获取策略中广告间隔时间  :  " + adIntervalSec + " 上次关闭广告的时间戳 : " + adRootCloseTime);
        }
        if (adIntervalSec > 0 && adRootCloseTime > 0) {
            elapsedSinceCloseMs = System.currentTimeMillis() - adRootCloseTime;
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "判断是否需要延时 ？ >>>>>>>>>> \n时间差  :  " + elapsedSinceCloseMs + "\n需要时间间隔 : " + (adIntervalSec * 1000L) + "\n是否请求广告  : " + (elapsedSinceCloseMs > adIntervalSec * 1000L));
            }
            if (elapsedSinceCloseMs > adIntervalSec * 1000L) {
                requestAd();
            } else {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "需要延时请求时间  :  " + (adIntervalSec * 1000L - elapsedSinceCloseMs));
                }
                scheduleRequestAd(adIntervalSec * 1000L - elapsedSinceCloseMs);
            }
        } else {
            requestAd();
        }

    }
    private void scheduleRequestAd(long delayMs) {
        // Keeps at most one pending fetch: the old one is dropped before the new delay is queued.
        cancelRequestAdMessage();
        sendDelayedMessage(FETCH_ACTION, delayMs);
    }

    private void requestAd() {
        // Fetches only while attached, while showing is allowed, while the presenter's ad is not
        // closed and while the holder is live. Any queued fetch is dropped first, since this one
        // runs now.
        if (presenter != null && presenter.isViewAttached()) {
            if (presenter.isCanShowAd() && !presenter.isAdClosed() && !isHolderDestroyed()) {
                cancelRequestAdMessage();
                checkAndLoadAd();
            }
        }
    }

    private void checkAndLoadAd() {
        // Offline or inside the no-ad window, it retries after one interval. Otherwise it clears
        // the shown and countdown flags for a fresh ad, unpauses, and registers a callback. When
        // an ad is ready while the ad view is visible, the next fetch is queued one interval
        // later; a skipped ad triggers a render request.
        boolean isConnected = ConnectivityChecker.isNetworkAvailable();
        if (!isConnected) {
            scheduleRequestAd(getAdIntervalMillis());
            return;
        }
        if (AdUtil.isInNoAdTime()) {
            scheduleRequestAd(getAdIntervalMillis());
            return;
        }
        isBannerShown = false;
        isCountdownActive = false;
        presenter.setAdPaused(false);
        presenter.registerAdCallback(new TtsPlayerPresenter.PlayerTipCallback() {
            @Override
            public void onAdReady() {
                if (presenter != null && presenter.isViewAttached()) {
                    if (presenter.isAdViewVisible()) {
                        scheduleRequestAd(getAdIntervalMillis());
                    }
                }
            }

            @Override
            public void onAdSkipped() {
                renderPatchAd();
            }
        });
    }

    public boolean isHolderDestroyed() {
        return isDestroyed;
    }

    public boolean isPresenterReady() {
        // True only when the presenter is attached and reports the player ad area visible. Clicks,
        // the countdown, video start and the lifecycle methods all use it as their gate.
        return presenter != null && presenter.isViewAttached() && presenter.isPlayerVisible();
    }

    public void trackClickEvent(String eventName) {
        // Sends a click event with fixed position, content and block values, the button name and
        // the current listening book id; JSON errors are printed and ignored.
        try {
            JSONObject data = new JSONObject();
            data.put("position", "播放器贴片点击");
            data.put("content", "播放器贴片点击");
            data.put("block", "Page");
            data.put("button", eventName);
            data.put("item_id", PluginRely.getTTSListenBookId());
            MineRely.sensorsTrack("click_Item", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeMessages(int what) {
        if (messageHandler.hasMessages(what)) {
            messageHandler.removeMessages(what);
        }
    }

    /**
     * 设置销毁标记
     *
     */
    public void setDestroyed(boolean destroyed) {
        this.isDestroyed = destroyed;
    }

    /**
     * 生命周期回调 : Pause
     */
    public void onPause() {
        // Marks the ad paused and cancels a queued fetch in every state, then forwards the pause
        // to the ad view only when the ad area is showing.
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "PlayerHeaderHolder 执行pause 方法 》》》》》》》》");
        }
        if (presenter != null && presenter.isViewAttached()) {
            presenter.setAdPaused(true);
        }
        cancelRequestAdMessage();
        if (!isPresenterReady()) {
            return;
        }
        notifyPause();
    }

    /**
     * 添加到书架
     * @param voicePlay
     */
    public void addToShelf(TTSPlayPage.VoicePlay voicePlay) {
        contentView.setShelfInfo(voicePlay);
    }

    /**
     * 生命周期回调 : Resume
     */
    public void notifyResume() {
        // Three cases. First, with the ad area showing, it resumes the ad view and starts a
        // pending video countdown. Second, with ads allowed and AdUtil.resumeHolderQuick(10)
        // false, scene 2 gets an immediate try and any other scene a fetch after one interval.
        // Otherwise the fetch waits for the rest of the interval since the stored close time: with
        // a 60 s interval, closed 45 s ago gives 15,000 ms. A result of zero or less runs without
        // delay, because Handler treats negative delays as 0.
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "PlayerHeaderHolder 执行resume 方法 》》》》》》》》");
        }
        if (isPresenterReady()) {
            notifyResumeCommand();
            maybeRequestVideoAd();
        } else if (presenter != null && presenter.isViewAttached() && presenter.isCanShowAd()
                && !AdUtil.resumeHolderQuick(10)) {
            if (presenter.isSceneMatched("2")) {
                tryShowPatchAd("2");
            } else {
                scheduleRequestAd(getAdIntervalMillis());
            }
        } else {
            long adRootCloseTime = SPHelperTemp.getInstance().getLong("PLAYERPATCH_CLOSE_AD_TIME", 0L);
            long interval = getAdIntervalMillis() - (System.currentTimeMillis() - adRootCloseTime);
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "生命周期回调 此时不满足时间间隔，  :  " + (interval / 1000) + " s 后加载贴片广告，上次关闭广告的时间戳 : " + adRootCloseTime + " 服务端配置的时间间隔是：" + presenter.getAdIntervalSeconds() + " 秒");
            }
            scheduleRequestAd(interval);
        }
    }
    public void tryShowPatchAd(String source) {
        // Loads at once, after cancelling the queued fetch, only when all of these hold: the
        // holder is live, the ad area is not showing, the presenter reports a visibility change,
        // ads are not closed and the scene matches.
        if (presenter != null && presenter.isViewAttached()) {
            if (!isHolderDestroyed() && !isPresenterReady() && presenter.isVisibilityChanged() && !presenter.isAdClosed() && presenter.isSceneMatched(source)) {
                cancelRequestAdMessage();
                checkAndLoadAd();
            }
        }
    }
    /**
     * 隐藏广告带动画
     */
    public void hideAdWithAnimation() {
        // Reverse of showWithAnimation, over 400 ms. The cover shrinks to 0; after 200 ms, the
        // container fades in and the card height moves from the taller of cover and container to
        // the container's own height.
        if (presenter != null && presenter.isViewAttached()) {
            if (isHolderDestroyed()) {
                return;
            }
            //缩放动画
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(contentView.getCoverView(), "scaleY", 1F, 0F);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(contentView.getCoverView(), "scaleX", 1F, 0F);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(contentView.getAdContainer(), "alpha", 0F, 1F);
            int startHeight = Math.max(contentView.getCoverView().getMeasuredHeight(), contentView.getAdContainer().getMeasuredHeight());
            int endHeight = contentView.getAdContainer().getMeasuredHeight();

            ValueAnimator heightAnimator = ValueAnimator.ofInt(startHeight, endHeight);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(scaleY, scaleX, alpha, heightAnimator);

            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (int) animation.getAnimatedValue();
                    // Height is written into the layout params on each frame and set back to
                    // wrap_content when the set ends.
                    contentView.getLayoutParams().height = height;
                    contentView.requestLayout();
                }
            });

            heightAnimator.setStartDelay(200);
            alpha.setStartDelay(200);

            scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleX.setInterpolator(new AccelerateDecelerateInterpolator());
            alpha.setInterpolator(new DecelerateInterpolator());
            heightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Resets the label to the starting countdown text, tears the ad down and
                    // queues the next fetch one interval later. When ABTestUtil.isFeatureEnabled()
                    // and the wrapper reports a deferred ad, its layout state is reset too.
                    setCountText("5 s");
                    hideAdView();
                    scheduleRequestAd(getAdIntervalMillis());
                    if (contentView.getLayoutParams() != null) {
                        contentView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        contentView.requestLayout();
                    }
                    if (ABTestUtil.isFeatureEnabled() && contentView.isDeferredAdShown()) {
                      View wrapper = contentView;
                       if (wrapper != null) {
                             ((PlayerHeadWrapperLayout) wrapper).resetLayoutState();
                       }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.setDuration(400);
            set.start();
        }
    }
    public void setPlayerVisible(boolean isVisibleTemp) {
        // Writes the ad area visible state to the presenter. attachAdView sets it true and
        // hideAdView sets it false.
        if (presenter != null && presenter.isViewAttached()) {
            presenter.setVisibleState(isVisibleTemp);
        }
    }

    /**
     * 播放按钮点击事件
     */
    public void onPlayButtonClick(int buttonType) {
        // Records the click, then shows a toast and refuses to play when the presenter reports no
        // remaining time for the current position; otherwise the view plays from the given button
        // index.
        BasePresenter basePresenter1 = basePresenter;
        if (!(basePresenter1 instanceof TtsPlayerPresenter)) {
            return;
        }
        TtsPlayerPresenter presenter = (TtsPlayerPresenter) basePresenter1;
        if (!presenter.isViewAttached()) {
            return;
        }
        presenter.sendPlayClickStat("click_Item");
        if (!presenter.hasRemainingTime(presenter.getCurrentPositionLong())) {
            APP.showToast("还可听" + TtsUtils.formatHours(presenter.getCurrentPositionLong()) + "小时，快去听书吧～～");
            return;
        }
        ((TtsPlayerPresenter)basePresenter1).getView().playWithIndex(true, buttonType);
    }

    @Override
    public void bindWithPayloads(HolderBean data, int position, List<Object> payloads) {
        // A null item or an empty payload list does nothing. A single payload is handled alone;
        // with several, each is handled in list order, including the first.
        TTSPlayPage.VoicePlay voicePlay = (TTSPlayPage.VoicePlay) data;
        if (voicePlay == null) {
            return;
        }
        if (payloads == null || payloads.isEmpty()) {
            return;
        }
        // 取出payload name
        Object payload = payloads.get(0);
        if (payloads.size() > 1) {
            for (Object subPayLoad : payloads) {
                handlePayload(voicePlay, subPayLoad);
            }
        } else {
            handlePayload(voicePlay, payload);
        }
    }

    @Override
    public void onRecycle() {
        // Stops any running blur and drops the cached blurred cover when the holder is recycled.
        super.onRecycle();
        cancelBlurTask();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Ignores clicks while detached and during a quick repeat click. It then routes by view
        // identity: the three click-view groups open book detail, followed in order by download,
        // reward, play, VIP entry and shelf. Every exit reports the click to the tracking helper.
        if (basePresenter == null || !basePresenter.isViewAttached()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (!Util.isEmpty(contentView.getClickViews()) && contentView.getClickViews().contains(v)
                || (!Util.isEmpty(contentView.getSecondaryClickViews()) && contentView.getSecondaryClickViews().contains(v))
                || (!Util.isEmpty(contentView.getTertiaryClickViews()) && contentView.getTertiaryClickViews().contains(v))) {
            openBookDetail();
        } else if (contentView.getBookDownloadView() != null && v == contentView.getBookDownloadView()
                && basePresenter instanceof TtsPlayerPresenter) {
            ((TtsPlayerPresenter) basePresenter).onBookDownloadClick();
        } else if (!Util.isEmpty(contentView.getRewardViews()) && contentView.getRewardViews().contains(v)) {
            ((TtsPlayerPresenter) basePresenter).onRewardClick(true);
        } else if (contentView.getPlayButton() != null && v == contentView.getPlayButton() && basePresenter instanceof TtsPlayerPresenter) {
            onPlayButtonClick(contentView.getPlayIndex());
        } else if (contentView.getVipEntryView() != null && v == contentView.getVipEntryView()) {
            openVipPage("vip_tts");
        } else if (v == contentView.getShelfView() && basePresenter instanceof TtsPlayerPresenter) {
            ((TtsPlayerPresenter) basePresenter).getView().addToShelfIfNeeded(true);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
