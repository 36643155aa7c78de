/*
 * Starts the app's own IreaderApplication from the manifest under Robolectric and checks what its
 * start leaves behind: the static instance, the main process name and flag, APP's onCreate mark, a
 * context and a handler, and getResources serving the resources set during start.
 */
package com.torbedor.iReader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IreaderApplicationTest {

    @Test
    public void applicationStartsFromManifestAndRunsItsStartUpSteps() {
        IreaderApplication app = (IreaderApplication) RuntimeEnvironment.getApplication();
        assertSame(app, IreaderApplication.getInstance());
        assertEquals("com.vellelor.cata.zyts", IreaderApplication.mProcessName);
        assertTrue(IreaderApplication.isMainProcess);
        assertTrue(APP.mCalledOnCreate);
        assertNotNull(app.getAppContext());
        assertNotNull(app.getHandler());
        // getResources serves the swapped resources once the start has set them.
        assertSame(IreaderApplication.getNowResources(), app.getResources());
    }
}
