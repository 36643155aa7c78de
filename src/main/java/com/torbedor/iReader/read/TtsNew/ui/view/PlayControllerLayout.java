/*
 * Builds three rows in code: the progress bar between the elapsed and total times, five navigation
 * buttons, and three tool buttons. Taps and seeks go to listeners that arrive with each
 * ControlBean. bind sets those listeners and calls every update method, while partial binds from
 * the holder call single update methods. The tracking flag, true while the user drags the thumb,
 * stops updateProgress from moving the thumb mid-drag; on release, the final position goes to the
 * stop-tracking listener. All buttons share this layout's onClick, which tells them apart by
 * identity.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.tools.Util;

/**
 * The player page's controls: the progress bar with its times, the chapter list, previous, play or
 * pause, next and speed buttons, and the sleep timer, voice and download buttons. It shows a
 * TTSPlayPage.ControlBean; the play button's tag is the play status (0 stopped, 1 preparing, 3
 * playing, 4 paused), which the click handler reads.
 */
public class PlayControllerLayout extends LinearLayout implements View.OnClickListener {

    /** What the player page does for each control. */
    public interface OnPlayControlClickedListener {
        void onPlayActionClick(View v);

        void showSpeedDialog();

        void onUnlockTipClick();

        void onPayClick();

        void showChapterList();

        void onSeekClick();

        void onMenuClick();

        void onPreviousClick();

        void onNextClick();

        /** An ad is playing in place of the book; the controls must not start playing. */
        boolean isInterruptedByAd();

        void onVoiceClick();

        void onSleepTimerClick();

        void onDownloadClick();
    }

    /** Told where the user let go of the progress bar: the part (0 to 1) and the bar's value. */
    public interface OnStopTrackingThumbListener {
        void onSeekBarChanged(float progress, int progressInt);
    }

    private final SeekBar seekBar;
    private final TextView currentTime;
    private final TextView totalTime;
    private final TextView menuButton;
    private final TextView previousButton;
    private final TextView playButton;
    private final TextView nextButton;
    private final TextView speedButton;
    private final TextView timerButton;
    private final TextView voiceButton;
    private final TextView downloadButton;
    private OnPlayControlClickedListener clickListener;
    private OnStopTrackingThumbListener stopTrackingListener;
    private boolean tracking;

    public PlayControllerLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = Util.dipToPixel2(20);
        setPadding(padding, Util.dipToPixel2(10), padding, Util.dipToPixel2(10));

        LinearLayout progressRow = row();
        currentTime = text("00:00");
        seekBar = new SeekBar(context);
        // The bar runs from 0 to 100, so its value reads as a percentage of the chapter.
        seekBar.setMax(100);
        totalTime = text("00:00");
        progressRow.addView(currentTime);
        // Zero width with weight 1 lets the bar take all the space left between the two time
        // labels.
        progressRow.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        progressRow.addView(totalTime);
        addView(progressRow);

        LinearLayout buttonRow = row();
        menuButton = button("目录");
        previousButton = button("上一章");
        playButton = button("播放");
        // Gives the play button a status tag before any bean is bound.
        playButton.setTag(0);
        nextButton = button("下一章");
        speedButton = button("1.0X");
        // The five buttons share the row equally, each with zero width and weight 1.
        for (TextView v : new TextView[]{menuButton, previousButton, playButton, nextButton, speedButton}) {
            buttonRow.addView(v, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(buttonRow);

        LinearLayout toolRow = row();
        timerButton = button("定时");
        voiceButton = button("");
        downloadButton = button("下载");
        // Stays hidden until updateDownloadVisible shows it.
        downloadButton.setVisibility(GONE);
        for (TextView v : new TextView[]{timerButton, voiceButton, downloadButton}) {
            toolRow.addView(v, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(toolRow);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // While this is true, updateProgress leaves the thumb where the finger is.
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                tracking = false;
                if (stopTrackingListener != null) {
                    // The 1f makes the division a float: releasing at 40 of max 100 reports 0.4f
                    // and 40.
                    stopTrackingListener.onSeekBarChanged(1f * bar.getProgress() / bar.getMax(), bar.getProgress());
                }
            }
        });
    }

    public void setOnPlayControlClickedListener(OnPlayControlClickedListener listener) {
        clickListener = listener;
    }

    public void setOnStopTrackingThumbListener(OnStopTrackingThumbListener listener) {
        stopTrackingListener = listener;
    }

