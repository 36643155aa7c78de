/*
 * Covers three paths. The first is a DiagnoseTaskQueue that runs a DNS task and an HTTP task and
 * then fires its finished listener. The second is single tasks given an empty or null address, and
 * the third is how NetworkMonitor handles a network that is lost and regained. Every task outcome,
 * whether a result or a DiagnoseException, goes through record() into one shared list, so the
 * tests count and inspect it afterwards. The queue test points the server URL property at
 * StubServer and idles the main looper until the listener sets a flag or ten seconds pass.
 */
package com.torbedor.iReader.networkDiagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.networkDiagnose.item.DNSDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;
import com.torbedor.iReader.networkDiagnose.item.HttpDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.task.DiagnoseTask;
import com.torbedor.iReader.networkDiagnose.task.DiagnoseTaskQueue;
import com.torbedor.iReader.networkDiagnose.task.DnsDiagnoseTask;
import com.torbedor.iReader.networkDiagnose.task.HttpDiagnoseTask;
import com.torbedor.net.enums.NetworkState;
import com.vellelor.cata.zyts.network.NetworkMonitor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/**
 * The network diagnosis queue runs its DNS and HTTP checks one after the other against the
 * diagnosis host; an empty address fails at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkDiagnoseTest {

    /**
     * A CopyOnWriteArrayList is used because callbacks may add to it from worker threads while the
     * test thread reads it.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // Clears the server URL override so later tests in the same JVM do not send requests to
        // this server.
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    /**
     * One generic callback serves both task types. Errors and results share the list, so list
     * order follows completion order.
     */
    private <T> DiagnoseTask.Callback<T> record() {
        return new DiagnoseTask.Callback<T>() {
            @Override
            public void onError(DiagnoseException e) {
                results.add(e);
            }

            @Override
            public void onSuccess(T t) {
                results.add(t);
            }
        };
    }

    @Test
    public void queueResolvesThenFetchesTheDiagnosisHost() throws Exception {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        // A one-element array lets the lambda set a flag that the loop below can read.
        final boolean[] finished = {false};
        new DiagnoseTaskQueue()
                .setOnFinishedListener(() -> finished[0] = true)
                .add(new DnsDiagnoseTask(this.<DNSDiagnoseResult>record(), "diag.example"))
                .add(new HttpDiagnoseTask(this.<HttpDiagnoseResult>record(), "https://diag.example/network.html"))
                .start();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds. Each round idles the main looper so callbacks posted there
        // run, then sleeps 20 ms so worker threads can progress.
        while (!finished[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(finished[0]);
        assertEquals(2, results.size());
        // Results are checked by type, not by position, so the test does not depend on which task
        // reported first.
        for (Object r : results) {
            if (r instanceof DNSDiagnoseResult) {
                assertEquals("127.0.0.1", ((DNSDiagnoseResult) r).getAddress());
            } else {
                assertEquals("ok", ((HttpDiagnoseResult) r).getResponse().trim());
            }
        }
    }

    @Test
    public void emptyAddressFails() {
        // Both failures are recorded within execute itself, so the list holds two errors with no
        // idling. The HTTP task runs first, which puts its message at index 0.
        new HttpDiagnoseTask(this.<HttpDiagnoseResult>record(), "").execute();
        new DnsDiagnoseTask(this.<DNSDiagnoseResult>record(), null).execute();
        assertEquals(2, results.size());
        assertEquals("地址不能为空", ((DiagnoseException) results.get(0)).getMessage());
        assertTrue(results.get(1) instanceof DiagnoseException);
    }

    @Test
    public void aNetworkLostAndBackWithinTheDelayReportsNoChange() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the active network Wi-Fi capabilities so the monitor reports WIFI for it.
        Network network = cm.getActiveNetwork();
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(network, wifi);
        List<NetworkState> states = new CopyOnWriteArrayList<>();
        // The listener is registered before init, so any state reported during init also lands in
        // the list.
        NetworkMonitor.addListener(states::add);
        NetworkMonitor.init(app);
        // Takes the callback that NetworkMonitor registered during init, so the test can fire
        // network events by hand.
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();

        callback.onAvailable(network);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Loss and return happen with no time passing between them. Three seconds later the list
        // still holds only the first WIFI, so the brief loss produced no report.
        callback.onLost(network);
        callback.onAvailable(network);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList(NetworkState.WIFI), states);
    }
}
