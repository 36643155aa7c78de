/*
 * Provides a load-more footer with three mutually exclusive states stacked at the centre of a 60dp
 * frame: a looping loading animation with a label, a tap-to-retry error message, and a "see more"
 * link with an arrow. The list host drives it through the LoadMoreFooter callbacks onLoading,
 * onError and onReady, and each one shows its own view, hides the other two and swaps the frame's
 * click listener. All three views start hidden, so nothing shows until the host calls one of these
 * methods. Retry and ready actions come from listeners the host supplies beforehand.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.loadmore.LoadMoreFooter;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

public class LoadingFooterView extends FrameLayout implements LoadMoreFooter {
    private ViewGroup loadingLayout;
    private View errorView;
    private View moreLayout;
    private View.OnClickListener retryListener;
    private View.OnClickListener readyListener;

    public LoadingFooterView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Builds the three state views as direct or nested children of the frame, each centred, so
     * only their visibility decides what the user sees.
     */
    private void initViews(Context context) {
        int marginSmall = Util.dipToPixel(context, 4);
        int iconSize = Util.dipToPixel(context, 12);
        int lottieSize = Util.dipToPixel(context, 30);
        int bar_height = Util.dipToPixel(context, 60);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bar_height));

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER;
        addView(container, containerParams);
        loadingLayout = container;

        LottieAnimationView animationView = new LottieAnimationView(context);
        animationView.setId(R.id.loading_progressBar);
        animationView.setAnimation(R.raw.bottom_loading);
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.setRepeatMode(LottieDrawable.RESTART);
        // The animation starts at construction and repeats forever; hiding the loading layout does
        // not stop it.
        animationView.playAnimation();

        LinearLayout.LayoutParams ap = new LinearLayout.LayoutParams(lottieSize, lottieSize);
        ap.gravity = Gravity.CENTER_HORIZONTAL;
        loadingLayout.addView(animationView, ap);

        TextView loadingTextView = new TextView(context);
        loadingTextView.setText("加载中");
        loadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        loadingTextView.setTextColor(Color.LTGRAY);

        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tp.gravity = Gravity.CENTER_HORIZONTAL;

        loadingLayout.addView(loadingTextView, tp);

        TextView errorTextView = new TextView(context);
        errorTextView.setText("加载失败，点击重试～");
        errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        errorTextView.setTextColor(Color.LTGRAY);
        errorTextView.setCompoundDrawablePadding(marginSmall);
        // The refresh icon sits left of the text, spaced by marginSmall.
        errorTextView.setCompoundDrawablesWithIntrinsicBounds(PluginRely.getDrawable(R.drawable.ic_list_refresh), null, null, null);

        LayoutParams errorTextViewParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        errorTextViewParams.gravity = Gravity.CENTER;

        addView(errorTextView, errorTextViewParams);
        errorView = errorTextView;

        // Horizontal row so the label and the arrow sit side by side as one "see more" link.
        LinearLayout moreContent = new LinearLayout(context);
        moreContent.setOrientation(LinearLayout.HORIZONTAL);
        moreContent.setGravity(Gravity.CENTER);

        LayoutParams moreParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreParams.gravity = Gravity.CENTER;
        addView(moreContent, moreParams);

        TextView moreText = new TextView(context);
        moreText.setText("去看更多小说");
        moreText.setGravity(Gravity.CENTER);
        moreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        moreText.setTextColor(Color.parseColor("#BF333333"));
        LayoutParams moreTextParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreTextParams.gravity = Gravity.CENTER;
        moreContent.addView(moreText, moreTextParams);

        ImageView rightArrowIcon = new ImageView(context);
        rightArrowIcon.setImageDrawable(PluginRely.getDrawable(R.drawable.ic_load_more_right_arrow));
        LayoutParams arrowParams = new LayoutParams(iconSize, iconSize);
        arrowParams.gravity = Gravity.CENTER;
        moreContent.addView(rightArrowIcon, arrowParams);
        moreLayout = moreContent;

        // Everything starts hidden; the footer is blank until a state callback runs.
        Util.hideView(loadingLayout, errorView, moreContent);

    }

    @Override
    public void onReady() {
        // The ready listener is read at this moment, so it must be set through setReadyListener
        // before onReady, or the frame gets a null listener and taps do nothing.
        setOnClickListener(readyListener);
        Util.showViews(moreLayout);
        Util.hideView(loadingLayout, errorView);
    }

    public void setRetryListener(OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    public void setReadyListener(OnClickListener listener) {
        this.readyListener = listener;
    }

    @Override
    public void onError() {
        // Uses the wrapper handler rather than retryListener directly, so a retry listener set
        // after onError is still picked up at tap time.
        setOnClickListener(errorClickHandler);
        Util.showViews(errorView);
        Util.hideView(loadingLayout, moreLayout);
    }

    /**
     * Field initializer, so it exists from construction even though it is declared below the
     * methods that use it; a null retryListener makes a tap only record analytics.
     */
    private OnClickListener errorClickHandler = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (retryListener != null) {
                retryListener.onClick(v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public void onLoading() {
        // Clearing the listener means taps during loading trigger neither retry nor the ready
        // action.
        setOnClickListener(null);
        Util.showViews(loadingLayout);
        Util.hideView(errorView, moreLayout);
    }

    @Override
    public View getView() {
        return this;
    }
}
