package com.torbedor.iReader.online.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

/**
 * The app's web view. It loads the app's pages from the server that the settings name
 * (URL.resolve), gives them the TorbeDorJS bridge (only pages of the app's own hosts get it), lets
 * a processor take over the links the page follows, and reports what it does to its
 * OnWebViewEventListener with the EVENT_ codes.
 */
public class CustomWebView extends AbsDownloadWebView {

    /** Load failed. */
    public static final int EVENT_ERROR = 0;
    /** A page started. */
    public static final int EVENT_PAGE_STARTED = 1;
    /** A page finished. */
    public static final int EVENT_PAGE_FINISHED = 3;
    /** The page's title came; data is the title. */
    public static final int EVENT_TITLE = 4;
    /** Loading was stopped. */
    public static final int EVENT_STOPPED = 5;
    /** The page finished without an error, so an error view shown before can go. */
    public static final int EVENT_CONTENT_SHOWN = 6;
    /** Loading progress; data is the progress 0..100. */
    public static final int EVENT_PROGRESS = 7;
    /** A load was asked for. */
    public static final int EVENT_LOAD_REQUESTED = 8;

    public static final String JS_NAME = "TorbeDorJS";

    /** Decides, for a link the page follows, whether the app handles it (true) instead of the view. */
    public interface ILoadUrlProcesser {
        boolean processLoadUrl(CustomWebView webView, String url);
    }

    /** The native ads shown inside a page. */
    public interface IH5NativeAdInterface {
    }

    private OnWebViewEventListener eventListener;
    private ILoadUrlProcesser loadUrlProcesser;
    private IH5NativeAdInterface h5NativeAdInterface;
    private BaseFragment fragment;
    private final JavascriptAction javascriptAction = new JavascriptAction(this);

    private boolean mEnableJavascriptInterface;
    private boolean mIsNeedShowProgress = true;
    private boolean clearHistoryOnFinish;
    private boolean emptyLoad = true;
    private boolean canGoBack = true;
    private boolean registOnResume;
    private boolean loadError;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the app's own pages (hosts under ".example", or the server the settings name) may
     * reach the bridge.
     */
    public static boolean needEnableJavascriptInterface(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String server = URL.getServerUrl();
        if (server != null && url.startsWith(server)) {
            String serverHost = Uri.parse(server).getHost();
            if (serverHost != null && serverHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                return true;
            }
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.toLowerCase().endsWith(".example");
    }

    /** Sets the view up and sends its events to listener. */
    public void init(OnWebViewEventListener listener) {
        eventListener = listener;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return CustomWebView.this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadError = false;
                setJavascriptInterfaceEnable(needEnableJavascriptInterface(url));
                sendEvent(EVENT_PAGE_STARTED, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                emptyLoad = false;
                if (clearHistoryOnFinish) {
                    clearHistoryOnFinish = false;
                    clearHistory();
                }
                if (!loadError) {
                    sendEvent(EVENT_CONTENT_SHOWN, url);
                    sendEvent(EVENT_PAGE_FINISHED, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request == null || request.isForMainFrame()) {
                    loadError = true;
                    sendEvent(EVENT_ERROR, error == null ? null : error.getDescription());
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                sendEvent(EVENT_TITLE, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mIsNeedShowProgress) {
                    sendEvent(EVENT_PROGRESS, newProgress);
                }
            }
        });
    }

    private void sendEvent(int what, Object data) {
        if (eventListener != null) {
            eventListener.onWebViewEvent(this, what, data);
        }
    }

    /**
     * A link the page follows: the processor may take it; otherwise the view loads it itself.
     * Returns true when the link was dealt with here.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (loadUrlProcesser != null && loadUrlProcesser.processLoadUrl(this, url)) {
            return true;
        }
        loadUrl(url);
        return true;
    }

    @Override
    public void loadUrl(String url) {
        if (url != null && !url.startsWith("javascript:")) {
            sendEvent(EVENT_LOAD_REQUESTED, url);
        }
        super.loadUrl(URL.resolve(url));
    }

    /** Loads url unless it is the page already shown. */
    public void loadUrlNoFroce(String url) {
        if (url == null || url.equals(getOriginalUrl()) || URL.resolve(url).equals(getUrl())) {
            return;
        }
        loadUrl(url);
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        sendEvent(EVENT_LOAD_REQUESTED, url);
        super.postUrl(URL.resolve(url), postData);
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
        sendEvent(EVENT_STOPPED, null);
    }

    public void setLoadUrlProcesser(ILoadUrlProcesser processer) {
        loadUrlProcesser = processer;
    }

    public void setUpdateScroll(IH5NativeAdInterface h5NativeAdInterface) {
        this.h5NativeAdInterface = h5NativeAdInterface;
    }

    /** Lets go of the page's native ads. */
    public void releaseAdSource() {
        h5NativeAdInterface = null;
    }

    /** Drops the scroll listener that an enclosing scroll container set on the view. */
    public void clearScrollContainersListener() {
        setOnScrollChangeListener(null);
    }

    public void setShowImage(boolean show) {
        getSettings().setLoadsImagesAutomatically(show);
        getSettings().setBlockNetworkImage(!show);
    }

    public void setCacheMode(int mode) {
        getSettings().setCacheMode(mode);
    }

    public void setmIsNeedShowProgress(boolean needShowProgress) {
        mIsNeedShowProgress = needShowProgress;
    }

    /** The screen that shows the view; it hears the page's requests when it is an ActionCallback. */
    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
        setActionCallback(fragment instanceof JavascriptAction.ActionCallback ? (JavascriptAction.ActionCallback) fragment : null);
    }

