/*
 * Builds a centred column of cover, book title, chapter name, listening-time row, membership label
 * and shelf label, and fills it from a VoicePlay. bindVoicePlay sets the titles, time left, timer
 * visibility and shelf state in one call, while the update methods change one part each. One click
 * listener serves every tappable view, and the getters let the page tell those views apart and
 * reach the background drawable.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.Util;

/**
 * The old header of the listening player (PlayerHeadWrapperLayout shows it unless the new header
 * is on): the cover, the book's and the chapter's names, the membership entry, the listening-time
 * row (countDownTimerLayout) and the shelf button.
 */
public class PlayerHeaderLayout extends LinearLayout {

    public final SoundCountDownTimerLayout countDownTimerLayout;
    private final BookCornersView coverView;
    private final TextView titleView;
    private final TextView chapterView;
    private final TextView vipView;
    private final TextView shelfView;
    private final FadeImageDrawable coverDrawable;

    public PlayerHeaderLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = Util.dipToPixel2(20);
        setPadding(padding, padding, padding, padding / 2);
        // This drawable becomes the whole header's background and is reached later through
        // getCoverDrawable.
        coverDrawable = new FadeImageDrawable(this, 0x00000000);
        setBackgroundDrawable(coverDrawable);
        coverView = new BookCornersView(context);
        coverView.setRoundEnabled(true);
        // The cover is fixed at 120 by 160 dp.
        addView(coverView, new LayoutParams(Util.dipToPixel2(120), Util.dipToPixel2(160)));
        // The order of the addView calls sets the top-to-bottom order of the column.
        titleView = addText(context, 18, 0xFFFFFFFF);
        chapterView = addText(context, 14, 0xCCFFFFFF);
        countDownTimerLayout = new SoundCountDownTimerLayout(context);
        // Hidden until a VoicePlay with isShowTimer arrives.
        countDownTimerLayout.setVisibility(GONE);
        addView(countDownTimerLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        vipView = addText(context, 12, 0xFFFF900D);
        vipView.setText("开会员免广告");
        shelfView = addText(context, 12, 0xFFFFFFFF);
        shelfView.setText("加入书架");
    }

    private TextView addText(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(sp);
        view.setTextColor(color);
        // Each label stays on one line, cuts long text with an ellipsis at the end, and sits 6 dp
        // below the view above it.
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = Util.dipToPixel2(6);
        addView(view, params);
        return view;
    }

    public void bindVoicePlay(TTSPlayPage.VoicePlay voicePlay) {
        // A null VoicePlay leaves every view as it is.
        if (voicePlay == null) {
            return;
        }
        titleView.setText(voicePlay.bookName);
        setChapterTitle(voicePlay.chapterName);
        // newPlayer is false here, so the unlock label shows whenever canUnlock is true;
        // remainFreeTime is turned into text by TtsUtils.formatDurationHms.
        updateUnlockState(voicePlay.canUnlock, TtsUtils.formatDurationHms(voicePlay.remainFreeTime).toString(), false);
        countDownTimerLayout.setVisibility(voicePlay.isShowTimer ? VISIBLE : GONE);
        updateAddShelfState(voicePlay);
    }

    /** The same as bindVoicePlay, for a later value of the session. */
    public void updateVoicePlay(TTSPlayPage.VoicePlay voicePlay) {
        bindVoicePlay(voicePlay);
    }

    /** The time left and whether more can be unlocked now (the new header has its own label). */
    public void updateUnlockState(boolean canUnlock, String remainTime, boolean newPlayer) {
        // The label shows only when canUnlock is true and newPlayer is false; for example, (true,
        // true) hides it and leaves just the time.
        countDownTimerLayout.update(remainTime, canUnlock && !newPlayer, "看视频得时长");
    }

    public void updateAddShelfState(TTSPlayPage.VoicePlay voicePlay) {
        if (voicePlay == null) {
            return;
        }
        shelfView.setText(voicePlay.isInBookShelf ? "已加书架" : "加入书架");
        // A book already on the shelf shows the added label at 30% opacity.
        shelfView.setAlpha(voicePlay.isInBookShelf ? 0.3f : 1f);
    }

    public void setChapterTitle(String title) {
        chapterView.setText(title);
    }

    /**
     * The same listener gets taps from all six views, so it must compare the clicked view with the
     * getters' views, or with mUnLockTv, to know which one was tapped.
     */
    public void setClickListener(View.OnClickListener listener) {
        coverView.setOnClickListener(listener);
        titleView.setOnClickListener(listener);
        chapterView.setOnClickListener(listener);
        vipView.setOnClickListener(listener);
        shelfView.setOnClickListener(listener);
        countDownTimerLayout.mUnLockTv.setOnClickListener(listener);
    }

    public BookCornersView getBookCornersView() {
        return coverView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getChapterTextView() {
        return chapterView;
    }

    public TextView getVipTextView() {
        return vipView;
    }

    public TextView getShelfView() {
        return shelfView;
    }

    /** The header's background, which shows the blurred cover. */
    public FadeImageDrawable getCoverDrawable() {
        return coverDrawable;
    }
}
