/*
 * Builds and shows the TTS listening-time dialogs: the time-expired and membership-expired
 * prompts, the download prompt, a plain two-button prompt and the daily gift prompt. Each show
 * path that gets a view dismisses any dialog still showing, keeps the new one in mCurDialog and
 * sets the global dialog flag. The dismiss listener clears that flag only if no newer dialog has
 * replaced the one being dismissed. Views offering an ad wall ask AdUtil first and fill in their
 * buttons when the posted reply arrives. Clicks then start the ad wall, request a reward video
 * through the ad proxy, or open the membership page, and analytics events record shown content and
 * clicks.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.privilege.OpenVipTagLoader;
import com.vellelor.cata.zyts.privilege.TtsGiftManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.ad.video.VideoAdConfig;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoiceMediaManager;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * An instance holds at most one current dialog, plus the entrance keys, book id and reward
 * callback from the last showDialogInternal call. The click handlers read those fields later, so
 * each new ad-related show overwrites what older handlers would see.
 */
public class TtsTimeDialogManager {

    /**
     * Tells the caller which control was used. The expired views report only BUTTON_CLOSE. The
     * download view reports BUTTON_CLOSE and BUTTON_RIGHT. The no-title view reports BUTTON_LEFT
     * and BUTTON_RIGHT.
     */
    public interface DialogClickListener {
        int BUTTON_LEFT = 1;
        int BUTTON_RIGHT = 2;
        int BUTTON_CLOSE = 3;

        void onClick(int flag);
    }


    /**
     * Type codes read by createViewForType and createNoTitleView. Only TYPE_WATCH_AD,
     * TYPE_DOWNLOAD and TYPE_TIME_EXPIRED build a view in the first, and only TYPE_NO_TITLE in the
     * second; any other code produces no view, so nothing is shown.
     */
    public static final int TYPE_CONFIRM = 1;
    public static final int TYPE_BUY_VIP = 2;
    public static final int TYPE_VIP_GUIDE = 7;
    public static final int TYPE_WATCH_AD = 3;
    public static final int TYPE_DOWNLOAD = 4;
    public static final int TYPE_NO_TITLE = 5;
    public static final int TYPE_TIME_EXPIRED = 6;
    public static final int TYPE_NONE = 1;
    /**
     * Window names sent as the position field of trackWindowAction events.
     */
    public static final String DAILY_GIFT_WINDOW = "每日赠送时长弹窗";
    public static final String TIME_EXPIRED_WINDOW = "时长用尽弹窗";
    public static final String VIP_GUIDE_WINDOW = "时长用尽仅VIP引导弹窗";
    /**
     * Layout style picked by the time-expired view: 1 when both ad wall and video are offered,
     * otherwise 2. It stays 0 until that view sets it. It is copied into the ad-wall bundle and
     * into every showRewardVideo request.
     */
    private int adWallStyle;
    private boolean ttsPlaying ;
    /**
     * Empty until createTimeExpiredView sets it. It is the position used by that view's content
     * and click events.
     */
    private String currDialogName = "";


    /**
     * Ad-wall reply kept when the check says the wall may show. It is package-private so
     * AdWallRunnable can set it. While it is non-null, the membership-expired view's right button
     * opens the ad wall instead of a video.
     */
    Bundle adWallBundle;

