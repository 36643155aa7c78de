/*
 * Builds the text-to-speech player header entirely in code: a cover, a scrolling chapter title,
 * the book name, an add-to-shelf button, and a card showing the listening time left with a member
 * link and a watch-video link. The watch-video link depends on three pieces of shared state. The
 * first is whether the rewarded-video cooldown is over (unlockReady, set by startUnlockCountdown
 * and its timer). The second is whether an ad-wall entrance is offered (set by refreshAdWallState
 * from an asynchronous AdUtil reply). The third is the video strategy bundle from VideoAdConfig. A
 * tap on that link opens a combined dialog, starts the ad wall directly, or forwards the click to
 * the listener given through setClickListener. Callers push playback data through bindVoicePlay or
 * showUnlockTimer, which re-read the strategy, refresh the labels and restart the countdown.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.privilege.TtsGiftManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.ad.video.VideoAdConfig;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Extends ConstraintLayout so that every child is placed by the constraints built in initViews; no
 * XML layout is inflated for the header itself.
 */
public class PlayerHeaderLayoutNew extends ConstraintLayout {
    /**
     * 12dp in pixels, reused for the title margins, the spacer below the card, the top gap inside
     * the card and the square size of the arrow icons.
     */
    int defaultMargin = Util.dipToPixel2(12);
    public BookCornersView coverView;
    private LinearLayout chapterContainer;

    public TextView chapterTitleView;
    public TextView bookNameView;
    private TextView addShelfButton;
    private View.OnClickListener clickListener;
    /**
     * True when the latest ad-wall query said the entrance should be shown.
     */
    private boolean adWallEnabled;
    /**
     * With the wall enabled, true only for entrance type 2 and an existing video strategy; without
     * the wall, true whenever a video strategy exists. Enabled plus available means both options
     * are offered together in the dialog.
     */
    private boolean adWallAvailable;
    /**
     * Bundle from the latest query that said show; it is handed to AdUtil to start the wall and to
     * read the wall's reward count.
     */
    private Bundle adWallBundle;
    /**
     * Dialog currently built; dismissAdWallDialog sets it back to null.
     */
    private AlertDialog adWallDialog;
    /**
     * 1 when the wall and the video are offered together, 2 in the other cases; also written into
     * adWallBundle for event reporting.
     */
    private int rewardStyle;
    private static final int COVER_WIDTH = Util.dipToPixel2(52);
    private static final int COVER_HEIGHT = Util.dipToPixel2(52);
    public FadeImageDrawable progressView;
    private Group unlockGroup;
    private TextView timePopView;
    private TextView listenTimeView;
    private TextView memberTextView;
    private TextView watchVideoTextView;
    /**
     * Only the latest timer is kept here; startUnlockCountdown cancels the stored one before
     * replacing it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Text for the dialog's video button while the cooldown runs; rewritten on every tick and on
     * finish.
     */
    private String unlockHint;

    /**
     * Button names sent with the click and exposure analytics events.
     */
    private static final String BUTTON_WATCH_AD = "看广告按钮";
    private static final String BUTTON_MEMBER = "会员按钮";
    private static final String BUTTON_WATCH_NEWS = "看资讯按钮";
    private static final String BUTTON_REWARD_VIDEO = "激励视频按钮";




    /**
     * 获取激励视频配置
     */
    private Bundle getVideoConfig() {
        // Returns the strategy bundle or null; null disables the video path in isAdWallReady and
        // makes getUnlockRemainMillis return its sentinel.
        return VideoAdConfig.getTtsVideoConfig();
    }

    /**
     * Returns true unconditionally, so each check that combines it with other conditions depends
     * only on those other conditions.
     */
    public boolean canListen() {
        return true;
    }
    /**
     * 从策略配置中读取单次转换分钟数，根据分钟数动态生成文案
     */
    private void loadUnlockConfig() {
        // Without a strategy, or with a minute count that is not positive, unlockMinutes and both
        // labels keep their current values.
        Bundle bundle = VideoAdConfig.getTtsVideoConfig();
        if (bundle != null) {
            // A missing key yields 0 from Bundle.getInt, which is treated the same as not
            // configured.
            int convertMins = bundle.getInt("param_tts_video_single_convert_duration");
            if (convertMins > 0) {
                unlockMinutes = convertMins;
                memberUnlockText = "会员解锁无限时长";
                watchVideoLabel = "看视频再加" + convertMins + "分钟";
            }
        }
        // Empty text or the literal string null falls back to the default labels.
        if (TextUtils.isEmpty(memberUnlockText) || "null".equalsIgnoreCase(memberUnlockText)) {
            memberUnlockText = memberLabel;
        }
        if (TextUtils.isEmpty(watchVideoLabel) || "null".equalsIgnoreCase(watchVideoLabel)) {
            watchVideoLabel = watchLabel;
        }
    }