    /** Shows all of bean. */
    public void bind(TTSPlayPage.ControlBean bean) {
        // The listeners come from the bean, so the latest bean decides who gets taps and seeks; a
        // null listener in the bean stops them.
        setOnPlayControlClickedListener(bean.onPlayControlClickedListener);
        setOnStopTrackingThumbListener(bean.onStopTrackingThumbListener);
        updateProgress(bean.progress, bean.totalDuration);
        updatePlayStatus(bean.playStatus);
        updateChapterNav(bean.isHasPreChap, bean.isHasNextChap);
        updateMenuCount(bean.menuCount);
        updateSpeed(bean.speed);
        updateTiming(bean.alarmText);
        updateVoice(bean.voiceName);
        updateDownload(bean.downloadText, bean.isHasDownload);
        updateDownloadVisible(bean.downloadVisible);
        updateSeekEnable(bean.isSeekEnable);
    }

    /** progress and total are the bar's value (0 to 100) and the length in seconds. */
    public void updateProgress(int progress, int totalDuration) {
        if (!tracking) {
            seekBar.setProgress(progress);
        }
        // Integer math: with a total of 245 s and progress 40, elapsed is 245 * 40 / 100 = 98 s,
        // shown as "01:38". The time labels still change during a drag.
        currentTime.setText(formatSeconds(totalDuration * progress / 100));
        totalTime.setText(formatSeconds(totalDuration));
    }

    public void updatePlayStatus(int status) {
        playButton.setTag(status);
        // Preparing (1) and playing (3) show the pause label; any other status shows the play
        // label.
        playButton.setText(status == 3 || status == 1 ? "暂停" : "播放");
    }

    public void updateChapterNav(boolean hasPrevious, boolean hasNext) {
        previousButton.setEnabled(hasPrevious);
        nextButton.setEnabled(hasNext);
    }

    public void updateMenuCount(String text) {
        // A null text keeps the previous label, as in updateSpeed and updateTiming; updateVoice
        // instead clears on null.
        if (text != null) {
            menuButton.setText(text);
        }
    }

    public void updateSpeed(String speed) {
        if (speed != null) {
            speedButton.setText(speed);
        }
    }

    public void updateTiming(String text) {
        if (text != null) {
            timerButton.setText(text);
        }
    }

    public void updateVoice(String voiceName) {
        voiceButton.setText(voiceName == null ? "" : voiceName);
    }

    public void updateDownload(String text, boolean downloaded) {
        if (text != null) {
            downloadButton.setText(text);
        }
        // The selected state follows downloaded, even when text is null and the label is left
        // alone.
        downloadButton.setSelected(downloaded);
    }

    public void updateDownloadVisible(int visibility) {
        // Takes a View visibility constant such as VISIBLE or GONE.
        downloadButton.setVisibility(visibility);
    }

    public void updateSeekEnable(boolean enable) {
        seekBar.setEnabled(enable);
    }

    @Override
    public void onClick(View v) {
        // Until a bean with a listener is bound, taps are ignored.
        if (clickListener == null) {
            return;
        }
        // Previous and next are blocked while an ad plays; the other buttons still reach the
        // listener.
        if ((v == previousButton || v == nextButton) && clickListener.isInterruptedByAd()) {
            return;
        }
        // Views are compared by identity; only the buttons made by button() send taps here.
        if (v == playButton) {
            clickListener.onPlayActionClick(v);
        } else if (v == menuButton) {
            clickListener.showChapterList();
        } else if (v == previousButton) {
            clickListener.onPreviousClick();
        } else if (v == nextButton) {
            clickListener.onNextClick();
        } else if (v == speedButton) {
            clickListener.showSpeedDialog();
        } else if (v == timerButton) {
            clickListener.onSleepTimerClick();
        } else if (v == voiceButton) {
            clickListener.onVoiceClick();
        } else if (v == downloadButton) {
            clickListener.onDownloadClick();
        }
    }

    public TextView getPlayButton() {
        return playButton;
    }

    /**
     * Every row is horizontal, vertically centred, with 8 dp above and below.
     */
    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, Util.dipToPixel2(8), 0, Util.dipToPixel2(8));
        return row;
    }

    private TextView text(String value) {
        TextView view = new TextView(getContext());
        view.setText(value);
        return view;
    }

    /**
     * Every button is a centred TextView whose taps go to onClick.
     */
    private TextView button(String label) {
        TextView view = text(label);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(this);
        return view;
    }

    private static String formatSeconds(int seconds) {
        // For example, 98 becomes "01:38". Minutes are not split into hours, so 3725 s shows as
        // "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
