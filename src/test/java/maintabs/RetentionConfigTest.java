/*
 * Checks RetentionConfigFetcher against a local stub server. setUp points the server URL property
 * at the started stub and prepares a bare application; tearDown stops the stub and clears the
 * property. Each test records the callback's outcome in an AtomicReference, a ConfigBean on
 * success or the string "fail" on failure, and waits for it through Backend.await.
 */
package maintabs;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.torbedor.iReader.app.URL;
import com.vellelor.cata.zyts.bean.ConfigBean;
import com.vellelor.cata.zyts.retention.RetentionConfigFetcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;
import testing.Backend;

/**
 * The reader's retention config: RetentionConfigFetcher signs its request and hands the server's
 * config on; a request that gets no answer ends in onFail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetentionConfigTest {

    @Before
    public void setUp() {
        // The URL StubServer.start returns becomes the server address the fetcher reads from the
        // system property.
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        Backend.bareApplication();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    /**
     * Both callbacks write to one reference, so the awaited value shows which of them ran.
     */
    private static RetentionConfigFetcher fetcher(AtomicReference<Object> outcome) {
        return new RetentionConfigFetcher(new RetentionConfigFetcher.FetchCallback() {
            @Override
            public void onSuccess(ConfigBean data) {
                outcome.set(data);
            }

            @Override
            public void onFail() {
                outcome.set("fail");
            }
        });
    }

    @Test
    public void theSignedRequestGetsTheStoredConfig() throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        fetcher(outcome).fetch();
        ConfigBean config = (ConfigBean) Backend.await(outcome);
        // These three values are the config the stub server stores.
        assertEquals(3, config.readTimes);
        assertEquals(5, config.readTimeLower);
        assertEquals(30, config.readTimeUpper);
    }

    @Test
    public void noServerEndsInFail() throws Exception {
        StubServer.stop();
        // With the stub stopped and a loopback address on port 9, the request has nothing to
        // reach, so fetch ends in onFail.
        System.setProperty(URL.SERVER_URL_PROPERTY, "http://127.0.0.1:9");
        AtomicReference<Object> outcome = new AtomicReference<>();
        fetcher(outcome).fetch();
        assertEquals("fail", Backend.await(outcome));
    }
}
