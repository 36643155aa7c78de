package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.NestedScrollWebView;

/**
 * The view of a web page screen: a title bar (when shown) over the page's pull-to-refresh web
 * view, and a cover over the page that hides it until its content is ready. The title bar's
 * back arrow reports COVER_EVENT_BACK to the cover listener.
 */
public class OnlineCoverView extends LinearLayout {

    /** Back (the title bar's arrow). */
    public static final int COVER_EVENT_BACK = 1;

    public interface OnCoverListener {
        /** state: 1 back, 2 close every page, 4 shopping cart. */
        void onCoverEvent(OnlineCoverView view, int state, Object obj);
    }

    private final boolean isTransparent;
    private final ZYToolbar toolbar;
    private final FrameLayout content;
    private final NestedScrollWebView webView;
    private final View cover;
    private OnCoverListener coverListener;
    private BaseFragment fragment;
    private int status;
    private int downloadStatus;

    /**
     * showTitle: the title bar shows; isClose: the page closes (instead of going back) on back;
     * enableJS: the page's script interface is on; transparent: the page is drawn over what lies
     * below it; inMainTab: the page is a main tab (its scrolls go to the tab's scrolling parent).
     */
    public OnlineCoverView(Context context, boolean showTitle, boolean isClose, boolean enableJS, boolean transparent, boolean inMainTab) {
        super(context);
        setOrientation(VERTICAL);
        isTransparent = transparent;
        setBackgroundColor(transparent ? Color.TRANSPARENT : Color.WHITE);

        toolbar = new ZYToolbar(context);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back_new);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coverListener != null) {
                    coverListener.onCoverEvent(OnlineCoverView.this, COVER_EVENT_BACK, null);
                }
            }
        });
        toolbar.setVisibility(showTitle ? VISIBLE : GONE);
        addView(toolbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        content = new FrameLayout(context);
        webView = new NestedScrollWebView(context, inMainTab);
        webView.getWebView().setJavascriptInterfaceEnable(enableJS);
        content.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cover = new View(context);
        cover.setBackgroundColor(transparent ? Color.TRANSPARENT : Color.WHITE);
        cover.setClickable(true);
        content.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setCoverEventListener(OnCoverListener listener) {
        coverListener = listener;
    }

    public ProgressWebView getProgressWebView() {
        return webView;
    }

    public NestedScrollWebView getNestedWebView() {
        return webView;
    }

    public CustomWebView getWebView() {
        return webView.getWebView();
    }

    public ZYToolbar getToolbar() {
        return toolbar;
    }

    public boolean isTransparent() {
        return isTransparent;
    }

    /** The page's loading status (-1: not loaded yet). */
    public void setStatus(int status) {
        this.status = status;
    }

    /** The page's download status, as its script last reported it. */
    public void setDownloadStatus(int value) {
        downloadStatus = value;
    }

    public void setEnablePull(boolean enable) {
        if (enable) {
            webView.enableRefresh();
        } else {
            webView.disableRefresh();
        }
    }

    /** Shows or hides the cover over the page. */
    public void setCoverVisibility(int visibility) {
        cover.setVisibility(visibility);
    }

    public void showCover(boolean visible) {
        setCoverVisibility(visible ? VISIBLE : GONE);
    }

    /** Keeps the cover over the page after views were added. */
    public void refreshCover() {
        cover.bringToFront();
        content.invalidate();
    }

    /** Lays the page out again (its content is ready). */
    public void resetLayout() {
        requestLayout();
    }

    /** The page's screen shows again. */
    public void notifyResume() {
        webView.setRefreshing(false);
    }

    /** The screen is gone: no more events go to it. */
    public void release() {
        coverListener = null;
        fragment = null;
        webView.setWebViewEventListener(null);
        webView.setUrlInterceptor(null);
    }
}
