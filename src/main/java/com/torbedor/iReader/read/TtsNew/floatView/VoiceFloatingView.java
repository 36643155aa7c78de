/*
 * Builds the voice floating player from an inflated layout holding a cover view, a status icon, a
 * close button and a night mask. setListener is the entry point for new data. A changed book id
 * reloads the cover and resets exposure tracking, and a changed play status redraws the status
 * icon. Clicks are only reported to the statistics helpers, except close, which also hides the
 * view. The exposure event fires once per book, and only while the view is visible and bound to a
 * positive book id.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.voice.FloatStatistics;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/**
 * desc   : 悬浮窗/听书播放/封面图展示/刷新图标
 */
@SuppressLint("ViewConstructor")
public class VoiceFloatingView extends FloatingLayout implements View.OnClickListener {

    /**
     * Status codes used by updatePlayStatus: 3 means playing, 1, 2 and 5 mean loading, any other
     * non-negative value shows the pause icon, and negatives are ignored.
     */
    protected int playStatus = 4; //悬浮球状态
    private int bookId; //当前听书book_id
    private int bookType; //当前书籍类型
    private PlayRotateView coverView; //封面图
    private ImageView statusIcon; //播放状态icon图标
    private ObjectAnimator rotateAnimator; //加载动画

    /**
     * Reset on a new book or on close, so the next qualifying onShow reports an exposure again.
     */
    private boolean exposed; //标识是否已经标记曝光
    private String page;
    protected ConstraintLayout rootLayout; //供切换夜间样式使用
    protected View nightMask;

    public VoiceFloatingView(@NonNull Context context) {
        super(context,null);
        // Inflating with this as the parent attaches the layout directly to the view.
        targetView = FrameLayout.inflate(context, R.layout.voice_float_layout, this);
        setLayoutParams(createLayoutParams());

        rootLayout = findViewById(R.id.id_player_root);
        coverView = findViewById(R.id.iv_player_cover);
        statusIcon = findViewById(R.id.iv_player_status);
        nightMask = findViewById(R.id.iv_layer_night);

        coverView.setOnClickListener(this);
        statusIcon.setOnClickListener(this);
        findViewById(R.id.iv_player_close).setOnClickListener(this);

        //初始化获取一次:更新封面图与播放状态显示
        loadCover();
        updatePlayStatus();

        updateNightMode();

        // The player starts hidden; onShow reports nothing until something makes it visible.
        setVisibility(View.INVISIBLE);
    }


