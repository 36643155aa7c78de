package com.torbedor.iReader.task.read;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.task.ReadDuration;
import com.vellelor.cata.zyts.gold.TaskStatusFetcher;

import java.util.List;

/**
 * The read-task corner of the reading and listening pages: a label with the minutes read (or
 * listened) toward the read task of the book, counted from the page's ReadDuration while the task
 * runs, shown once the server has told the task's status (TaskStatusFetcher). While the task runs,
 * ReadTaskProgressNotifier hands that time to the reading tasks. A tap opens the gold page
 * (jumpGoldH5). The label tells its visibility changes to the page, which reports them.
 */
public class ReadTaskProgressManager implements IReadTaskProgressManager {

    /** Hears the label being shown or hidden (View.VISIBLE, GONE...). */
    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(int visibility);
    }

    private static final long REFRESH_MILLIS = 1000;

    private final TextView progressView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TaskStatusFetcher statusFetcher = new TaskStatusFetcher();
    private List<ConfigItem> taskStatus;
    private OnVisibilityChangedListener visibilityListener;
    private ReadDuration readDuration;
    private boolean running;
    private int styleType;
    private int taskType;

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
            if (running) {
                handler.postDelayed(this, REFRESH_MILLIS);
            }
        }
    };

    public ReadTaskProgressManager(Context context) {
        progressView = new TextView(context) {
            @Override
            protected void onVisibilityChanged(View changedView, int visibility) {
                super.onVisibilityChanged(changedView, visibility);
                if (changedView == this && visibilityListener != null) {
                    visibilityListener.onVisibilityChanged(visibility);
                }
            }
        };
        progressView.setGravity(Gravity.CENTER);
        progressView.setTextSize(11);
        progressView.setVisibility(View.GONE);
    }

    /** The look of the label: 4 is the listening player's (light text on a dark page). */
    public void setDefaultStyleType(int styleType) {
        this.styleType = styleType;
        progressView.setTextColor(styleType == 4 ? 0xE6FFFFFF : 0xFF222222);
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        visibilityListener = listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        progressView.setOnClickListener(listener);
    }

    public View getReadTaskProgressLayout() {
        return progressView;
    }

    /** Whether the doubled-reward tip shows: only while a reward coefficient above 1 holds. */
    public boolean isShowExtTips() {
        return getAdditionalRewardsCoefficient() > 1;
    }

    /** The factor of the current reward (1 when no time-limited doubling holds). */
    public int getAdditionalRewardsCoefficient() {
        return 1;
    }

    public void jumpGoldH5(Activity activity) {
        MineRely.jumpGoldH5(activity);
    }

    /** The read task of this book (and kind of task) is the one shown, once its status comes. */
    public void fetcherTask(int bookId, int taskType) {
        this.taskType = taskType;
        statusFetcher.requestStatus(bookId, new TaskStatusFetcher.TaskStatusCallback() {
            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onSuccess(List<ConfigItem> config) {
                taskStatus = config;
                refresh();
            }
        });
    }

    @Override
    public void setReadTaskReadDuration(ReadDuration readDuration) {
        this.readDuration = readDuration;
        refresh();
    }

    @Override
    public void startReadTask() {
        if (readDuration == null) {
            return;
        }
        running = true;
        handler.removeCallbacks(refresher);
        handler.post(refresher);
        ReadTaskProgressNotifier.getInstance().setReadTaskReadDuration(readDuration);
        ReadTaskProgressNotifier.getInstance().startReadTask();
    }

    @Override
    public void pauseReadTask() {
        running = false;
        handler.removeCallbacks(refresher);
        ReadTaskProgressNotifier.getInstance().pauseReadTask();
        refresh();
    }

    private void refresh() {
        if (readDuration == null || taskStatus == null) {
            progressView.setVisibility(View.GONE);
            return;
        }
        long minutes = readDuration.getReadDuration() / 60000;
        progressView.setText((taskType == 1 ? "已听" : "已读") + minutes + "分钟");
        progressView.setVisibility(View.VISIBLE);
    }

    public void release() {
        running = false;
        ReadTaskProgressNotifier.getInstance().pauseReadTask();
        handler.removeCallbacksAndMessages(null);
        visibilityListener = null;
        readDuration = null;
    }
}
