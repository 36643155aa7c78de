/*
 * Shows a list footer's load state by switching among three child views built in code: a one-line
 * status text, a centred block with an icon over a message, and a ball progress bar. Each show
 * method records a state code, sets the footer's own height to fill the parent, wrap its content
 * or a fixed 50dp, and makes at most one child visible. setState maps an int code to the matching
 * show method. The click listener reads the recorded code to decide whether a tap means error or
 * retry.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.BallProgressBar;

/**
 * 列表的Footer，用于展示不同的状态（加载中，加载出错，加载数据为空）
 */
public class FooterView extends RelativeLayout {

    /**
     * Codes passed to setState and returned by getState. setState ignores any other value and
     * leaves the view as it was.
     */
    public static final int STATE_HIDDEN = -1;//隐藏
    public static final int STATE_PROGRESS =1;//等待加载
    public static final int STATE_TEXT = 2;//显示文字
    public static final int STATE_LOADING = 0; //等待加载
    public static final int STATE_ERROR = 4; // 加载出错
    public static final int STATE_EMPTY = 3; // 加载数据为空
    public static final int STATE_RETRY = 5;//加载出错 重试
    public static final int STATE_BLANK = 7;
    public static final int STATE_LOAD_MORE = 6;//加载更多
    /**
     * Shared by showRetry, which shows it as the one-line status, and showError, which shows it
     * under the error icon.
     */
    public final  String retryText = "加载失败，点击重试~";
    private BallProgressBar progressBar;
    private TextView statusText;
    private LinearLayout contentLayout;
    private ImageView iconView;
    private TextView contentText;

    //当前状态
    private int state;
    /**
     * 50dp in pixels. It is the fixed footer height for the progress, load-more and blank states,
     * and also the status text's own height.
     */
    private int defaultHeight;

    public FooterView(Context context) {
        this(context, null);
    }

