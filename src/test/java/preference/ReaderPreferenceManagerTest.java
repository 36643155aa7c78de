/*
 * Tests the ReaderPreferenceManager singleton through a fake BookDetailLoader that records each
 * call it gets into a shared string, so every assertion compares the exact calls and their order.
 * setUp attaches the app context and installs the fake as listener, and tearDown releases the
 * manager so the next test starts without it. Preference values are read back through the getters.
 */
package preference;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.torbedor.iReader.app.APP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The reading preference a new user gives is kept, and the first-launch page is driven through
 * its loader: "all"/skip goes to loading, a delivery ends the wait, the timeout closes the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderPreferenceManagerTest {

    /**
     * Each callback appends its name and a semicolon, so "timeout;shortcuts;close;" means three
     * calls in that order.
     */
    private final StringBuilder calls = new StringBuilder();

    private final BookDetailLoader page = new BookDetailLoader() {
        @Override
        public void triggerTimeout() {
            calls.append("timeout;");
        }

        @Override
        public void closePage() {
            calls.append("close;");
        }

        @Override
        public void showLoading() {
            calls.append("loading;");
        }

        @Override
        public void delayTimeout(long delay) {
            // The delay argument is not recorded; only the call is.
            calls.append("delay;");
        }

        @Override
        public void createShortcuts() {
            calls.append("shortcuts;");
        }
    };

    @Before
    public void setUp() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        ReaderPreferenceManager.getInstance().setListener(page);
    }

    @After
    public void tearDown() {
        ReaderPreferenceManager.getInstance().release();
    }

    @Test
    public void pickedValueIsKeptAndAllGoesToLoading() {
        // A single pick is kept but drives the page in no way, so the record stays empty.
        ReaderPreferenceManager.getInstance().onPreferenceValue(2);
        assertEquals(2, ReaderPreferenceManager.getInstance().getPreference());
        assertEquals("", calls.toString());

        ReaderPreferenceManager.getInstance().onPreferenceValue(ReaderPreferenceManager.VALUE_ALL);
        // VALUE_ALL is kept as 31 and is the only value here that shows loading.
        assertEquals(31, ReaderPreferenceManager.getInstance().getPreference());
        assertEquals("loading;", calls.toString());
    }

    @Test
    public void confirmedCategoryIsKept() {
        ReaderPreferenceManager.getInstance().saveCategory(1);
        assertEquals(1, ReaderPreferenceManager.getInstance().getCategory());
    }

    @Test
    public void deliveryEndsTheWaitAndTimeoutClosesThePage() {
        ReaderPreferenceManager.getInstance().selectPreference(1);
        assertEquals(1, ReaderPreferenceManager.getInstance().getPreference());
        // A timeout drives the page in a fixed order: timeout first, then shortcuts, then close.
        ReaderPreferenceManager.getInstance().onLoadTimeout();
        assertEquals("timeout;shortcuts;close;", calls.toString());
    }

    @Test
    public void nothingIsDrivenAfterRelease() {
        // release runs again in tearDown, so releasing twice must not throw.
        ReaderPreferenceManager.getInstance().release();
        ReaderPreferenceManager.getInstance().onLoadTimeout();
        ReaderPreferenceManager.getInstance().onPreferenceValue(ReaderPreferenceManager.VALUE_ALL);
        assertEquals("", calls.toString());
    }
}
