package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.ad.video.VideoAdConfig;
import com.torbedor.iReader.read.TtsNew.TtsPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.Util;

/**
 * The bottom sheet that unlocks listening time: the time left, "open a membership", "watch a
 * video for more time" (only while a video unlock is possible) and cancel. The listener does
 * what the buttons ask.
 */
public class SoundBottomUnlockView extends LinearLayout {

    /** What the sheet's buttons ask for. */
    public interface IUnlockClickListener {
        void clickCancel();

        void clickOpenVip();

        /** success: a video can be shown; unlockTime: the minutes it earns. */
        void clickWatchVideo(boolean success, int unlockTime);
    }

    private static final String POSITION = "VIDEOFREE";
    private static final String ENTRANCE = "VIDEO_LISTEN_UNLOCK";

    private final TextView timerView;
    private final TextView vipView;
    private final TextView videoView;
    private final TextView cancelView;
    private IUnlockClickListener listener;
    private TtsPlayerPresenter presenter;
    private int unlockMinutes;

    public SoundBottomUnlockView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = Util.dipToPixel2(20);
        setPadding(padding, padding, padding, padding);
        timerView = addText(context, 16);
        vipView = addText(context, 15);
        vipView.setText("开通会员，畅听无限制");
        videoView = addText(context, 15);
        cancelView = addText(context, 14);
        cancelView.setText("取消");
        vipView.setOnClickListener(v -> {
            if (listener != null) {
                listener.clickOpenVip();
            }
        });
        videoView.setOnClickListener(v -> {
            if (listener != null) {
                listener.clickWatchVideo(VideoAdConfig.isVideoAvailable(POSITION, ENTRANCE, 20), unlockMinutes);
            }
        });
        cancelView.setOnClickListener(v -> {
            if (listener != null) {
                listener.clickCancel();
            }
        });
    }

    private TextView addText(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextSize(sp);
        view.setGravity(Gravity.CENTER);
        int vertical = Util.dipToPixel2(10);
        view.setPadding(0, vertical, 0, vertical);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void setListener(IUnlockClickListener listener) {
        this.listener = listener;
    }

    public void setPresenter(TtsPlayerPresenter presenter) {
        this.presenter = presenter;
    }

    /** canUnlock: a video may unlock more time now, so its button shows with the minutes it earns. */
    public void updateUI(boolean canUnlock) {
        unlockMinutes = 0;
        android.os.Bundle tactic = VideoAdConfig.getTtsUnlockTacticInfo();
        if (tactic != null) {
            unlockMinutes = tactic.getInt("param_tts_video_single_convert_duration");
        }
        videoView.setText("看视频得" + unlockMinutes + "分钟听书时长");
        videoView.setVisibility(canUnlock ? View.VISIBLE : View.GONE);
        if (presenter != null && presenter.isTimerUnlocked()) {
            timerView.setText("已解锁，畅听中");
        }
    }

    /** The membership button's tag from the server (e.g. an offer), when there is one. */
    public void updateOpenVipUI(String tag) {
        vipView.setText(TextUtils.isEmpty(tag) ? "开通会员，畅听无限制" : "开通会员，畅听无限制（" + tag + "）");
    }

    /** The listening time left. */
    public void updateTimerUI(long remainMillis) {
        timerView.setText("剩余听书时长：" + TtsUtils.formatDurationHms(Math.max(0, remainMillis)));
    }

    public void onRelease() {
        listener = null;
        presenter = null;
    }
}