    public FooterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Gives the footer layout params at construction, so getLayoutParams() is non-null when a
        // show method changes its height.
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        defaultHeight = Util.dipToPixel(context, 50);
        int textDefaultMargin = Util.dipToPixel(context, 15);
        statusText = new TextView(context);
        statusText.setTextSize(14);
        statusText.setTextColor(Color.parseColor("#999999"));
        statusText.setGravity(Gravity.CENTER);
        // Fixed at 50dp tall with centred text, so a one-line status sits in a band of that
        // height.
        statusText.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, defaultHeight));
        ((LayoutParams)statusText.getLayoutParams()).addRule(CENTER_HORIZONTAL, TRUE);
        addView(statusText);
        contentText = new TextView(context);
        contentText.setTextSize(14);
        contentText.setTextColor(Color.parseColor("#999999"));
        // Top and bottom margins of 15dp keep the message apart from the icon above it.
        contentText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams)contentText.getLayoutParams()).topMargin = textDefaultMargin;
        ((LinearLayout.LayoutParams)contentText.getLayoutParams()).bottomMargin = textDefaultMargin;
        iconView = new ImageView(context);
        iconView.setLayoutParams(new LinearLayout.LayoutParams(Util.dipToPixel(context, 150), Util.dipToPixel(context, 100)));
        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        // Index 0 puts the icon above the message in the vertical layout.
        contentLayout.addView(iconView, 0);
        contentLayout.addView(contentText,1);
        ((LayoutParams)contentLayout.getLayoutParams()).addRule(CENTER_IN_PARENT , TRUE);
        addView(contentLayout);
        progressBar = new BallProgressBar(context);
        progressBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LayoutParams)progressBar.getLayoutParams()).addRule(CENTER_IN_PARENT, TRUE);
        addView(progressBar);
        // Only the progress bar starts hidden. Until a show method runs, getState returns 0, which
        // equals STATE_LOADING.
        progressBar.setVisibility(GONE);
    }

    public int getState(){
        return state;
    }

    public void showLoading(){
        this.state = STATE_LOADING;
        // Makes both the footer and the progress bar full height. showProgress instead pins both
        // to 50dp. Each method sets the bar height it needs, because the other one leaves it
        // changed.
        this.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        progressBar.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        statusText.setVisibility(GONE);
        contentLayout.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    public void showEmpty(String text){
        this.state = STATE_EMPTY;
        // Fills the parent so the icon and message sit centred in the whole list area.
        this.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        iconView.setImageResource(R.drawable.icon_no_comment);
        contentText.setText(text);
        statusText.setVisibility(GONE);
        contentLayout.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    public void showText(String text){
        this.state = STATE_TEXT;
        // Wrap-content height lets the footer shrink to the 50dp status text.
        this.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        statusText.setText(text);
        statusText.setVisibility(VISIBLE);
        contentLayout.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    public void hide(){
        this.state = STATE_HIDDEN;
        // With every child gone and wrap-content height, there is no child height left to wrap.
        this.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        statusText.setVisibility(GONE);
        contentLayout.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    public void showProgress() {
        this.state = STATE_PROGRESS;
        this.getLayoutParams().height = defaultHeight;
        statusText.setVisibility(GONE);
        contentLayout.setVisibility(GONE);
        progressBar.getLayoutParams().height = defaultHeight;
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Replaces any earlier click listener on the footer. What a tap does depends on the state at
     * tap time, not the state when the listener was set.
     */
    public void setOnFooterClickListener(final FooterClickListener listener){
        setOnClickListener(
                new OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Without a listener the click is still passed to analytics tracking, but
                        // nothing else happens.
                        if (listener == null) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // Only the error and retry states call back; taps in any other state are
                        // only tracked.
                        if(STATE_ERROR == state){
                            listener.onErrorClick();
                        } else if(STATE_RETRY == state) {
                            listener.onRetryClick();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
    }

    public interface FooterClickListener {
        void onErrorClick();

        void onRetryClick();

    }

    /**
     * text matters only for STATE_TEXT and STATE_EMPTY. For the empty state, a null or "" text
     * falls back to a built-in no-data message; for example, setState(STATE_EMPTY, null) shows
     * that message under the no-comment icon.
     */
    public void setState(int state,String text){
        switch (state){
            case STATE_HIDDEN:
                hide();
                break;
            case STATE_LOADING:
                showLoading();
                break;
            case STATE_PROGRESS:
                showProgress();
                break;
            case STATE_TEXT:
                showText(text);
                break;
            case STATE_EMPTY:
                showEmpty(TextUtils.isEmpty(text) ? "没有找到数据~" : text);
                break;
            case STATE_ERROR:
               showError();
                break;
            case STATE_RETRY:
                showRetry();
                break;
            case STATE_LOAD_MORE:
                showLoadMore();
                break;
            case STATE_BLANK:
                showBlank();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a 50dp footer with a one-line pull-up-to-load prompt, and pins the status text height
     * to 50dp as well.
     */
    public void showLoadMore() {
        this.state = STATE_LOAD_MORE;
        this.getLayoutParams().height = defaultHeight;
        statusText.setText("上拉加载更多");
        statusText.getLayoutParams().height = defaultHeight;
        statusText.setVisibility(VISIBLE);
        contentLayout.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    public void showRetry() {
        this.state = STATE_RETRY;
        // Unlike showError, this uses the compact one-line status, and a tap calls onRetryClick.
        this.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        statusText.setText(retryText);
        statusText.setVisibility(VISIBLE);
        contentLayout.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    public void showBlank() {
        this.state = STATE_BLANK;
        this.getLayoutParams().height = defaultHeight;
        // INVISIBLE keeps the status text's space, so the footer stays a 50dp empty band instead
        // of shrinking as hide() does.
        statusText.setVisibility(INVISIBLE);
        contentLayout.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    public void  showError(){
        this.state = STATE_ERROR;
        // Fills the parent with the error icon and the retry text. A tap in this state calls
        // onErrorClick, not onRetryClick.
        this.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        iconView.setImageResource(R.drawable.icon_loading_error);
        contentText.setText(retryText);
        statusText.setVisibility(GONE);
        contentLayout.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }
}
