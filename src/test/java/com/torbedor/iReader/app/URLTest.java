/*
 * Checks URL.resolve, which moves known hosts onto the server named by the SERVER_URL_PROPERTY
 * system property, read at each call. Also checks the append methods that add the client
 * parameters, toConversion's cache keys, and UrlParamUtil's query strings. Each test clears the
 * property when it ends.
 */
package com.torbedor.iReader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vellelor.cata.zyts.util.UrlParamUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * How request URLs are pointed at the server and how their parameters are written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class URLTest {

    @After
    public void clearSetting() {
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    @Test
    public void logicalHostsGoToTheServerThatTheSettingNamesAtCallTime() {
        // With the property unset, a URL comes back unchanged. Once it is set, the path and query
        // are kept and placed after the server, with or without a trailing slash on the setting.
        assertEquals(URL.URL_MINE_INFO, URL.resolve(URL.URL_MINE_INFO));

        System.setProperty(URL.SERVER_URL_PROPERTY, "http://127.0.0.1:4567/");
        assertEquals("http://127.0.0.1:4567/zyapi/mine/info", URL.resolve(URL.URL_MINE_INFO));
        assertEquals("http://127.0.0.1:4567/zyuc/k12/auth?from=client",
                URL.resolve(URL.URL_K12_ACCOUNT_AUTH));
        assertEquals("http://127.0.0.1:4567/cloudconf/confs?x=1",
                URL.resolve("https://domain01.conf-a.example:443/cloudconf/confs?x=1"));
        // other hosts are left alone
        assertEquals("http://other.org/a", URL.resolve("http://other.org/a"));

        System.setProperty(URL.SERVER_URL_PROPERTY, "http://127.0.0.1:9999");
        assertNull(URL.resolve(null));
    }

    @Test
    public void appendedClientParametersFollowTheRightSeparator() {
        System.setProperty(URL.SERVER_URL_PROPERTY, "http://127.0.0.1:9999");
        // The client parameters are p2, p3 and p4 in that order. A URL that already has a query
        // gets them after "&", and one without a query gets them after "?".
        String client = "p2=" + Device.getP2() + "&p3=" + Device.APP_UPDATE_VERSION + "&p4=" + Device.APP_PLATFORM;
        // the user's own parameters (when someone is signed in) follow the client's
        assertTrue(URL.appendURLParam(URL.URL_MINE_INFO).startsWith("http://127.0.0.1:9999/zyapi/mine/info?" + client));
        assertEquals("http://127.0.0.1:9999/zyapi/sign/data?" + client, URL.appendURLParamNoSign(URL.URL_SIGN_DATA));
        assertTrue(URL.appendURLParamAndBoxID(URL.URL_GOLD_STATUS + "usr=u")
                .startsWith("http://127.0.0.1:9999/zyapi/gold/status?usr=u&" + client));
        assertEquals("http://127.0.0.1:9999/zyapi/chapter/gift?from=client&" + client,
                URL.appendURLParam(URL.URL_CHAP_GIFT, false, false));
    }

    @Test
    public void cacheKeysLeaveOutThePerCallParametersButNotTheUser() {
        // sign, timestamp and p2 are dropped from the key, while source, usr and page stay in
        // their order.
        assertEquals(URL.URL_SHELF_ALBUM + "source=bookshelf&usr=u1&page=2",
                URL.toConversion(URL.URL_SHELF_ALBUM + "source=bookshelf&usr=u1&sign=abc&timestamp=5&page=2&p2=x"));
        assertEquals(URL.URL_MINE_INFO, URL.toConversion(URL.URL_MINE_INFO));
    }

    @Test
    public void parametersAreWrittenWithTheNamedKeyFirstAndTheRestSorted() {
        Map<String, String> params = new HashMap<>();
        params.put("zeta", "1");
        params.put("usr", "u 1");
        params.put("alpha", "a&b");
        // The named key comes first and the others follow in key order, with values form-encoded
        // (a space as +, & as %26). An empty name leaves every key sorted, and an empty map gives
        // an empty string.
        assertEquals("usr=u+1&alpha=a%26b&zeta=1", UrlParamUtil.toQueryString(params, "usr"));
        assertEquals("alpha=a%26b&usr=u+1&zeta=1", UrlParamUtil.buildQuery(params, ""));
        assertEquals("", UrlParamUtil.urlParam(new HashMap<String, String>(), "usr"));
    }
}
