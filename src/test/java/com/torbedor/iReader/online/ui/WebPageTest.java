/*
 * Exercises CustomWebView and WindowWebView against a StubServer that each test starts, with the
 * server URL property set to it. An app address is expected to be rewritten onto the server's
 * origin with its path kept. Only app-host or server addresses qualify for the JavaScript bridge.
 * The popup view loads same-site links itself and sends other sites out as an ACTION_VIEW intent.
 * JSON commands sent through JavascriptAction either reach the action callback or set flags on the
 * action and the view.
 */
package com.torbedor.iReader.online.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServer;

/** The app's web pages: loaded from the backend replacement, and the page's bridge to the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebPageTest {

    private String server;
    /**
     * Holds the event codes each view from webView() reports, in arrival order.
     */
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() {
        // tearDown stops the server and clears the property, so no later test inherits this
        // address.
        server = StubServer.start();
        System.setProperty(URL.SERVER_URL_PROPERTY, server);
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    /**
     * Each call makes a new view whose listener records every event code into the shared list.
     */
    private CustomWebView webView() {
        CustomWebView view = new CustomWebView(RuntimeEnvironment.getApplication());
        view.init(new OnWebViewEventListener() {
            @Override
            public void onWebViewEvent(CustomWebView v, int what, Object data) {
                events.add(what);
            }
        });
        return view;
    }

    @Test
    public void appPageLoadsFromTheServer() throws Exception {
        CustomWebView view = webView();
        view.loadUrl("https://ah2.novelsite.example/fe3/zybook/other/statement/privacyagreement.html");

        String loaded = shadowOf(view).getLastLoadedUrl();
        // The host is replaced by the server address and the path is kept unchanged.
        assertEquals(server + "/fe3/zybook/other/statement/privacyagreement.html", loaded);
        assertTrue(events.contains(CustomWebView.EVENT_LOAD_REQUESTED));

        // Fetches the rewritten URL directly, showing that the server answers that path with an
        // HTML page.
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(loaded).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes Scanner return the whole stream as a single token.
            assertTrue(s.useDelimiter("\\A").next().toLowerCase().contains("<html"));
        }
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheBridge() {
        assertTrue(CustomWebView.needEnableJavascriptInterface("https://ah2.novelsite.example/fe3/a.html"));
        assertTrue(CustomWebView.needEnableJavascriptInterface(server + "/fe3/a.html"));
        assertFalse(CustomWebView.needEnableJavascriptInterface("https://other.site.com/a.html"));
        // A null address gives false rather than throwing.
        assertFalse(CustomWebView.needEnableJavascriptInterface(null));

        CustomWebView view = webView();
        // The bridge flag follows whatever value is set, whichever page the view has loaded.
        view.setJavascriptInterfaceEnable(true);
        assertTrue(view.ismEnableJavascriptInterface());
        view.setJavascriptInterfaceEnable(false);
        assertFalse(view.ismEnableJavascriptInterface());
    }

    @Test
    public void thePopupWindowLoadsItsLinksOnceAndOpensOtherSitesOutside() {
        final List<String> loads = new ArrayList<>();
        // This subclass records every loadUrl call, so a second load of the same link would raise
        // the count.
        WindowWebView view = new WindowWebView(RuntimeEnvironment.getApplication()) {
            @Override
            public void loadUrl(String url) {
                loads.add(url);
                super.loadUrl(url);
            }
        };
        // Calls the view's own WebViewClient directly, as a tapped link in the page would.
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.shouldOverrideUrlLoading(view, server + "/fe3/a.html");
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(server + "/fe3/a.html"));
        // A link is loaded once, not again by the analytics hook that follows the load.
        assertEquals(1, loads.size());

        client.shouldOverrideUrlLoading(view, "https://other.site.com/a.html");
        // The last loaded URL is still the first page. The other-site link is not loaded in the
        // view; it goes to the application as a view intent.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(server + "/fe3/a.html"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://other.site.com/a.html", opened.getDataString());
    }

    @Test
    public void pageCommandsReachTheScreen() {
        final List<String> heard = new ArrayList<>();
        CustomWebView view = webView();
        view.setActionCallback(new JavascriptAction.ActionCallback() {
            public void setRefreshOnLogin(boolean refresh) { heard.add("refresh " + refresh); }
            public void onUploadRequest(String url, int action) { heard.add("upload " + url + " " + action); }
            public void onContentReady() { heard.add("ready"); }
            public void onDownloadStateChanged(AbsDownloadWebView v, int flags, int value) { heard.add("download " + flags + " " + value); }
        });
        // Six commands are sent. contentReady and downloadState reach the callback, while
        // interceptBack and registOnResume set flags. Malformed JSON and an unknown action are
        // expected to change nothing.
        JavascriptAction js = view.getJavascriptAction();
        js.do_command("{\"Action\":\"contentReady\"}");
        js.do_command("{\"Action\":\"downloadState\",\"Data\":{\"flags\":1,\"value\":50}}");
        js.do_command("{\"Action\":\"interceptBack\",\"Data\":{\"method\":\"goBack\"}}");
        js.do_command("{\"Action\":\"registOnResume\"}");
        js.do_command("not json");
        js.do_command("{\"Action\":\"unknown\"}");
        // Idling runs any callback calls posted to the main thread before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // None of these commands triggers setRefreshOnLogin or onUploadRequest, so only two
        // entries arrive.
        assertEquals(2, heard.size());
        assertEquals("ready", heard.get(0));
        assertEquals("download 1 50", heard.get(1));
        assertTrue(js.isH5InterceptBack);
        assertEquals("goBack", js.mBackMethodName);
        assertTrue(view.isRegistOnResume());
    }
}
