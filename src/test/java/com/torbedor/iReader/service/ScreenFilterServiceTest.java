/*
 * Starts ScreenFilterService through Robolectric and finds its overlay by scanning the window
 * manager shadow's views for a ScreenFilterView. The first test restarts the service with update
 * set to false under each value of APP.sIsFontground to see when the filter hides. The second test
 * destroys the service and expects the view to be gone from the window manager.
 */
package com.torbedor.iReader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.torbedor.iReader.View.box.ScreenFilterView;
import com.torbedor.iReader.app.APP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The eye-protection service: it lays the filter over the screen, hides it only while the app is
 * in the background, and takes it away when stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenFilterServiceTest {

    @Before
    public void setUp() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        // Every test begins with a current activity set in APP before the service is started.
        APP.setCurrActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Returns the first ScreenFilterView attached to the window manager, or null when there is
     * none; the stop test depends on that null.
     */
    private ScreenFilterView shownFilter() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        for (View v : views) {
            if (v instanceof ScreenFilterView) {
                return (ScreenFilterView) v;
            }
        }
        return null;
    }

    @Test
    public void filterIsLaidOverTheScreenAndHiddenOnlyInTheBackground() {
        ServiceController<ScreenFilterService> controller = Robolectric.buildService(ScreenFilterService.class, new Intent()).create().startCommand(0, 1);
        ScreenFilterView filter = shownFilter();
        assertTrue(filter != null && filter.isFilterShowing());

        // With the app in the foreground, a restart with update set to false leaves the filter
        // showing.
        APP.sIsFontground = true;
        controller.withIntent(new Intent().putExtra("update", false)).startCommand(0, 2);
        assertTrue(filter.isFilterShowing());

        // In the background the same restart hides the filter, while the same view object stays
        // attached.
        APP.sIsFontground = false;
        controller.withIntent(new Intent().putExtra("update", false)).startCommand(0, 3);
        assertFalse(filter.isFilterShowing());
    }

    @Test
    public void stoppingTakesTheFilterAway() {
        ServiceController<ScreenFilterService> controller = Robolectric.buildService(ScreenFilterService.class, new Intent()).create().startCommand(0, 1);
        assertTrue(shownFilter() != null);

        // destroy runs the service's teardown, after which the scan should find no filter view.
        controller.destroy();
        assertEquals(null, shownFilter());
    }
}