    /**
     * 显示加载图标
     */
    private void showLoadingIcon() {
        if (rotateAnimator == null) {
            // Only the status icon spins, one turn per 500 ms, repeating until stopRotate cancels
            // it.
            rotateAnimator = ObjectAnimator.ofFloat(statusIcon, "rotation", new float[]{0, 360});
            rotateAnimator.setRepeatCount(-1);
            rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setDuration(500);
        }
        statusIcon.setImageResource(R.drawable.ic_float_loading);
        if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    private void loadCover() {
        // A non-positive id means no book is bound, so the default cover is used without a
        // request.
        if (bookId > 0) {
            PluginRely.loadImage(BookshelfManager.getCoverUrl(bookType, bookId),
                    new ZyImageLoaderListener() {
                        @Override
                        public void onResponse(Bitmap response, String url, boolean isCache) {
                            // An empty bitmap or a load error both clear the tag and fall back to
                            // the default cover.
                            if (!BitmapUtil.isEmpty(response)) {
                                coverView.setCoverBitmap(response);
                            } else {
                                coverView.setTag("");
                                coverView.loadDefaultCover();
                            }
                        }

                        @Override
                        public void onError(Exception exception, String url, Drawable errorDrawable) {
                            coverView.setTag("");
                            coverView.loadDefaultCover();
                        }
                    },
                    0, 0,
                    Bitmap.Config.RGB_565
            );
        } else {
            coverView.setTag("");
            coverView.loadDefaultCover();
        }
    }

    //供曝光打点,根据书籍类型区分所在位置
    private String getPositionText() {
        // Book type 26 gets the human-narration label; every other type gets the TTS label.
        return bookType == 26 ? "真人听书" : "TTS听书AI朗读";
    }

    private void stopRotate() {

        if (rotateAnimator != null) {
            if (rotateAnimator.isRunning()) {
                rotateAnimator.cancel();
            }
        }
        if (statusIcon != null) {
            statusIcon.clearAnimation();
            statusIcon.setRotation(0);
        }
    }


    @Override
    public void onProgress(float progress) {
        if (coverView != null) {
            coverView.setProgress(progress);
        }
    }

    /**
     * 刷新播放状态
     */
    protected void updatePlayStatus() {
        // Views missing or a negative status leave the icon unchanged.
        if (statusIcon == null || coverView == null || playStatus < 0) {
            return;
        }

        // For example, status 3 stops the spin and shows the playing icon, status 2 spins the
        // loading icon, and status 4 shows the pause icon.
        if (playStatus == 3) {  //正在播放
            stopRotate();
            coverView.setRotating(false);
            statusIcon.setImageResource(R.drawable.ic_float_playing_status);
        } else if (playStatus == 5 || playStatus == 2
                || playStatus == 1) { //加载中
            showLoadingIcon();
            coverView.setRotating(true);
        } else { //其他状态
            stopRotate();
            coverView.setRotating(true);
            statusIcon.setImageResource(R.drawable.ic_float_pause_status);
        }
    }

    @Override
    public void updateNightMode() {
        boolean enableNight = PluginRely.getEnableNight();
        nightMask.setVisibility(enableNight ? VISIBLE : INVISIBLE);
        rootLayout.setBackgroundResource(enableNight ? R.drawable.float_round_player_bg_night : R.drawable.float_round_player_bg);
    }

    @Override
    public void setListener(FloatBookInfo data) {
        if (data == null) {
            return;
        }

        // The book is applied before the status so that onShow and the cover load see the new id;
        // exposed is cleared first so the new book can report its own exposure.
        if (bookId != data.bookId) {
            this.bookId = data.bookId;
            this.bookType = data.bookType;
            loadCover();
            exposed = false;
            onShow();
        }

        // The icon is only redrawn when the status actually changes, so repeated updates leave a
        // running spin alone.
        if (playStatus != data.playStatus) {
            playStatus = data.playStatus;
            updatePlayStatus();
        }

        // The page is stored on every call, even when the book and status are unchanged.
        this.page = data.page;

    }

    @Override
    public boolean isAvailable() {
        return bookId > 0;
    }

    @Override
    public void onTextChanged(String textProgress) {
        this.page = textProgress;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A click that follows too quickly is still passed to the click tracker but skips the
        // statistics and the close handling.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.iv_player_cover: //封面
                FloatStatistics.trackCover(true, bookId);
                break;
            case R.id.iv_player_status: //播放和暂停
                FloatStatistics.trackStatus(true, bookId);
                break;

            case R.id.iv_player_close: //关闭
                FloatStatistics.trackClose(true, bookId);
                // Clearing exposed lets the player report an exposure again after it is closed and
                // shown again.
                exposed = false;
                setVisibility(INVISIBLE);
                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onRelease() {
        // Stops the status spin and lets the cover view release its own resources.
        stopRotate();
        if (coverView != null) {
            coverView.release();
        }
    }

    @Override
    public void onShow() {
        super.onShow();

        //可见&&有效&&第一次
        if (getVisibility() == VISIBLE && isAvailable() && !exposed) {
            exposed = true;

            try {
                JSONObject jb = new JSONObject();
                jb.put("block", "悬浮球");
                jb.put("position", getPositionText());
                jb.put("content", "听书业务");
                jb.put("item_id", bookId);
                // Sends the floating-ball exposure event with the block, position, content and the
                // current book id as item id.
                SensorsTracker.track2("get_Ball", jb);
            } catch (Exception e) {
                LOG.e(e);
            }
        }

    }
}
