/*
 * A loading layer that makes a centred indeterminate ProgressBar when it is created and only
 * switches that bar's visibility. The loading flag follows those switches.
 */
package com.torbedor.iReader.ui.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A full-size layer with a spinner in its middle: startLoading shows and spins it, stopLoading
 * hides it.
 */
public class LoadingLayout extends FrameLayout {

    private final ProgressBar progressBar;
    private boolean loading;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // Hidden until startLoading; GONE takes no space in the layout.
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void startLoading() {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        loading = false;
        progressBar.setVisibility(View.GONE);
    }

    public boolean isLoading() {
        // Reports the last start or stop call, not the bar's actual visibility.
        return loading;
    }
}