    /**
     * Builds the content of the combined unlock dialog. It reassigns the watchAdButton field to
     * this view's button, so later refreshes reach only the newest dialog. It reads adWallBundle
     * and unlockMinutes at build time, so the numbers shown do not change while the dialog stays
     * open.
     */
    private View createAdWallView() {
        View inflate = View.inflate(getContext(), R.layout.dialog_video_ad_wall, null);
        NightShadowLinearLayout contentLayout = inflate.findViewById(R.id.Id_dialog_content_root);
        contentLayout.setCorners(Util.dipToPixel4(12.0F), 15);
        contentLayout.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);
        ImageView closeButton = inflate.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(closeButton, PluginRely.getEnableNight());
        TextView title = inflate.findViewById(R.id.Id_dialog_title_tv);
        TextView content = inflate.findViewById(R.id.Id_dialog_content_tv);
        TextView tip = inflate.findViewById(R.id.Id_dialog_content_tip);
        TextView watchAdWall = inflate.findViewById(R.id.Id_dialog_btn_watch_ad_wall);
        watchAdButton = inflate.findViewById(R.id.Id_dialog_btn_watch_ad);
        int adWallRewardCount = AdUtil.getAdWallRewardCount(adWallBundle);
        int videoRewardCount = unlockMinutes;
        // The headline promises the larger of the two rewards: a wall reward of 15 and
        // unlockMinutes of 10 show 15 minutes.
        int gainCount = Math.max(adWallRewardCount, videoRewardCount);
        title.setText("看一段广告，领取更多听书时长");
        SpannableString medium = buildHighlightText("免费解锁", gainCount + "分钟");
        content.setText(medium);
        watchAdWall.setText("看资讯解锁" + adWallRewardCount + "分钟");
        // False skips the is-showing check, because the dialog does not exist yet while its view
        // is being built.
        updateWatchAdButton(false);
        watchAdWall.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
        View.OnClickListener clickListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // One listener serves all three buttons. Close always dismisses. The video button
                // dismisses only when onUnlockClicked accepted the tap. The wall button starts the
                // wall and then dismisses.
                if (closeButton == v) {
                    dismissAdWallDialog();
                } else if (watchAdButton == v) {
                    if (onUnlockClicked()) {
                        dismissAdWallDialog();
                    }
                } else if (watchAdWall == v) {
                    startAdWall();
                    dismissAdWallDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        watchAdWall.setOnClickListener(clickListener);
        watchAdButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        return inflate;
    }

    private boolean isAdWallReady() {
        // The video path is usable only with a strategy bundle and after the cooldown has ended.
        return getVideoConfig() != null && canListen() && unlockReady;
    }

    private boolean isAdWallDialogShowing() {
        return adWallDialog != null ? adWallDialog.isShowing() : false;
    }

    private void dismissAdWallDialog() {
        // Any exception from dismiss is swallowed, and the finally block clears the field in every
        // case. Afterwards isAdWallDialogShowing reports false and refreshWatchAdButton does
        // nothing.
        try {
            if (adWallDialog != null && adWallDialog.isShowing()) {
                adWallDialog.dismiss();
            }
        } catch (Exception e) {
            // ignore
        } finally {
            adWallDialog = null;
        }
    }

    /**
     * Colors only the tail of the text. For prefix 免费解锁 and highlight 10分钟, both four characters
     * long, the span covers indices 4 to 8.
     */
    private static SpannableString buildHighlightText(String prefix, String highlightPart) {
        String full = prefix + highlightPart;
        SpannableString spannableString = new SpannableString(full);
        ForegroundColorSpan span = new ForegroundColorSpan(0xffff900d);
        spannableString.setSpan(span, prefix.length(), full.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Video button of the most recently built dialog view; null until the first dialog is built.
     */
    private TextView watchAdButton;

    /**
     * With checkState true, the button is updated only while the dialog is showing.
     */
    private void updateWatchAdButton(boolean checkState) {
        if (checkState && !isAdWallDialogShowing()) {
            return;
        }
        if (watchAdButton == null) {
            return;
        }
        String buttonText;
        int textColor;
        // When ready, the button shows the unlock offer in dark text. Otherwise the text is dimmed
        // and shows the countdown hint if one exists, and the same offer if not.
        if (isAdWallReady()) {
            textColor = 0xff222222;
            buttonText = buildWatchVideoText();
        } else {
            textColor = 0x4d333333;
            if (!unlockReady) {
                buttonText = TextUtils.isEmpty(unlockHint) ? buildWatchVideoText() : unlockHint;
            } else {
                buttonText = buildWatchVideoText();
            }
        }
        watchAdButton.setText(buttonText);
        watchAdButton.setTextColor(textColor);
        // The background is the same in both states; only text and color signal readiness.
        watchAdButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x40FFD76E));
    }