    public JavascriptAction getJavascriptAction() {
        return javascriptAction;
    }

    public boolean ismEnableJavascriptInterface() {
        return mEnableJavascriptInterface;
    }

    public void setJavascriptInterfaceEnable(boolean enable) {
        if (enable == mEnableJavascriptInterface) {
            return;
        }
        mEnableJavascriptInterface = enable;
        if (enable) {
            addJavascriptInterface(javascriptAction, JS_NAME);
        } else {
            removeJavascriptInterface(JS_NAME);
        }
    }

    /** Gives the bridge to the page again, as for a fresh page. */
    public void reseteJavascriptInterfaceEnable() {
        removeJavascriptInterface(JS_NAME);
        mEnableJavascriptInterface = false;
        setJavascriptInterfaceEnable(true);
    }

    /** The history is cleared when the next page has finished. */
    public void enableChlearHistory() {
        clearHistoryOnFinish = true;
    }

    /** True from a load until its page has finished: links followed meanwhile are redirects. */
    public boolean isEmptyLoad() {
        return emptyLoad;
    }

    /** The next page counts as a fresh load. */
    public void resetEmptySkip() {
        emptyLoad = true;
    }

    public void setIsCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }

    public boolean isCanGoBack() {
        return canGoBack && canGoBack();
    }

    /** Goes one page back in the history, when going back is allowed and possible. */
    public boolean back() {
        if (!isCanGoBack()) {
            return false;
        }
        goBack();
        return true;
    }

    /** The page shown asked ("removecurrpage=1") not to be gone back to. */
    public boolean isRemoveCurrPage() {
        String url = getUrl();
        return url != null && url.contains("removecurrpage=1");
    }

    /** Links of the page shown open in a new page when it says so ("openmode=newpage"). */
    public boolean isLoadUrlInNewPage() {
        String url = getUrl();
        return url != null && url.contains("openmode=newpage");
    }

    public boolean isLoadUrlInCurrentPage() {
        return !isLoadUrlInNewPage();
    }

    public boolean isRegistOnResume() {
        return registOnResume;
    }

    public void setRegistOnResume(boolean registOnResume) {
        this.registOnResume = registOnResume;
    }

    public void smoothScrollToTop() {
        ObjectAnimator.ofInt(this, "scrollY", getScrollY(), 0).setDuration(300).start();
    }
}
