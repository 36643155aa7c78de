/*
 * A Robolectric test of CloudShelfSync against a StubServer. Each test starts the server, points
 * URL.SERVER_URL_PROPERTY at it and attaches APP. tearDown stops the server and clears the
 * property, so no later test inherits the address. The test first starts the sync as a guest and
 * checks that nothing is stored under KEY_CLOUD_SHELF. It then signs in, posts a shelf for that
 * user over plain HTTP, starts the sync again, waits until the key is written and parses the
 * stored JSON.
 */
package com.torbedor.iReader.cloud3.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;
import testing.Backend;

/**
 * The cloud shelf against the backend replacement: a shelf uploaded for the signed-in user (as
 * another device of theirs does) comes back to this device at launch (CloudShelfSync), and a
 * guest fetches nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class CloudShelfSyncTest {

    /**
     * The base address returned by StubServer.start, used both for the app's requests and for the
     * test's own upload.
     */
    private String server;

    @Before
    public void setUp() {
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
     * Posts the body as UTF-8 JSON to the shelf upload path and returns only the HTTP status. The
     * stream is closed before getResponseCode, so the whole body is sent first.
     */
    private int upload(String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(server + "/zycloud/shelf/upload").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode();
    }

    @Test
    public void signedInUserGetsBackTheShelfUploadedForThem() throws Exception {
        // A guest has no cloud shelf: nothing is fetched.
        CloudShelfSync.start(true);
        // Runs every task queued on the main looper, so whatever the guest start posted has
        // finished before the store is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SPHelper.getInstance().getString(CloudShelfSync.KEY_CLOUD_SHELF, null));

        // Backend.signIn is expected to return 0. The user it signs in becomes the "usr" of the
        // upload below.
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        assertEquals(200, upload("{\"usr\":\"" + Account.getInstance().getUserName() + "\",\"books\":["
                + "{\"bookid\":\"11002\",\"name\":\"雨夜\",\"author\":\"甲\",\"type\":1},"
                + "{\"bookid\":\"11004\",\"name\":\"晴川\",\"author\":\"乙\",\"type\":1}],"
                + "\"delList\":[\"11002\"]}"));

        CloudShelfSync.start(false);
        // The signed-in fetch completes asynchronously, so the test idles until the key appears
        // rather than reading it at once.
        Backend.idleUntil(() -> SPHelper.getInstance().getString(CloudShelfSync.KEY_CLOUD_SHELF, null) != null);
        JSONObject body = new JSONObject(SPHelper.getInstance().getString(CloudShelfSync.KEY_CLOUD_SHELF, null));
        JSONArray books = body.getJSONArray("books");
        // The book in delList was taken off the cloud shelf in the same upload.
        assertEquals(1, books.length());
        assertEquals("11004", books.getJSONObject(0).getString("bookid"));
        assertEquals("晴川", books.getJSONObject(0).getString("name"));
        // Two books were uploaded and one of them, 11002, was in delList, so total is 2 - 1 = 1.
        assertEquals(1, body.getInt("total"));
    }
}