    /**
     * The gift bubble is shown only when all of these hold: today's send-sign count is non-zero,
     * the gift manager does not ask to skip the bubble, no gift is recorded locally for today, the
     * strategy's merge flag is 1 and its daily gift minutes are positive.
     */
    private void updateGiftState() {
        int todaySendSign = AdUtil.getTodayCount("param_video_today_send_sign");
        LOG.I(TTS_UNLOCK_INFO,"今天"+",听书时长赠送判断状态"+",真人听书："+(todaySendSign == 0 ? "待赠送" : "不赠送"));
        boolean isVipUser = TtsGiftManager.getInstance().shouldSkipBubble();
        boolean shouldGift = todaySendSign != 0 && !isVipUser;
        if (shouldGift) {
            boolean hasGift = TtsGiftManager.getInstance().hasLocalTodayRecord();
            LOG.I(TTS_UNLOCK_INFO,hasGift ? " 已经赠送过 " : " 未赠送过 ");
            if (!hasGift) {
                Bundle adConfig = VideoAdConfig.getTtsVideoConfig();
                // If the other conditions pass but the strategy is missing, or the merge flag is
                // not 1, the bubble's visibility is left as it was.
                if (adConfig != null) {
                    int isMerge = adConfig.getInt("param_tts_video_is_merge_video", 0);
                    LOG.I(TTS_UNLOCK_INFO,isMerge == 1 ? " 合并 " : " 不合并 ");
                    if (isMerge == 1) {
                        int dayMinutes = adConfig.getInt("param_tts_video_single_day_gift_time", 0);
                        LOG.I(TTS_UNLOCK_INFO," 每日赠送时长：" + dayMinutes + "分钟");
                        if (dayMinutes > 0 && timePopView != null) {
                            // Records through AdUtil's daily counter that today's pop tip was
                            // shown.
                            AdUtil.setTodayCount("param_video_today_send_pop_tip", 1);
                            timePopView.setVisibility(View.VISIBLE);
                            timePopView.setBackgroundResource(R.drawable.left_bottom_angle_bg_10dp);
                            timePopView.setText("多送" + dayMinutes + "分钟");
                        }
                    }
                }
            } else if (timePopView != null) {
                // A local gift record for today hides the bubble and removes its background.
                timePopView.setBackgroundDrawable(null);
                timePopView.setVisibility(View.GONE);
            }
        } else if (timePopView != null) {
            timePopView.setBackgroundDrawable(null);
            timePopView.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the dialog's button only if the dialog is open.
     */
    private void refreshWatchAdButton() {
        updateWatchAdButton(true);
    }

    /**
     * Recomputes the card's watch-video label, its text color and its arrow from the ad-wall flags
     * and the cooldown.
     */
    private void updateUnlockArrow() {
        if (watchVideoTextView == null) {
            return;
        }
        int arrowColor = 0xffffffff;
        Drawable arrow = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light);
        int textColor = 0x4dffffff;
        String secondaryText;
        // Any enabled wall shows adWallRewardText. Without the wall, the label shows the countdown
        // while the cooldown runs and the default video label otherwise, with a gray, dimmed arrow
        // during the cooldown.
        if (adWallEnabled && adWallAvailable) {
            secondaryText = adWallRewardText;
        } else if (adWallEnabled) {
            secondaryText = adWallRewardText;
        } else {
            secondaryText = !unlockReady && canListen() ? countdownText : watchVideoLabel;
            if (!unlockReady) {
                arrow = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_gray);
                arrowColor = 0x4dffffff;
            }
        }
        // Without a video strategy the arrow is gray and the text keeps the dim default color;
        // with one, the text takes the arrow color chosen above.
        if (!canListen() || getVideoConfig() == null) {
            arrow = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_gray);
        } else {
            textColor = arrowColor;
        }
        // A drawable draws nothing until its bounds are set; setCompoundDrawables uses these
        // bounds, so the arrow is drawn as a 12dp square.
        arrow.setBounds(0, 0, defaultMargin, defaultMargin);
        watchVideoTextView.setText(secondaryText);
        watchVideoTextView.setTextColor(textColor);
        watchVideoTextView.setCompoundDrawables(null, null, arrow, null);
    }

    /**
     * Builds the new view first and then replaces any dialog still on screen, so adWallDialog
     * refers to at most one dialog.
     */
    private void showAdWallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        builder.setView(createAdWallView());
        if (adWallDialog != null && adWallDialog.isShowing()) {
            dismissAdWallDialog();
        }
        adWallDialog = builder.create();
        // Touches outside are ignored, and the key listener consumes the back key. Only the
        // dialog's own buttons can close it.
        adWallDialog.setCanceledOnTouchOutside(false);
        adWallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the global dialog flag whenever the dialog goes away, whichever button
                // closed it.
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        adWallDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        adWallDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Each showing reports entrance events for both the ad wall and the video, each
                // with style 1.
                EventBuild eventBuild = EventBuild.createEventBuild();
                eventBuild.set_entrance(ENTRANCE_AD_WALL);
                eventBuild.set_style1(String.valueOf(1));
                ADEvent.adEvent2AdWallEntrance(eventBuild);
                EventBuild videoBuild = EventBuild.createEventBuild();
                videoBuild.set_entrance(ENTRANCE_VIDEO);
                videoBuild.set_style1(String.valueOf(1));
                ADEvent.adEvent2VideoEntrance(videoBuild);
            }
        });
        adWallDialog.show();
    }

    /**
     * Returns false and shows a toast while the video path is not ready, which keeps the dialog
     * open. Otherwise it forwards the tap to the outer listener with watchVideoTextView as the
     * source, so the listener handles it like a tap on the card's label. With no listener set it
     * still returns true.
     */
    private boolean onUnlockClicked() {
        if (!isAdWallReady()) {
            APP.showToast("视频准备中，请稍后再来～～");
            return false;
        }
        if (clickListener != null) {
            clickListener.onClick(getWatchVideoTextView());
        }
        return true;
    }

    /**
     * With no strategy, unlockMinutes stays 0 and the text offers 0 minutes.
     */
    private String buildWatchVideoText() {
        return "看视频解锁" + unlockMinutes + "分钟";
    }

    /**
     * Creates every child in code and links them by resource id. ConstraintLayout resolves these
     * ids at layout time, so the title container can point at the shelf button before that button
     * is added.
     */
    private void initViews(Context context) {
        // Fills the parent's width and wraps the height, with 20dp side padding.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int sideGapPx = Util.dipToPixel2(16);
        int padding = Util.dipToPixel2(20);
        setPadding(padding, 0, padding, 0);
        // 封面
        coverView = new BookCornersView(context);
        coverView.setId(R.id.id_iv_cover);
        coverView.setRoundEnabled(true);
        coverView.setCorners(Util.dipToPixel2(4), 15);
        LayoutParams coverParams = new LayoutParams(COVER_WIDTH, COVER_HEIGHT);
        coverParams.startToStart = LayoutParams.PARENT_ID;
        coverParams.topToTop = LayoutParams.PARENT_ID;
        addView(coverView, coverParams);

        // 标题区域
        chapterContainer = new LinearLayout(getContext());
        chapterContainer.setId(R.id.id_chapter_title_container);
        chapterContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutParams containerConstraint = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        containerConstraint.startToEnd = R.id.id_iv_cover;
        containerConstraint.topToTop = R.id.id_iv_cover;
        containerConstraint.endToStart = R.id.listen_add_bkshelf;
        containerConstraint.leftMargin = defaultMargin;
        containerConstraint.rightMargin = defaultMargin;
        addView(chapterContainer, containerConstraint);
        // isSelected returns true so the marquee keeps scrolling without the view holding focus; a
        // TextView marquee runs only while the view is selected or focused.
        chapterTitleView = new LineTextView(context) {
            @Override
            public boolean isSelected() {
                return true;
            }
        };
        chapterTitleView.setMaxLines(1);
        chapterTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        chapterTitleView.setMarqueeRepeatLimit(-1);
        chapterTitleView.setSingleLine();
        chapterTitleView.requestFocus();
        chapterTitleView.setFocusableInTouchMode(true);
        chapterTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        chapterTitleView.setIncludeFontPadding(false);
        chapterTitleView.setTextColor(0xe5ffffff);
        ViewGroup.LayoutParams titleParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chapterContainer.addView(chapterTitleView, titleParams);
        bookNameView = new TextView(context);
        bookNameView.setTextColor(getResources().getColor(R.color.color_B3FFFFFF));
        bookNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bookNameView.setSingleLine();
        bookNameView.setEllipsize(TextUtils.TruncateAt.END);
        bookNameView.setIncludeFontPadding(false);
        Drawable rightArrow = getResources().getDrawable(R.drawable.title_right_arrow_ic);
        // The bounds start 4dp in, which leaves a 4dp gap between the book name and its arrow.
        rightArrow.setBounds(Util.dipToPixel2(4), 0, rightArrow.getMinimumWidth() + Util.dipToPixel2(4), rightArrow.getMinimumHeight());
        bookNameView.setPadding(0, 2, Util.dipToPixel2(2), Util.dipToPixel2(3));
        bookNameView.setCompoundDrawables(null, null, rightArrow, null);
        LinearLayout.LayoutParams bookNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bookNameParams.topMargin = Util.dipToPixel2(8);
        chapterContainer.addView(bookNameView, bookNameParams);

        addShelfButton = new TextView(context);
        addShelfButton.setId(R.id.listen_add_bkshelf);
        addShelfButton.setText("加入书架");
        addShelfButton.setTextColor(0xFFFFFFFF);
        addShelfButton.setGravity(Gravity.CENTER);
        addShelfButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addShelfButton.setPadding(Util.dipToPixel2(13), 0, Util.dipToPixel2(13), 0);
        addShelfButton.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(16), 0x26ffffff));
        LayoutParams bookParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Util.dipToPixel2(32));
        bookParams.topToTop = R.id.id_iv_cover;
        bookParams.bottomToBottom = R.id.id_iv_cover;
        bookParams.endToEnd = LayoutParams.PARENT_ID;
        addView(addShelfButton, bookParams);

        View divider = new View(getContext());
        divider.setId(R.id.divider);
        // A blank view as tall as the side padding (20dp), used only as a vertical spacer between
        // the header row and the card.
        ConstraintLayout.LayoutParams dividerParams = new ConstraintLayout.LayoutParams(0, padding);
        dividerParams.startToStart = LayoutParams.PARENT_ID;
        dividerParams.endToEnd = LayoutParams.PARENT_ID;
        dividerParams.topToBottom = R.id.id_iv_cover;
        addView(divider, dividerParams);

        View cardBg = new View(getContext());
        cardBg.setId(R.id.card_bg);
        cardBg.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), 0x26ffffff));
        // Rounded translucent card, 72dp tall, spanning the width inside the padding; the time
        // text, gift bubble and link row are anchored to it.
        LayoutParams cardParams = new LayoutParams(0, Util.dipToPixel2(72));
        cardParams.startToStart = LayoutParams.PARENT_ID;
        cardParams.endToEnd = LayoutParams.PARENT_ID;
        cardParams.topToBottom = R.id.divider;
        addView(cardBg, cardParams);

        TextView idTime = new TextView(getContext());
        idTime.setId(R.id.id_time);
        idTime.setTextColor(0xffffffff);
        idTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        idTime.setSingleLine();
        idTime.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams timeParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeParams.startToStart = R.id.card_bg;
        timeParams.endToEnd = R.id.card_bg;
        timeParams.topToTop = R.id.card_bg;
        timeParams.topMargin = defaultMargin;
        timeParams.leftMargin = sideGapPx;
        timeParams.rightMargin = sideGapPx;
        addView(idTime, timeParams);
        // Kept as listenTimeView so setRemainTimeText can update it.
        listenTimeView = idTime;

        TextView idListenTimePop = new TextView(getContext());
        // Starts hidden; only updateGiftState shows it.
        idListenTimePop.setVisibility(GONE);
        idListenTimePop.setId(R.id.id_listen_time_pop);
        idListenTimePop.setGravity(Gravity.CENTER);
        idListenTimePop.setTextColor(0xffffffff);
        // The single-argument setTextSize uses sp units.
        idListenTimePop.setTextSize(10);
        idListenTimePop.setSingleLine();
        idListenTimePop.setEllipsize(TextUtils.TruncateAt.END);
        idListenTimePop.setPadding(popPaddingHorizontal, popPaddingVertical, popPaddingHorizontal, popPaddingVertical);
        LayoutParams idListenTimePopParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        idListenTimePopParams.endToEnd = R.id.card_bg;
        idListenTimePopParams.topToTop = R.id.card_bg;
        idListenTimePopParams.rightMargin = sideGapPx;
        idListenTimePopParams.topMargin = padding;
        addView(idListenTimePop, idListenTimePopParams);
        timePopView = idListenTimePop;

        LinearLayout idContainer = new LinearLayout(getContext());
        idContainer.setId(R.id.id_container);
        idContainer.setOrientation(LinearLayout.HORIZONTAL);
        idContainer.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams containerParamsConstraint = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParamsConstraint.startToStart = R.id.card_bg;
        containerParamsConstraint.endToEnd = R.id.card_bg;
        containerParamsConstraint.topToBottom = R.id.id_time;
        containerParamsConstraint.topMargin = defaultMargin;
        containerParamsConstraint.leftMargin = sideGapPx;
        containerParamsConstraint.rightMargin = sideGapPx;
        addView(idContainer, containerParamsConstraint);
        // Holds the member label, a 1dp separator and the watch-video label; with weight 1 each,
        // the two labels split the remaining width evenly.
        bottomRow = idContainer;

        memberTextView = new TextView(getContext());
        memberTextView.setTextColor(0xffffffff);
        memberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        memberTextView.setSingleLine();
        memberTextView.setEllipsize(TextUtils.TruncateAt.END);
        memberTextView.setText(memberUnlockText);
        memberTextView.setGravity(Gravity.CENTER_VERTICAL);
        memberTextView.setMaxEms(6);
        Drawable rightPadImageView = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light);
        // The arrow is shifted down by arrowPadding so it lines up with the text.
        rightPadImageView.setBounds(0, arrowPadding, defaultMargin, defaultMargin + arrowPadding);
        memberTextView.setCompoundDrawables(null, null, rightPadImageView, null);
        LinearLayout.LayoutParams memberTextViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        memberTextViewParams.weight = 1.0f;
        bottomRow.addView(memberTextView, memberTextViewParams);

        View viewDivider = new View(getContext());
        viewDivider.setBackgroundColor(0x33ffffff);
        LinearLayout.LayoutParams viewDividerParams = new LinearLayout.LayoutParams(Util.dipToPixel2(1), Util.dipToPixel2(16));
        viewDividerParams.topMargin = arrowPadding;
        viewDividerParams.leftMargin = sideGapPx;
        viewDividerParams.rightMargin = sideGapPx;
        bottomRow.addView(viewDivider, viewDividerParams);

        watchVideoTextView = new TextView(getContext());
        watchVideoTextView.setTextColor(0xffffffff);
        watchVideoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        watchVideoTextView.setSingleLine();
        watchVideoTextView.setEllipsize(TextUtils.TruncateAt.END);
        watchVideoTextView.setText(watchVideoLabel);
        watchVideoTextView.setMaxEms(6);
        watchVideoTextView.setGravity(Gravity.CENTER_VERTICAL);
        Drawable rightPadViewDrawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light);
        rightPadViewDrawable.setBounds(0, arrowPadding, defaultMargin, defaultMargin + arrowPadding);
        watchVideoTextView.setCompoundDrawables(null, null, rightPadViewDrawable, null);
        LinearLayout.LayoutParams watchVideoTextViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        watchVideoTextViewParams.weight = 1.0f;
        bottomRow.addView(watchVideoTextView, watchVideoTextViewParams);

        View divider1 = new View(getContext());
        divider1.setId(R.id.divider_1);
        ConstraintLayout.LayoutParams divider1Params = new ConstraintLayout.LayoutParams(0, defaultMargin);
        divider1Params.startToStart = LayoutParams.PARENT_ID;
        divider1Params.endToEnd = LayoutParams.PARENT_ID;
        divider1Params.topToBottom = R.id.card_bg;
        addView(divider1, divider1Params);

        // The Group changes the visibility of all five referenced card views at once.
        // showUnlockTimer toggles it, and refreshAdWallState reads its visibility to decide
        // whether to send exposure events.
        Group constraintGroup = new Group(getContext());
        LayoutParams constraintGroupParams = new LayoutParams(0, 0);
        constraintGroupParams.startToStart = LayoutParams.PARENT_ID;
        constraintGroupParams.topToTop = LayoutParams.PARENT_ID;
        constraintGroup.setReferencedIds(new int[]{R.id.card_bg, R.id.id_time, R.id.id_listen_time_pop, R.id.id_container, R.id.divider_1});
        addView(constraintGroup, constraintGroupParams);
        unlockGroup = constraintGroup;
    }

    /**
     * Starts the ad wall only once a wall bundle has been received. A reply carrying the
     * reward-count command refreshes the wall state without exposure tracking. A reply with a
     * granted reward stops the gift timer. Both UI steps are posted to the main thread.
     */
    private void startAdWall() {
        if (adWallBundle != null) {
            AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", adWallBundle, new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... objects) {
                    if (bundle != null && "listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2"))) {
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshAdWallState(false);
                            }
                        });
                    }
                    // Null replies stop here, after the first check has already skipped them.
                    if (bundle == null) {
                        return;
                    }
                    boolean gainReward = bundle.getBoolean("listen_ad_wall_gain_ad_wall_reward_command");
                    if (!gainReward) {
                        return;
                    }
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TtsGiftManager.getInstance().stopGiftTimer();
                        }
                    });
                }
            });
        }
    }
    public TextView getAddShelfButton(){
        return addShelfButton;
    }
    /**
     * Time in milliseconds taken from the gift manager's timer; used in the toast of the
     * watch-video handler.
     */
    public long getUnlockWaitTime(){
        return TtsGiftManager.getInstance().getTimerUsedMs();
    }

    public TextView getBookNameView(){
        return bookNameView;
    }
    public TextView getChapterTitleView(){
        return chapterTitleView;
    }
    public int getRewardStyle() {
        return rewardStyle;
    }

    /**
     * 距离下次可看视频解锁的剩余毫秒数，无策略时返回 Integer.MAX_VALUE
     */
    public long getUnlockRemainMillis() {
        // Integer.MAX_VALUE is a sentinel meaning no strategy, which startUnlockCountdown tests by
        // equality.
        Bundle config = getVideoConfig();
        if (config == null) {
            if (PluginRely.isDebuggable())
                LOG.D("TTS_unlock", "TTSPlayerFragment: 异常情况，此时不应该显示解锁条  获取到的策略为空");
            LOG.I(TTS_UNLOCK_INFO," 策略异常，无法获取间隔时间！");
            return Integer.MAX_VALUE;
        }
        int intervalMinutes = config.getInt("param_tts_video_interval");
        // Example: an interval of 30 minutes gives 1,800,000 ms. If the last reward was 600,000 ms
        // ago, 1,200,000 ms remain. A result of 0 or less means the cooldown is over, and a stored
        // time of 0 gives a large negative result.
        long intervalMillis = 60 * 1000L * intervalMinutes;
        LOG.I(TTS_UNLOCK_INFO," 获取的间隔时间：" + intervalMinutes + "分钟 ");
        long lastGetTtsDurationTime = SPHelperTemp.getInstance().getLong(KEY_LATEST_WATCH_VIDEO_GET_TTS_DURATION_TIME, 0);
        LOG.I(TTS_UNLOCK_INFO," 上次观看的时间：" + lastGetTtsDurationTime + "毫秒 ");

        // If the clock reads earlier than the stored time, the stored time is reset to now and
        // saved. The result is then exactly the full interval rather than more than one interval.
        if (PluginRely.getServerTimeOrPhoneTime() < lastGetTtsDurationTime) {
            lastGetTtsDurationTime = PluginRely.getServerTimeOrPhoneTime();
            LOG.I(TTS_UNLOCK_INFO," 异常情况，当前的时间戳比上次观看的时间戳还小 ");
            SPHelperTemp.getInstance().setLong(KEY_LATEST_WATCH_VIDEO_GET_TTS_DURATION_TIME, lastGetTtsDurationTime);
        }
        return intervalMillis - (PluginRely.getServerTimeOrPhoneTime() - lastGetTtsDurationTime);
    }
    public View getWatchVideoTextView() {
        return watchVideoTextView;
    }
    public BookCornersView getCoverView(){
        return coverView;
    }

    public FadeImageDrawable getProgressView() {
        return progressView;
    }

    public View getMemberTextView() {
        return memberTextView;
    }

    /**
     * Public entry that refreshes the wall state with exposure tracking enabled.
     */
    public void onAdWallRefresh() {
        refreshAdWallState(true);
    }
    /**
     * Asks AdUtil whether the ad-wall entrance should be shown and applies the reply on the UI
     * thread. A null reply counts as hidden with entrance 0.
     */
    private void refreshAdWallState(final boolean needTrackEvent) {
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objects) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isShow = false;
                        int entrance = 0;
                        if (bundle != null) {
                            isShow = bundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                            entrance = bundle.getInt("param_entrance_type", 0);
                        }
                        if (isShow) {
                            // adWallBundle is replaced only by a reply that says show, so an older
                            // bundle survives a later reply that says hide.
                            adWallBundle = bundle;
                        }
                        adWallEnabled = isShow;
                        if (adWallEnabled) {
                            adWallAvailable = entrance == 2;
                        } else {
                            adWallAvailable = true;
                        }
                        if (adWallAvailable) {
                            Bundle videoConfig = VideoAdConfig.getTtsVideoConfig();
                            adWallAvailable = videoConfig != null;
                        }
                        // Example: a wall reward of 20 and unlockMinutes of 10 give 免费领20分钟 with
                        // style 1. A wall without the video shows the wall reward alone with style
                        // 2.
                        if (adWallEnabled && adWallAvailable) {
                            rewardStyle = 1;
                            int rewardCount = AdUtil.getAdWallRewardCount(bundle);
                            int videoCount = unlockMinutes;
                            int displayCount = Math.max(rewardCount, videoCount);
                            adWallRewardText = "免费领" + displayCount + "分钟";
                        } else if (adWallEnabled) {
                            rewardStyle = 2;
                            int rewardCount = AdUtil.getAdWallRewardCount(bundle);
                            adWallRewardText = "看资讯加" + rewardCount + "分钟";
                        } else {
                            rewardStyle = 2;
                        }
                        // Both labels are refreshed after every reply, whichever branch ran.
                        updateUnlockArrow();
                        refreshWatchAdButton();
                        if (adWallBundle != null) {
                            // Stamps the chosen style into the wall bundle so events raised while
                            // starting the wall carry it.
                            adWallBundle.putInt("param_ad_wall_event_style1", rewardStyle);
                        }
                        // Exposure events are sent only when requested, enabled by the A/B switch
                        // and while the card is visible. One set of events matches the current
                        // mode, and the member button exposure follows in every case.
                        if (needTrackEvent && ABTestUtil.isUnlockExposureTrackEnabled() && unlockGroup.getVisibility() == View.VISIBLE) {
                            if (adWallEnabled && adWallAvailable) {
                                trackGetEvent(BUTTON_WATCH_AD);
                            } else if (adWallEnabled) {
                                EventBuild eventBuild = EventBuild.createEventBuild();
                                eventBuild.set_entrance(ENTRANCE_AD_WALL);
                                eventBuild.set_style1(String.valueOf(2));
                                ADEvent.adEvent2AdWallEntrance(eventBuild);
                                trackGetEvent(BUTTON_WATCH_NEWS);
                            } else {
                                EventBuild eventBuild = EventBuild.createEventBuild();
                                eventBuild.set_entrance(ENTRANCE_VIDEO);
                                eventBuild.set_style1(String.valueOf(2));
                                ADEvent.adEvent2VideoEntrance(eventBuild);
                                trackGetEvent(BUTTON_REWARD_VIDEO);
                            }
                            trackGetEvent(BUTTON_MEMBER);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores the listener for onUnlockClicked and attaches it directly to the cover, title, book
     * name and shelf button. The member and watch-video labels get wrappers that report a click
     * event before acting. All these views exist from construction, so this may be called at any
     * time afterwards.
     */
    public void setClickListener(OnClickListener listener) {
        this.clickListener = listener;
        bookNameView.setOnClickListener(listener);
        chapterTitleView.setOnClickListener(listener);
        coverView.setOnClickListener(listener);
        addShelfButton.setOnClickListener(listener);

        memberTextView.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                trackClickEvent(BUTTON_MEMBER);
                if (listener != null) {
                    listener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        watchVideoTextView.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Covers the wall-only case: the wall is enabled and a bundle exists to start it.
                boolean mayWatchAdWall = adWallEnabled && adWallBundle != null;
                // The reported button name follows the same three-way choice as the action below.
                if (adWallEnabled && adWallAvailable) {
                    trackClickEvent(BUTTON_WATCH_AD);
                } else if (mayWatchAdWall) {
                    trackClickEvent(BUTTON_WATCH_NEWS);
                } else {
                    trackClickEvent(BUTTON_REWARD_VIDEO);
                }
                if (!canListen()) {
                    APP.showToast("还可听" + TtsUtils.formatHours(getUnlockWaitTime()) + "小时，快去听书吧～～");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Both offered: show the combined dialog. Wall only: launch the wall directly.
                // Otherwise try the video path, which shows a toast while it is not ready.
                if (adWallEnabled && adWallAvailable) {
                    showAdWallDialog();
                } else if (mayWatchAdWall) {
                    startAdWall();
                } else {
                    onUnlockClicked();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public BookCornersView getBookCornersView() {
        return coverView;
    }

    public TextView getChapterTextView() {
        return chapterTitleView;
    }

    public TextView getVipTextView() {
        return memberTextView;
    }

    public TextView getTitleView() {
        return bookNameView;
    }

    public View getWatchVideoView() {
        return watchVideoTextView;
    }

    public View getTimePopView() {
        return timePopView;
    }

    /** The unlock card: shown while time can be unlocked, with the time left. */
    public void updateUnlockState(boolean canUnlock, String remainTime) {
        showUnlockTimer(canUnlock, remainTime);
    }

    public void startCountdown() {
        startUnlockCountdown();
    }

    /** The first value of the session arrived: the ad-wall entrance is looked up. */
    public void onFirstVoicePlay() {
        onAdWallRefresh();
    }

    public void updateVoicePlay(TTSPlayPage.VoicePlay voicePlay) {
        bindVoicePlay(voicePlay);
    }

    public void setChapterTitle(String title) {
        chapterTitleView.setText(title);
    }

    /**
     * Null is ignored. Otherwise it fills the title and book name, shows the remaining free time
     * as formatted by TtsUtils, updates the shelf button and restarts the cooldown timer.
     */
    public void bindVoicePlay(TTSPlayPage.VoicePlay voicePlay) {
        if (voicePlay == null) {
            return;
        }
        setChapterTitle(voicePlay.chapterName);
        bookNameView.setText(voicePlay.bookName);
        showUnlockTimer(voicePlay.isShowTimer, TtsUtils.formatDurationHms(voicePlay.remainFreeTime).toString());
        updateAddShelfState(voicePlay);
        // showUnlockTimer has already called this once. When time remains, this call cancels the
        // timer just started and starts another one for the same span.
        startUnlockCountdown();
    }

    /**
     * Sends a click_Item analytics event; trackGetEvent sends the same properties as get_Item for
     * exposures. Exceptions from building or sending are caught and printed, so tracking does not
     * throw to the caller.
     */
    public void trackClickEvent(String buttonName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", "TTS听书");
            properties.put("content", "听书业务");
            properties.put("block", "item");
            properties.put("button", buttonName);
            properties.put("item_id", PluginRely.getTTSListenBookId());
            MineRely.sensorsTrack("click_Item", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackGetEvent(String buttonName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", "TTS听书");
            properties.put("content", "听书业务");
            properties.put("block", "item");
            properties.put("button", buttonName);
            properties.put("item_id", PluginRely.getTTSListenBookId());
            MineRely.sensorsTrack("get_Item", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the whole card through the Group, and updates the remaining-time text and
     * gift bubble only when showing. Strategy, labels and countdown are refreshed in both cases.
     * Nothing happens before initViews has created the Group.
     */
    public void showUnlockTimer(boolean show, String remainTime) {
        if (unlockGroup != null) {
            unlockGroup.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                setRemainTimeText(remainTime);
                updateGiftState();
            }
            loadUnlockConfig();
            memberTextView.setText(memberUnlockText);
            updateUnlockArrow();
            refreshWatchAdButton();
            startUnlockCountdown();
        }
    }

    /**
     * Accepts only text that splits into exactly three parts on colons: 01:02:03 is shown as is,
     * while 02:03, an empty string or null all show 00:00:00.
     */
    public void setRemainTimeText(String timeText) {
        String text;
        if (!TextUtils.isEmpty(timeText)) {
            String[] split = timeText.split(":");
            if (split.length == 3) {
                text = "剩余听书时长：" + split[0] + ":" + split[1] + ":" + split[2];
            } else {
                text = "剩余听书时长：00:00:00";
            }
        } else {
            text = "剩余听书时长：00:00:00";
        }
        if (listenTimeView != null) {
            listenTimeView.setText(text);
        }
    }

    /**
     * Has three outcomes. With no strategy, the cooldown is treated as running and the hint falls
     * back to the offer text, without redrawing any view or touching a running timer. With no time
     * left, the labels switch to ready at once. Otherwise a one-second timer counts down the
     * remaining time.
     */
    public void startUnlockCountdown() {
        long remainingMillis = getUnlockRemainMillis();
        if (remainingMillis == Integer.MAX_VALUE) {
            unlockReady = false;
            unlockHint = buildWatchVideoText();
        } else if (remainingMillis <= 0) {
            unlockReady = true;
            updateUnlockArrow();
            refreshWatchAdButton();
        } else {
            unlockReady = false;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new UnlockCountDownTimer(remainingMillis, 1000, this);
            countDownTimer.start();
        }
    }

    /**
     * Counts down the cooldown once per second. It holds the view only through a WeakReference, so
     * a pending timer does not keep the view reachable; after the view is collected, ticks and
     * finish do nothing.
     */
    private static class UnlockCountDownTimer extends CountDownTimer {

        private WeakReference<PlayerHeaderLayoutNew> ownerRef;

        public UnlockCountDownTimer(long millisInFuture, long countDownInterval, PlayerHeaderLayoutNew owner) {
            super(millisInFuture, countDownInterval);
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onFinish() {
            if (ownerRef == null) {
                return;
            }
            PlayerHeaderLayoutNew owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            owner.unlockReady = true;
            owner.countdownText = owner.watchVideoLabel;
            owner.unlockHint = owner.buildWatchVideoText();
            owner.updateUnlockArrow();
            owner.refreshWatchAdButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (ownerRef == null) {
                return;
            }
            PlayerHeaderLayoutNew owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            owner.countdownText = TtsUtils.formatDurationMs(millisUntilFinished) + "后解锁";
            owner.unlockHint = TtsUtils.formatDurationMs(millisUntilFinished) + "后可继续解锁";
            owner.updateUnlockArrow();
            owner.refreshWatchAdButton();
        }
    }
    /**
     * Dims the shelf button and changes its text when the book is already on the shelf; a null
     * voicePlay leaves the button unchanged.
     */
    public void updateAddShelfState(TTSPlayPage.VoicePlay voicePlay) {
        if (addShelfButton != null && voicePlay != null) {
            if (voicePlay.isInBookShelf) {
                addShelfButton.setTextColor(0x4DFFFFFF);
                addShelfButton.setText("已加书架");
            } else {
                addShelfButton.setTextColor(0xFFFFFFFF);
                addShelfButton.setText("加入书架");
            }
        }
    }
    public PlayerHeaderLayoutNew(Context context) {
        this(context, null);
    }

    public PlayerHeaderLayoutNew(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * loadUnlockConfig must run before initViews, because the labels built there read
     * memberUnlockText and watchVideoLabel.
     */
    public PlayerHeaderLayoutNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadUnlockConfig();
        initViews(context);
    }

    /**
     * Instance field initializers run before the constructor body, so these defaults are already
     * set when loadUnlockConfig reads or replaces them, even though they are declared after the
     * constructors.
     */
    private String memberUnlockText = memberLabel;
    private String watchVideoLabel = watchLabel;
    int popPaddingHorizontal = Util.dipToPixel2(8);
    int popPaddingVertical = Util.dipToPixel2(3);
    int arrowPadding = Util.dipToPixel2(1);
    private LinearLayout bottomRow;
    private String countdownText = watchLabel;
    /**
     * Starts true; startUnlockCountdown and its timer later set it from the stored time of the
     * last reward.
     */
    private boolean unlockReady = true;
    private String adWallRewardText = "";
    /**
     * Minutes granted by one video, read from the strategy; stays 0 until a positive value is
     * read.
     */
    private int unlockMinutes;
    /**
     * Same entrance id that is passed to AdUtil when querying and starting the wall.
     */
    private static final String ENTRANCE_AD_WALL = "VIDEOUNLOCKTIME_GGQ";
    private static final String ENTRANCE_VIDEO = "VIDEO_LISTEN_UNLOCK";
    private static final String TTS_UNLOCK_INFO = "[LISTEN_TIME_UNLOCK_INFO]";
    /**
     * Preference key holding the time in milliseconds of the last video reward; read by
     * getUnlockRemainMillis and rewritten there after a clock rollback.
     */
    private static final String KEY_LATEST_WATCH_VIDEO_GET_TTS_DURATION_TIME = "key_latest_watch_video_get_tts_duration_time";
    private static final String memberLabel = "开会员免广告";
    private static final String watchLabel = "看视频得时长";

}