    // 下载按钮倒计时，arg1 为剩余秒数，arg2 为可下载章节数
    private static Handler countdownHandler = new Handler() {
        // Each message stands for one elapsed second. It takes one off arg1, shows the remaining
        // seconds and re-posts itself a second later with the same view and chapter count. For
        // example, a first message with arg1 = 3 shows 2, then 1, and the third tick reaches 0 and
        // re-enables the button.
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what are ignored. The dismiss listeners remove this same
            // code, which ends a running chain.
            if (msg.what == 920047) {
                TextView tv = (TextView) msg.obj;
                // The button travels in obj, so the static handler needs no reference to the
                // dialog or the manager.
                if (tv == null) return;

                // arg1 holds the value already on screen, so one second is taken off before it is
                // displayed.
                int timeLeft = msg.arg1 - 1;
                int downChapterNum = msg.arg2;

                if (timeLeft > 0) {
                    updateWatchButton(false, tv, timeLeft);
                    // 继续发送下一条消息
                    Message nextMsg = Message.obtain();
                    nextMsg.what = 920047;
                    nextMsg.arg1 = timeLeft;
                    nextMsg.arg2 = downChapterNum;
                    nextMsg.obj = tv;
                    countdownHandler.sendMessageDelayed(nextMsg, 1000);
                } else {
                    // 倒计时结束，恢复按钮
                    updateWatchButton(true, tv, downChapterNum);
                    // 停止Handler
                    countdownHandler.removeMessages(920047);
                }
            }
        }
    };

    /**
     * Switches the video button between two states. When enabled, it is clickable and highlighted,
     * and its label depends on AdUtil.isCSJEcommerce() at that moment. When disabled, it is dimmed
     * and shows count followed by a seconds suffix.
     */
    private static void updateWatchButton(boolean enable, TextView button, int count) {
        if (enable) {
            String text = AdUtil.isCSJEcommerce() ? "逛一逛" : "看视频";
            button.setClickable(true);
            button.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            button.setTextColor(0xFF222222);
            button.setText(text);
        } else {
            button.setClickable(false);
            button.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x26FFD76E));
            button.setTextColor(0x4D333333);
            button.setText(count + "秒后可观看");
        }
    }

    /**
     * Floors the count at 7. A missing bundle key (read as 0) or a value of 5 both become 7, while
     * 12 stays 12.
     */
    public void setDownChapterNum(int downChapterNum) {
        this.downChapterNum = downChapterNum;
        if (downChapterNum < 7) {
            this.downChapterNum = 7;
        }
    }

    /**
     * Applies the same floor, so a read before any setDownChapterNum call returns 7 rather than
     * the initial 0.
     */
    public int getDownChapterNum() {
        if (downChapterNum < 7) {
            downChapterNum = 7;
        }
        return downChapterNum;
    }


    /**
     * Overwritten by each showDialogInternal call. They are read later by click handlers,
     * AdWallRunnable, the time-expired reply handler and isDialogShowingFor, and are
     * package-private for AdWallRunnable.
     */
    String rewardPosition;
    String videoEntrance;
    /**
     * The one dialog this manager treats as current. It is replaced on every show and set to null
     * by dismissCurrentDialog, and isLatestDialog compares dismiss events against it.
     */
    private AlertDialog mCurDialog;
    private String bookId;
    /**
     * Passed on to the reward-video request from the membership-expired and download views. The
     * time-expired view wraps it and forwards every reply.
     */
    private Callback rewardCallback;
    /**
     * Shared path for showDialog, showTimeDialog and showRewardDialog. The entrance keys, book id
     * and callback are stored first because the view builder and its click handlers read those
     * fields. Then the view is built for the type with reward parameters from VideoAdConfig. If a
     * view exists, any showing dialog is replaced, dismiss and back-key handling are wired, the
     * dialog is shown, and the tip badge and width are applied.
     */
    private void showDialogInternal(int unit, boolean needShowAutoTTS, String rewardPosition, String videoEntrance,
                            Activity activity, String bookId, Callback callback,
                            int type, DialogInterface.OnDismissListener dismiss, DialogClickListener listener) {
        this.rewardPosition = rewardPosition;
        this.videoEntrance = videoEntrance;
        this.bookId = bookId;
        rewardCallback = callback;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        View dialogView = createViewForType(activity, type,
                needShowAutoTTS, listener, VideoAdConfig.buildRewardParams(rewardPosition, videoEntrance, unit));
        // An unsupported type ends here with nothing shown, but the fields set above already hold
        // the new values.
        if (dialogView == null) {
            return;
        }

        builder.setView(dialogView);
        // The old dialog is dismissed and dropped from mCurDialog before the new one is created.
        // Its dismiss listener then relies on isLatestDialog so it does not clear state that now
        // belongs to the new dialog.
        if (mCurDialog != null && mCurDialog.isShowing()) {
            dismissCurrentDialog();
        }
        mCurDialog = builder.create();
        mCurDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal of a time-expired dialog, whether by button or programmatic, also
                // leaves the reading page when that page is the current activity.
                if (TYPE_TIME_EXPIRED == type &&
                        APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                    ((Activity_BookBrowser_TXT) APP.getCurrActivity()).exitBookBrowser();
                }
                // Only the current dialog may stop the countdown and clear the global flag. A
                // dialog dismissed after being replaced must leave the new dialog's state alone.
                if (isLatestDialog(dialog)) {
                    countdownHandler.removeMessages(920047);
                    GlobalFieldRely.isShowingGlobalDialog = false;
                }
                // The caller's listener runs on every dismissal, including one caused by a
                // replacement.
                if (dismiss != null) {
                    dismiss.onDismiss(dialog);
                }
                // Same latest-dialog guard as above, so a replaced dialog does not cancel the
                // loader feeding the new dialog's badge.
                if (tagLoader != null && isLatestDialog(dialog)) {
                    tagLoader.cancel();
                    tagLoader = null;
                }
            }
        });
        // The two expiry types can be closed only through their own controls. Outside touches are
        // ignored, and the key listener consumes every back-key event. Both types also send the
        // popup analytics events here, once per show.
        if (type == TYPE_WATCH_AD || type == TYPE_TIME_EXPIRED) {
            mCurDialog.setCanceledOnTouchOutside(false);
            mCurDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            trackTtsExpiredPopup();
            trackTtsUnlockWindow("popup_Window", null);
        } else {
            mCurDialog.setCanceledOnTouchOutside(true);
        }
        mCurDialog.show();

        // The tip badge starts invisible and becomes visible only if the tag loader later delivers
        // non-empty text.
        if (type == TYPE_WATCH_AD
                || type == TYPE_DOWNLOAD) {
            TextView adTipTv = dialogView.findViewById(R.id.Id_dialog_btn_left_tip);
            adTipTv.setVisibility(View.INVISIBLE);
            float radius = Util.dipToPixel2(11);
            adTipTv.setBackground(
                    Util.getShapeRoundBg(radius, radius, radius, 0, 0xFFFF900D));
            bindTextTicker(adTipTv);
        }

        // Width is set to 80% of the display width after show(). For example, a 1080-pixel-wide
        // display gives 864.
        WindowManager.LayoutParams lp = mCurDialog.getWindow().getAttributes();
        lp.width = (int) (DeviceInfor.DisplayWidth() * 0.8F);
        mCurDialog.getWindow().setAttributes(lp);

        // Set only after the dialog is visible. The dismiss listener of the current dialog clears
        // it.
        GlobalFieldRely.isShowingGlobalDialog = true;
    }


    /**
     * Base layout shared by the membership-expired and download views. It only styles the content
     * root's corners and background; the callers set up the buttons and texts.
     */
    private View createNoVipBaseView(Activity activity) {
        View dialogView = View.inflate(activity,
                R.layout.dialog_no_vip_layout, null);
        NightShadowLinearLayout contentRoot = dialogView.findViewById(R.id.Id_dialog_content_root);
        contentRoot.setCorners(Util.dipToPixel4(12), 15);
        contentRoot.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);
        return dialogView;
    }

    /**
     * Builds the membership-expired view with default labels, then starts the ad-wall check; the
     * AdWallCallback rewrites the buttons and message when the posted reply runs. The right
     * button's action is decided at click time from adWallBundle, not when the view is built.
     */
    private View createVipExpiredView(Activity activity, boolean hasListenBook, DialogClickListener listener,
                              Bundle bundle) {
        View dialogView = createNoVipBaseView(activity);
        if (dialogView == null) {
            return null;
        }
        final ImageView closeIv = dialogView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(closeIv, PluginRely.getEnableNight());
        final TextView title = dialogView.findViewById(R.id.Id_dialog_title_tv);
        final TextView contentTV = dialogView.findViewById(R.id.Id_dialog_content_tv);
        final TextView leftButton = dialogView.findViewById(R.id.Id_dialog_btn_left);
        final TextView rightButton = dialogView.findViewById(R.id.Id_dialog_btn_right);
        leftButton.setText("开会员");
        rightButton.setText("看视频");

        // The server-gift title is used only when a TTS player exists and the gift time is
        // server-granted. Without a player it falls back to the plain title.
        boolean isServerGiftTime = TtsHelper.getInstance() != null && TtsHelper.getInstance().player != null
                ? TtsGiftManager.getInstance().isServerGiftTime() : false;
        // Handed to AdWallCallback. AdWallRunnable offers the video only when this bundle is
        // non-null and reads the video minutes from it.
        Bundle config = VideoAdConfig.getConfig();
        title.setText(isServerGiftTime?R.string.dialog_title_vip_over_server:R.string.dialog_title_vip_over);

        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new AdWallCallback(this, leftButton, rightButton, contentTV, config));
        View.OnClickListener clickListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Close dismisses first and then reports BUTTON_CLOSE. It sends no event beyond
                // the generic click tracking at the end.
                if (closeIv == v) {
                    dismissCurrentDialog();
                    if (listener != null) {
                        listener.onClick(DialogClickListener.BUTTON_CLOSE);
                    }
                } else if (rightButton == v) {
                    //有广告墙时右按钮为浏览资讯
                    if (adWallBundle != null) {
                        // The ad wall is started with the saved reply bundle. A null reply, or one
                        // without the reward flag, is ignored; with the flag, the gift timer is
                        // stopped through PluginRely.runOnUiThread.
                        AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", adWallBundle,
                                new Callback() {
                                    @Override
                                    public void onReply(Bundle reply, Object... objects) {
                                        if (reply == null) {
                                            return;
                                        }
                                        if (reply.getBoolean("listen_ad_wall_gain_ad_wall_reward_command")) {
                                            PluginRely.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //广告墙发奖成功
                                                    TtsGiftManager.getInstance().stopGiftTimer();
                                                }
                                            });
                                        }
                                    }
                                });
                        trackTtsExpiredClick("浏览资讯");
                        dismissCurrentDialog();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        // Returning here keeps the generic click tracking at the end from being
                        // sent a second time.
                        return;
                    }
                    // Without a saved ad-wall bundle, the right button falls back to a reward
                    // video using the entrance keys, book id and callback stored by
                    // showDialogInternal.
                    dismissCurrentDialog();
                    showRewardVideo(rewardPosition, videoEntrance, bookId, rewardCallback);
                    trackTtsUnlockWindow("click_Window", "看视频解锁时长");
                    trackTtsExpiredClick("看视频解锁时长");
                    dismissCurrentDialog();
                } else if (leftButton == v) {
                    // need_auto_tts carries hasListenBook. The third argument to openPrivilegePage
                    // is -1 when hasListenBook is true and 8468 otherwise.
                    Bundle bundle = new Bundle();
                    //听书时长耗尽弹窗
                    bundle.putString("event_source_detail", "book_tts_expire");
                    bundle.putBoolean("need_auto_tts", hasListenBook);
                    TtsGiftManager.getInstance().openPrivilegePage(0, false, hasListenBook?-1:8468, bundle);
                    trackTtsUnlockWindow("click_Window", "开通会员");
                    trackTtsExpiredClick("开通会员");
                    dismissCurrentDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        closeIv.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        return dialogView;
    }

    /**
     * Ignores a null runnable, so callers can pass an optional continuation, and otherwise hands
     * it to PluginRely.runOnUiThread.
     */
    private void runOnUiThreadSafely(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        PluginRely.runOnUiThread(runnable);
    }


    /**
     * At most one loader is live. A new ticker cancels the previous one, and the current dialog's
     * dismiss cancels it and clears the field.
     */
    private OpenVipTagLoader tagLoader;
    /**
     * The fetch callback fills the given view only with non-empty text. If the result is empty,
     * the badge stays invisible as set before the call.
     */
    private void bindTextTicker(TextView textView) {
        if (tagLoader != null) {
            tagLoader.cancel();
        }
        tagLoader = new OpenVipTagLoader();
        tagLoader.fetchTag(text -> {
            if (!TextUtils.isEmpty(text)){
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds the download view: membership on the left and, when a reward video is available, a
     * video button on the right. The video button is rate-limited by the time since
     * APP.mWatchVIDEODownLoadTime. Unlike the expired views, the right button reports BUTTON_RIGHT
     * to the listener before requesting the video.
     */
    private View createDownloadView(Activity activity, final DialogClickListener listener,
                                    Bundle rewardParams) {

        View dialogView = createNoVipBaseView(activity);
        if (dialogView == null) {
            return null;
        }
        final ImageView closeIv = dialogView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(closeIv, PluginRely.getEnableNight());
        final TextView title = dialogView.findViewById(R.id.Id_dialog_title_tv);
        title.setText("下载说明");
        final TextView contentTV = dialogView.findViewById(R.id.Id_dialog_content_tv);
        final TextView leftButton = dialogView.findViewById(R.id.Id_dialog_btn_left);
        final TextView rightButton = dialogView.findViewById(R.id.Id_dialog_btn_right);
        leftButton.setText("开会员");
        rightButton.setText("看视频");

        View.OnClickListener clickListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (closeIv == v) {
                    dismissCurrentDialog();
                    if (listener != null) {
                        listener.onClick(DialogClickListener.BUTTON_CLOSE);
                    }
                } else if (rightButton == v) {
                    if (listener != null) {
                        listener.onClick(DialogClickListener.BUTTON_RIGHT);
                    }
                    showRewardVideo(rewardPosition, videoEntrance, bookId, rewardCallback);
                    dismissCurrentDialog();
                } else if (leftButton == v) {
                    Bundle bundle = new Bundle();
                    // 听书下载按钮
                    bundle.putString("event_source_detail", "book_download");
                    TtsGiftManager.getInstance().openPrivilegePage(0, false, -1, bundle);
                    dismissCurrentDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        closeIv.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);

        // Availability is checked once, when the view is built. If it is false, the dialog shows
        // only the centred membership button and no countdown starts.
        if (isRewardVideoAvailable(rewardPosition, videoEntrance)) {
            ADEvent.adEvent2VideoEntrance(videoEntrance);
            rightButton.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20)
                    , 0x0D333333));
            setViewMargins(leftButton, 0, 0);
            // The floored chapter count feeds both the message text and the countdown's arg2,
            // which the handler passes back when the button is re-enabled.
            setDownChapterNum(rewardParams.getInt("param_get_down_chap_num"));
            contentTV.setText(String.format(APP.getString(R.string.dialog_content_cache), downChapterNum));
            int ttsOfflineDownTime = rewardParams.getInt("param_get_watch_interval"); // 单位：分钟
            // A missing or non-positive interval is treated as 1 minute.
            if (ttsOfflineDownTime <= 0) {
                ttsOfflineDownTime = 1;
            }
            // Seconds left of the interval since the last download-video watch. For example, a
            // 5-minute interval last watched 2 minutes ago gives (300000 - 120000) / 1000 = 180.
            int leftTime =  (int)((ttsOfflineDownTime * 1000 * 60 - (System.currentTimeMillis() - APP.mWatchVIDEODownLoadTime)) /1000);
            // A zero timestamp means no watch has been recorded, so the button is enabled at once.
            // Otherwise it shows the remaining seconds immediately, and the first tick is queued
            // one second later.
            if (APP.mWatchVIDEODownLoadTime == 0 || leftTime <= 0) {
                updateWatchButton(true, rightButton, downChapterNum);
            } else {
                updateWatchButton(false, rightButton, leftTime);
                Message message = Message.obtain();
                message.what = 920047;
                message.arg1 = leftTime;
                message.arg2 = downChapterNum;
                message.obj = rightButton;
                countdownHandler.sendMessageDelayed(message, 1000);
            }
        } else {
            leftButton.setVisibility(View.VISIBLE);
            setViewMargins(leftButton, Util.dipToPixel2(30), Util.dipToPixel2(30));
            leftButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20)
                    , 0xFFFFD76E));
            rightButton.setVisibility(View.GONE);
            contentTV.setText("开会员下载全本");
        }
        return dialogView;
    }

    /**
     * Sets only the horizontal margins. The button's layout params must be ConstraintLayout
     * params, since they are cast after a check that accepts any LayoutParams. A null button or
     * missing params leaves the view unchanged.
     */
    final void setViewMargins(TextView button, int leftMargin, int rightMargin) {
        if (button == null) {
            return;
        }
        ViewGroup.LayoutParams viewParams = button.getLayoutParams();
        if (viewParams != null && (viewParams instanceof ViewGroup.LayoutParams)) {
            ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams) viewParams;
            lParams.leftMargin = leftMargin;
            lParams.rightMargin = rightMargin;
            button.setLayoutParams(viewParams);
        }
    }

    /**
     * Maps the three ad-related types to their builders. It returns null for every other type,
     * which showDialogInternal treats as nothing to show.
     */
    private View createViewForType(Activity activity, int type, boolean needShowAutoTTS,
                                   DialogClickListener listener, Bundle rewardParams) {
        switch (type) {
            case TYPE_WATCH_AD:
                return createVipExpiredView(activity, needShowAutoTTS, listener, rewardParams);
            case TYPE_DOWNLOAD:
                return createDownloadView(activity, listener, rewardParams);
            case TYPE_TIME_EXPIRED:
                return createTimeExpiredView(activity, needShowAutoTTS, listener, rewardParams);
            default:
                return null;
        }
    }

    /**
     * Asks VideoAdConfig using a type code from getType. The code comes from the second key when
     * it is non-empty and from the first otherwise; for example, a second key of VIDEOTINGFREE
     * gives 100, while canWatchVideo(k) passes an empty second key and uses getType(k).
     */
    public static boolean isRewardVideoAvailable(String key, String key2) {
        return VideoAdConfig.isVideoAvailable(key, key2, !TextUtils.isEmpty(key2) ? getType(key2) : getType(key));
    }

    public static boolean canWatchVideo(String key) {
        return isRewardVideoAvailable(key, "");
    }

    /**
     * Exactly two named entrances map to 100. Every other value, null included, maps to 20.
     */
    private static int getType(String entrance) {
        if ("VIDEOVIPEXPIRE".equals(entrance) ||
                "VIDEOTINGFREE".equals(entrance)) {
            return 100;
        }
        return 20;
    }

    public static void trackWindowOpen(String event, String position) {
        trackWindowAction(event, position, "");
    }

    /**
     * Always includes position. Book and chapter come from the voice player's current chapter when
     * the TTS book id is negative or matches that chapter's book, and from TtsHelper otherwise.
     * content is added only when non-empty. Any exception while building or sending drops the
     * event.
     */
    public static void trackWindowAction(String event, String position, String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", position);
            ChapterBean curChapter = VoiceMediaManager.getPlayer().getCurrentChapter();
            int bookId = TtsHelper.getCurrentBookId();
            if(curChapter != null && (bookId < 0 || TextUtils.equals(String.valueOf(bookId), curChapter.getBookId()))) {
                jsonObject.put("book_id", curChapter.getBookId());
                jsonObject.put("cid", curChapter.getChapterId());
            } else {
                jsonObject.put("book_id", String.valueOf(bookId));
                jsonObject.put("cid", TtsHelper.getCurrentChapterId());
            }
            if (!TextUtils.isEmpty(content)) {
                jsonObject.put("content", content);
            }
            SensorsTracker.track2(event, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Always leaves mCurDialog null, even when nothing is showing or dismiss throws. This is what
     * lets isLatestDialog accept a dismissal that came through here.
     */
    private void dismissCurrentDialog() {
        try {
            if (mCurDialog != null && mCurDialog.isShowing()) {
                mCurDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            mCurDialog = null;
        }
    }

    /**
     * True when no newer dialog has replaced the given one.
     */
    private boolean isLatestDialog(DialogInterface dialog) {
        // A null mCurDialog also counts as latest, because dismissCurrentDialog clears the field
        // whenever a dialog is closed through it.
        return mCurDialog == null || mCurDialog == dialog;
    }

    /**
     * Forwards with unit 0 and no dismiss listener. In order, showVIPGuide, from, rewardPosition,
     * topBookId, callback and intervalUnit fill showDialogInternal's needShowAutoTTS,
     * rewardPosition, videoEntrance, bookId, callback and type slots.
     */
    public void showDialog(String from, String rewardPosition,
                           Activity activity, String topBookId,
                           Callback callback,
                           int intervalUnit, boolean showVIPGuide, DialogClickListener listener) {
        showDialogInternal(0, showVIPGuide, from, rewardPosition, activity,
                topBookId, callback, intervalUnit, null, listener);
    }

    /**
     * Here type fills the unit slot and intervalUnit the type slot, so intervalUnit chooses the
     * view. The dismiss listener is passed through, and no click listener is given.
     */
    public void showTimeDialog(int type, String from, String rewardPosition,
                               Activity activity,
                               String topBookId,
                               Callback callback,
                               int intervalUnit, DialogInterface.OnDismissListener listener) {
        showDialogInternal(type, false, from, rewardPosition, activity,
                topBookId, callback, intervalUnit, listener, null);
    }

    /**
     * adEntrance fills the bookId slot and rewardCallback the callback slot. As in showTimeDialog,
     * intervalUnit chooses the view and type is the unit.
     */
    public void showRewardDialog(Activity activity, int type, String from, String rewardPosition,
                               String adEntrance,
                               int intervalUnit, DialogClickListener listener, Callback rewardCallback) {
        showDialogInternal(type, false, from, rewardPosition, activity,
                adEntrance, rewardCallback, intervalUnit, null, listener);
    }

    /**
     * Follows the same replace-and-show sequence as showDialogInternal, but only for
     * TYPE_NO_TITLE. It uses its own theme and allows outside touches to cancel. Its dismiss
     * clears only the global flag, leaving the countdown and tag loader alone.
     */
    public void showNoTitleDialog(Activity activity, int type, DialogContent dialogContent, DialogClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert5);
        View dialogView = createNoTitleView(activity, type, dialogContent, listener);
        if (dialogView == null) {
            return;
        }
        builder.setView(dialogView);
        if (mCurDialog != null && mCurDialog.isShowing()) {
            dismissCurrentDialog();
        }
        mCurDialog = builder.create();
        mCurDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isLatestDialog(dialog)) {
                    GlobalFieldRely.isShowingGlobalDialog = false;
                }
            }
        });
        mCurDialog.setCanceledOnTouchOutside(true);
        mCurDialog.show();

        WindowManager.LayoutParams lp = mCurDialog.getWindow().getAttributes();
        lp.width = (int) (DeviceInfor.DisplayWidth() * 0.8F);
        mCurDialog.getWindow().setAttributes(lp);

        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    public void showGiveDailyTime(Activity activity, Runnable continuePlayFunc) {
        LOG.APM_D("TTS_免费时长", "调用 showGiveDailyTTSTimeDialog");
        // With a missing, finishing or destroyed activity, no dialog is shown and the continuation
        // runs on the UI thread instead. The same happens when the view cannot be built. Once a
        // dialog is shown, continuePlayFunc is not called by this method.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            runOnUiThreadSafely(continuePlayFunc);
            LOG.APM_D("TTS_免费时长", "showGiveDailyTTSTimeDialog: activity异常，不弹弹窗 ");
            SensorsTracker.trackTtsDay(SensorsTracker.flagSY,"每日赠送,showGiveDailyTTSTimeDialog: activity异常，不弹弹窗 ");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        View dialogView = createDailyGiftView(activity);
        if (dialogView == null) {
            runOnUiThreadSafely(continuePlayFunc);
            LOG.APM_D("TTS_免费时长", "showGiveDailyTTSTimeDialog: dialogView == null ");
            SensorsTracker.trackTtsDay(SensorsTracker.flagSY,"每日赠送,showGiveDailyTTSTimeDialog: dialogView == null ");
            return;
        }
        builder.setView(dialogView);
        if (mCurDialog != null && mCurDialog.isShowing()) {
            dismissCurrentDialog();
        }
        mCurDialog = builder.create();
        mCurDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isLatestDialog(dialog)) {
                    countdownHandler.removeMessages(920047);
                    GlobalFieldRely.isShowingGlobalDialog = false;
                }
            }
        });
        // Like the expiry dialogs, this one ignores outside touches and consumes every back-key
        // event, so only its close icon or button ends it.
        mCurDialog.setCanceledOnTouchOutside(false);
        mCurDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        mCurDialog.show();
        LOG.APM_D("TTS_免费时长", "showGiveDailyTTSTimeDialog: mCurDialog.show()");
        // The shown events are sent only after show() returns, so early-return paths record their
        // own failure events instead.
        SensorsTracker.trackTtsDay(SensorsTracker.flagSY,"展示");
        trackWindowOpen("pop_window", DAILY_GIFT_WINDOW);

        WindowManager.LayoutParams lp = mCurDialog.getWindow().getAttributes();
        lp.width = (int) (DeviceInfor.DisplayWidth() * 0.8F);
        mCurDialog.getWindow().setAttributes(lp);

        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    /**
     * True while a dialog is showing and either key equals the one stored by the last
     * showDialogInternal call. A null argument that gets compared throws inside the try, which
     * returns false.
     */
    public boolean isDialogShowingFor(String rewardPosition, String videoEntrance) {
        try {
            return (mCurDialog != null && mCurDialog.isShowing()) &&
                    (rewardPosition.equals(this.rewardPosition)
                            || videoEntrance.equals(this.videoEntrance));
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Filled by loadGiveDialogData before each daily-gift view is built. When a later config has
     * no positive duration, the values from an earlier load are kept.
     */
    private int giveMinutes;
    private String giveButtonText;
    /**
     * Starts at 0. Both accessors raise it to at least 7 before it is used in the download view.
     */
    private int downChapterNum = 0;


    /**
     * Colours only the minute digits. The span starts at the end of the fixed prefix and covers
     * the appended number, so a time of 15 colours two characters. With time 0 or below, no digits
     * are appended and the span is empty.
     */
    private static CharSequence buildRewardAtText(String action, long time) {
        StringBuilder timeBuilder = new StringBuilder();
        if (time > 0) {
            timeBuilder.append(time);
        }
        String content1 = "免费时长已用完，可开通会员无限畅听或" + action + "增加";
        SpannableString stringBuilder = new SpannableString(content1 + timeBuilder + "分钟听书时长");
        ForegroundColorSpan span = new ForegroundColorSpan(APP.getResources().getColor(R.color.color_FF900D));
        stringBuilder.setSpan(span, content1.length(), timeBuilder.length() + content1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }

    /**
     * A positive per-video duration in the config sets giveMinutes and a video-offer label. The
     * fallback accept label is applied whenever the text is still empty or giveMinutes is not
     * positive, for example on a first load with duration 0.
     */
    private void loadGiveDialogData() {
        Bundle bundle = VideoAdConfig.getConfig();
        if (bundle != null) {
            int givetimeFromServer = bundle.getInt("param_tts_video_single_convert_duration");
            if (givetimeFromServer > 0) {
                giveMinutes = givetimeFromServer;
                giveButtonText = "看视频再加" + givetimeFromServer + "分钟";
            }
        }

        if (TextUtils.isEmpty(giveButtonText) || giveMinutes <= 0) {
            if (PluginRely.isDebuggable()) {
                LOG.APM_D("TTS_免费时长", "setGiveDialogData: 获取入口文案为空");
            }
            giveButtonText = "开心收下";
        }
    }

    /**
     * The ok button acts as a video button only when giveMinutes is positive. A click then
     * requests the daily-time reward video, and on a successful reward the watch time is stored,
     * giveMinutes is added to the timer and a toast is shown. With no minutes, the click only
     * dismisses. The displayed gift amount is read from the config, defaulting to 0.
     */
    private View createDailyGiftView(Activity activity) {
        loadGiveDialogData();
        View rootView = View.inflate(activity, R.layout.dialog_give_tts_daily_time, null);
        NightShadowLinearLayout contentRoot = rootView.findViewById(R.id.Id_dialog_content_root);
        contentRoot.setCorners(Util.dipToPixel4(12), 15);
        contentRoot.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);
        ImageView closeIv = rootView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(closeIv, PluginRely.getEnableNight());
        TextView tvGiveTimeNum = rootView.findViewById(R.id.Id_dialog_give_time_num);
        TextView okBtn = rootView.findViewById(R.id.dialog_ok_btn);
        TextView tvTip = rootView.findViewById(R.id.Id_dialog_tip);

        okBtn.setText(giveButtonText);
        int daily_time = VideoAdConfig.getConfig().getInt("param_tts_video_single_day_gift_time", 0);
        tvGiveTimeNum.setText(String.valueOf(daily_time));
        tvTip.setText(String.format("温馨提示：明日听书必得%d分钟赠送时长", daily_time));

        View.OnClickListener listener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (closeIv == v) {
                    trackWindowAction("click_window", DAILY_GIFT_WINDOW, "关闭");
                    dismissCurrentDialog();
                } else if (okBtn == v) {
                    if (giveMinutes > 0) {
                        if (PluginRely.isDebuggable()) {
                            LOG.APM_D("TTS_免费时长", "点击每日弹窗 按钮去看激励视频：" + giveMinutes);
                        }
                        VideoAdConfig.requestVideo("VIDEOFREE", "VIDEO_LISTEN_UNLOCK",
                                "VIDEODAILYTIME", 100, new Callback() {
                                    @Override
                                    public void onReply(Bundle reply, Object... objects) {
                                        if (PluginRely.isDebuggable()) {
                                            LOG.APM_D("TTS_免费时长", "点击每日弹窗看激励视频结果：" + Arrays.toString(objects));
                                        }
                                        // The stored timestamp and the timer update happen only
                                        // when both the generic reward check and the
                                        // reward_video_result flag pass.
                                        if (VideoAdConfig.isRewardOk(reply) && reply.getBoolean("reward_video_result")) {
                                            SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time", Util.getServerTimeOrPhoneTime());
                                            TtsGiftManager.getInstance().postTimerUpdate(true, giveMinutes);
                                            PluginRely.zyShowToast("观看成功，成功兑换" + giveMinutes + "分钟听书时长，继续收听精彩内容吧～～");
                                        }
                                    }
                                });
                    }
                    // Tracked with the button's current text, so the event shows whether the video
                    // offer or the fallback label was on screen.
                    trackWindowAction("click_window", DAILY_GIFT_WINDOW, okBtn.getText().toString());
                    dismissCurrentDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        closeIv.setOnClickListener(listener);
        okBtn.setOnClickListener(listener);
        // The content and video-entrance events are sent while the view is built, before the
        // dialog is shown.
        trackWindowAction("get_window_content", DAILY_GIFT_WINDOW, okBtn.getText().toString());
        ADEvent.adEvent2VideoEntrance("VIDEODAILYTIME");
        return rootView;
    }

    /**
     * Only TYPE_NO_TITLE inflates a layout. Any other type returns null, and showNoTitleDialog
     * then shows nothing. dialogContent must be non-null because its text is read directly. Both
     * buttons dismiss before notifying, so the listener runs with mCurDialog already null.
     */
    private View createNoTitleView(Activity activity, int type, DialogContent dialogContent, DialogClickListener listener) {
        View view = null;
        if (type == TYPE_NO_TITLE) {
            view = View.inflate(activity, R.layout.no_title_no_x_dialog, null);
        }
        if (view == null) {
            return null;
        }
        TextView contentTv = view.findViewById(R.id.dialog_content);
        View dialogRightBtn = view.findViewById(R.id.dialog_right_btn);
        View dialogLeftBtn = view.findViewById(R.id.dialog_left_btn);

        contentTv.setText(dialogContent.text);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (dialogRightBtn == v) {
                    dismissCurrentDialog();
                    if (listener != null) {
                        listener.onClick(DialogClickListener.BUTTON_RIGHT);
                    }
                } else if (dialogLeftBtn == v) {
                    dismissCurrentDialog();
                    if (listener != null) {
                        listener.onClick(DialogClickListener.BUTTON_LEFT);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        dialogRightBtn.setOnClickListener(clickListener);
        dialogLeftBtn.setOnClickListener(clickListener);
        return view;
    }

    /**
     * Inflates the time-expired layout, sets currDialogName and starts the ad-wall check; the
     * posted reply then picks one of four layouts. Clicks send video to showRewardVideo with a
     * wrapping callback, the ad-wall button to the saved bundle, and the membership button to the
     * privilege page, each tracked with the button's current text.
     */
    private View createTimeExpiredView(Activity activity, boolean hasListenBook,
                                       DialogClickListener listener, Bundle rewardParams) {
        View dialogView = View.inflate(activity, R.layout.dialog_no_vip_layout_6
                , null);
        NightShadowLinearLayout contentRoot = dialogView.findViewById(R.id.Id_dialog_content_root);
        contentRoot.setCorners(Util.dipToPixel4(12), 15);
        contentRoot.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);
        final ImageView closeIv = dialogView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(closeIv, PluginRely.getEnableNight());
        final TextView tvTitle = dialogView.findViewById(R.id.Id_dialog_title_tv);
        final TextView tvContent = dialogView.findViewById(R.id.Id_dialog_content_tv);
        final TextView tvTimeExpireTip = dialogView.findViewById(R.id.Id_dialog_content_tip);
        final TextView tvBtnAdWall = dialogView.findViewById(R.id.Id_dialog_btn_watch_ad_wall);
        final TextView tvBtnVideo = dialogView.findViewById(R.id.Id_dialog_btn_watch_ad);
        final TextView btnVip = dialogView.findViewById(R.id.Id_dialog_btn_buy_vip);
        // The video options are offered only when config is non-null. The two layouts that read it
        // rely on that check.
        Bundle config = VideoAdConfig.getConfig();

        currDialogName = TIME_EXPIRED_WINDOW;
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new Callback() {

            // Both ad options are shown. The headline uses the larger duration (ad wall 20 and
            // video 30 give 30), while each button states its own minutes. Style 1 is reported for
            // both entrances.
            void showAdWallVideoVip(Bundle reply) {
                int adWallDuration = AdUtil.getAdWallRewardCount(reply);
                int videoDuration = config.getInt("param_tts_video_single_convert_duration");
                int showDuration = Math.max(adWallDuration, videoDuration);
                tvTitle.setText("今日免费时长已用完，看一段广告");
                tvContent.setText(buildHighlightText("免费解锁", showDuration + "分钟"));
                tvTimeExpireTip.setVisibility(View.VISIBLE);

                tvBtnAdWall.setText("看资讯解锁" + adWallDuration + "分钟");
                tvBtnVideo.setText("看视频解锁" + videoDuration + "分钟");
                btnVip.setText("开会员解锁无限时长");

                tvBtnAdWall.setBackground(Util.getShapeRoundBg(0,0,Util.dipToPixel2(20)
                        ,0xFFFFD76E));
                tvBtnVideo.setBackground(Util.getShapeRoundBg(0,0,Util.dipToPixel2(20)
                        ,0x40FFD76E));
                btnVip.setBackground(Util.getShapeRoundBg(0,0,Util.dipToPixel2(20)
                        ,0x0D333333));

                // Set before the entrance events are built, because both read it. The reply
                // handler later copies it into the ad-wall bundle.
                adWallStyle = 1;
                EventBuild eventBuild_arAdwall = EventBuild.createEventBuild();
                eventBuild_arAdwall.set_entrance("VIDEOUNLOCKTIME_GGQ");
                eventBuild_arAdwall.set_style1(String.valueOf(adWallStyle));
                ADEvent.adEvent2AdWallEntrance(eventBuild_arAdwall);
                EventBuild eventBuild = EventBuild.createEventBuild();
                eventBuild.set_entrance(videoEntrance);
                eventBuild.set_style1(String.valueOf(adWallStyle));
                ADEvent.adEvent2VideoEntrance(eventBuild);

                trackWindowAction("get_window_content", currDialogName, tvBtnAdWall.getText().toString());
                trackWindowAction("get_window_content", currDialogName, tvBtnVideo.getText().toString());
                trackWindowAction("get_window_content", currDialogName, btnVip.getText().toString());

            }

            // Ad wall only: the video button is hidden, and the headline uses the ad-wall minutes
            // from the reply.
            void showAdWallVip(Bundle reply) {
                int showDuration = AdUtil.getAdWallRewardCount(reply);
                tvTitle.setText("今日免费时长已用完，看一段广告");
                tvContent.setText(buildHighlightText("免费解锁", showDuration + "分钟"));
                tvTimeExpireTip.setVisibility(View.GONE);

                tvBtnAdWall.setText("看广告加时长");
                tvBtnVideo.setVisibility(View.GONE);
                btnVip.setText("开会员解锁无限时长");

                tvBtnAdWall.setBackground(Util.getShapeRoundBg(0,0,Util.dipToPixel2(20)
                        ,0xFFFFD76E));
                btnVip.setBackground(Util.getShapeRoundBg(0,0,Util.dipToPixel2(20)
                        ,0x0D333333));

                adWallStyle = 2;
                EventBuild eventBuild = EventBuild.createEventBuild();
                eventBuild.set_entrance("VIDEOUNLOCKTIME_GGQ");
                eventBuild.set_style1(String.valueOf(adWallStyle));
                ADEvent.adEvent2AdWallEntrance(eventBuild);

                trackWindowAction("get_window_content", currDialogName, tvBtnAdWall.getText().toString());
                trackWindowAction("get_window_content", currDialogName, btnVip.getText().toString());
            }

            // Video only: the ad-wall button is hidden, and the headline minutes come from the
            // video config.
            void showVideoWallVip() {
                int showDuration = config.getInt("param_tts_video_single_convert_duration");
                tvTitle.setText("今日免费时长已用完，看一段广告");
                tvContent.setText(buildHighlightText("免费解锁", showDuration + "分钟"));
                tvTimeExpireTip.setVisibility(View.GONE);

                tvBtnAdWall.setVisibility(View.GONE);
                tvBtnVideo.setText("看广告加时长");
                btnVip.setText("开会员解锁无限时长");

                tvBtnVideo.setBackground(Util.getShapeRoundBg(0,0,Util.dipToPixel2(20)
                        ,0xFFFFD76E));
                btnVip.setBackground(Util.getShapeRoundBg(0,0,Util.dipToPixel2(20)
                        ,0x0D333333));

                adWallStyle = 2;
                EventBuild eventBuild = EventBuild.createEventBuild();
                eventBuild.set_entrance(videoEntrance);
                eventBuild.set_style1(String.valueOf(adWallStyle));
                ADEvent.adEvent2VideoEntrance(eventBuild);
                trackWindowAction("get_window_content", currDialogName, tvBtnVideo.getText().toString());
                trackWindowAction("get_window_content", currDialogName, btnVip.getText().toString());

            }

            // Neither ad is offered. No entrance event is sent, only the content event for the
            // single membership button.
            void showVipOnly() {
                tvTitle.setText("今日免费时长已用完");
                tvContent.setText(buildHighlightText("开会员", "无限畅听"));
                tvTimeExpireTip.setVisibility(View.GONE);

                tvBtnAdWall.setVisibility(View.GONE);
                tvBtnVideo.setVisibility(View.GONE);
                btnVip.setText("立即解锁");
                btnVip.setBackground(Util.getShapeRoundBg(0,0,Util.dipToPixel2(20)
                        ,0xFFFFD76E));

                adWallStyle = 2;
                trackWindowAction("get_window_content", currDialogName, btnVip.getText().toString());
            }

            @Override
            public void onReply(Bundle reply, Object... objects) {
                IreaderApplication.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // A null reply means no ad wall and entrance type 0.
                        boolean showAdWall = false;
                        int entranceType = 0;
                        if (reply != null) {
                            showAdWall = reply.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                            entranceType = reply.getInt("param_entrance_type", 0);
                        }
                        if (showAdWall) {
                            adWallBundle = reply;
                        }
                        // Video availability is checked only when there is no ad wall or the
                        // reply's entrance type is 2. For example, an ad wall with type 2 and an
                        // available video gives the combined layout, while an ad wall with type 1
                        // gives the ad-wall-only layout without checking video.
                        boolean watchVIDEOStyle = !showAdWall || entranceType == 2;
                        boolean isVideoAvailable = false;
                        if (watchVIDEOStyle) {
                            isVideoAvailable = isRewardVideoAvailable(rewardPosition, videoEntrance);
                            isVideoAvailable = isVideoAvailable && config != null;
                        }
                        if (showAdWall && isVideoAvailable) {
                            showAdWallVideoVip(reply);
                        } else if (showAdWall) {
                            showAdWallVip(reply);
                        } else if (isVideoAvailable) {
                            showVideoWallVip();
                        } else {
                            showVipOnly();
                        }
                        // Puts the chosen style into the bundle that startAdWall will receive when
                        // the ad-wall button is clicked.
                        if (adWallBundle != null) {
                            adWallBundle.putInt("param_ad_wall_event_style1", adWallStyle);
                        }
                        // The popup event is sent only after a layout has been chosen, once per
                        // reply.
                        trackWindowOpen("pop_window", currDialogName);
                    }
                });
            }
        });


        View.OnClickListener clickListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (closeIv == v) {
                    trackWindowAction("click_window", currDialogName, "关闭");
                    dismissCurrentDialog();
                    if (listener != null) {
                        listener.onClick(DialogClickListener.BUTTON_CLOSE);
                    }
                } else if (tvBtnVideo == v) {
                    trackWindowAction("click_window", currDialogName, tvBtnVideo.getText().toString());
                    dismissCurrentDialog();
                    // The wrapper records the watch time on a successful reward. It forwards every
                    // reply, successful or not, to the stored rewardCallback when there is one.
                    showRewardVideo(rewardPosition, videoEntrance, bookId, new Callback() {
                        @Override
                        public void onReply(Bundle reply, Object... objects) {
                            if (VideoAdConfig.isRewardOk(reply) && reply.getBoolean("reward_video_result")) {
                                SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time", Util.getServerTimeOrPhoneTime());
                            }
                            if (rewardCallback != null) {
                                rewardCallback.onReply(reply, objects);
                            }
                        }
                    });
                    trackTtsUnlockWindow("click_Window", "看视频解锁时长");
                    trackTtsExpiredClick("看视频解锁时长");
                    dismissCurrentDialog();
                } else if (tvBtnAdWall == v) {
                    trackWindowAction("click_window", currDialogName, tvBtnAdWall.getText().toString());
                    // Without a saved bundle, this branch only tracks the click and leaves the
                    // dialog open.
                    if (adWallBundle != null) {
                        AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", adWallBundle,
                                new Callback() {
                                    @Override
                                    public void onReply(Bundle reply, Object... objects) {
                                        if (reply == null) {
                                            return;
                                        }
                                        if (reply.getBoolean("listen_ad_wall_gain_ad_wall_reward_command")) {
                                            PluginRely.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //广告墙发奖成功
                                                    TtsGiftManager.getInstance().stopGiftTimer();
                                                }
                                            });
                                        }
                                    }
                                });
                        trackTtsExpiredClick("浏览资讯");
                        dismissCurrentDialog();
                    }
                } else if (btnVip == v) {
                    trackWindowAction("click_window", currDialogName, btnVip.getText().toString());
                    Bundle bundle = new Bundle();
                    //听书时长耗尽弹窗
                    bundle.putString("event_source_detail", "book_tts_expire");
                    bundle.putBoolean("need_auto_tts", hasListenBook);
                    TtsGiftManager.getInstance().openPrivilegePage(0, false, hasListenBook?-1:8468, bundle);
                    trackTtsUnlockWindow("click_Window", "开通会员");
                    trackTtsExpiredClick("开通会员");
                    dismissCurrentDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        closeIv.setOnClickListener(clickListener);
        tvBtnVideo.setOnClickListener(clickListener);
        tvBtnAdWall.setOnClickListener(clickListener);
        btnVip.setOnClickListener(clickListener);
        return dialogView;
    }

    /**
     * Colours from the end of prefix to the end of the string. For example, a highlight of 30
     * followed by the one-character minute suffix colours the last three characters. The inclusive
     * start means text inserted at the span's start would take the colour as well.
     */
    private static SpannableString buildHighlightText(String prefix, String highlight) {
        String prefixString = prefix + highlight;
        SpannableString spannableString = new SpannableString(prefixString);
        ForegroundColorSpan color = new ForegroundColorSpan(0xFFFF900D);
        spannableString.setSpan(color,
                prefix.length(),
                prefixString.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Message holder for the no-title dialog. Its text is set on the content view unchanged.
     */
    public static class DialogContent {
        public String text;
    }

    /**
     * Sends an unlock-window event with fixed block, position and content plus the current sound
     * type. The button field is added only when content is non-empty, so the popup call that
     * passes null omits it. Exceptions drop the event.
     */
    private void trackTtsUnlockWindow(String event, String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Window");
            jsonObject.put("position","时长解锁弹框");
            jsonObject.put("position_id", AudioRecoverUtils.getCurSoundTypeStr());
            jsonObject.put("content","听书业务");
            if (!TextUtils.isEmpty(content)) {
                jsonObject.put("button",content);
            }
            SensorsTracker.track2(event,jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Reports a button click on the TTS expiry window. The button name is always included, even if
     * empty.
     */
    public void trackTtsExpiredClick(String btnName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Window");
            jsonObject.put("position","TTS时长到期弹窗");
            jsonObject.put("content","TTS时长到期弹窗");
            jsonObject.put("button",btnName);
            SensorsTracker.track2("click_Window",jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Sent once per show of either expiry type, alongside the unlock-window popup event.
     */
    public void trackTtsExpiredPopup() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Window");
            jsonObject.put("position","TTS时长到期弹窗");
            jsonObject.put("content","TTS时长到期弹窗");
            SensorsTracker.track2("popup_Window",jsonObject);
        } catch (Exception e) {
        }
    }

    public void setTtsPlaying(boolean ttsPlaying) {
        this.ttsPlaying = ttsPlaying;
    }

    public boolean isTtsPlaying() {
        return ttsPlaying;
    }

    /**
     * Sends a show_video command through the ad proxy with the position, strategy entrance, book
     * id and the current adWallStyle. When no proxy is available, nothing is sent and callback is
     * never called.
     */
    public void showRewardVideo(String rewardPosition, String videoEntrance, String bookId, Callback callback) {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle request = new Bundle();
            request.putString("transact_command", "show_video");
            request.putString("reward_video_position", rewardPosition);
            request.putString("param_video_tactic_pos", videoEntrance);
            request.putString("param_video_bookid", bookId);
            request.putInt("param_ad_wall_event_style1", adWallStyle);
            adProxy.transact(request, callback);
        }
    }

    /**
     * Asks the proxy for the video text and waits for the returned bundle. The fee unit comes from
     * getType of rewardPosition alone. The result is an empty string when there is no proxy or no
     * result, and whatever getString returns, possibly null, when the key is missing.
     */
    public String fetchVideoText(String rewardPosition, String videoEntrance) {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        String videoText = "";
        if (adProxy != null) {
            Bundle request = new Bundle();
            request.putString("transact_command", "get_video_data");
            request.putString("reward_video_position", rewardPosition);
            request.putString("param_video_tactic_pos", videoEntrance);
            request.putString("param_video", "param_get_text");
            request.putInt("param_fee_unit", getType(rewardPosition));
            Bundle result = adProxy.transact(request, null);
            if (result != null) {
                videoText = result.getString("param_get_text");
            }
        }
        return videoText;
    }

}
