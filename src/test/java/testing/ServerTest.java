package testing;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * Base of the tests that run the app against the backend replacement: before each test it starts
 * the stub server, points the app's server setting at it and attaches the app; after, it stops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public abstract class ServerTest {

    @Before
    public void startServer() {
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }
}
