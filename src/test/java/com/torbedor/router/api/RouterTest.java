/*
 * Tests RouterManager under Robolectric by navigating from a plain host activity and reading back
 * the intent the host tried to start. A path bound to an activity starts that class directly, with
 * the request's extras on the intent. A path bound to a fragment starts ActivityContainer with the
 * path as an extra, and the container turns it back into the fragment and shows it in its content
 * view. A path bound to nothing starts nothing and reports to the request's RouteCallback. The
 * tests use distinct paths because the router is a shared singleton.
 */
package com.torbedor.router.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.ui.activity.ClubPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The router: a path bound to a screen opens that screen; a fragment path opens in the container. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouterTest {

    /**
     * Bound to "/main/page" in the fragment test. It shows "page " plus its "title" argument, so
     * the text on screen proves that the request's extras reached the fragment as its arguments.
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView tv = new TextView(inflater.getContext());
            tv.setText("page " + getArguments().getString("title"));
            return tv;
        }
    }

    /**
     * A fresh host per test, so each test's getNextStartedActivity sees only the intents its own
     * navigation started.
     */
    private Activity host;

    @Before
    public void setUp() {
        // Re-initialised before every test with the application context, because the router
        // instance is shared across tests.
        RouterManager.getInstance().init(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void activityRouteOpensItsScreenWithTheExtras() {
        RouterManager.getInstance().addActivityRoute("/main/club", ClubPlayerActivity.class);
        // withInt stores the value as an int extra, which is why the check below reads it back
        // with getIntExtra and expects 7.
        RouterManager.getInstance().buildRequest("/main/club").withInt("bookId", 7).navigate(host);

        // Robolectric's shadow records the intent without running the target activity, so this
        // pops the one navigate just started.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ClubPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("bookId", 0));
    }

    @Test
    public void fragmentRouteOpensInTheContainer() {
        RouterManager.getInstance().addFragmentRoute("/main/page", PageFragment.class);
        RouterManager.getInstance().buildRequest("/main/page").withString("title", "one").navigate(host);

        // A fragment route starts the container activity instead of the fragment and carries the
        // route path in the "path" extra.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityContainer.class.getName(), started.getComponent().getClassName());
        assertEquals("/main/page", started.getStringExtra("path"));

        // Starting the container with the recorded intent completes the hand-off: it looks up the
        // path, builds PageFragment with the extras, and its TextView becomes the first child of
        // the content view, giving "page " + "one".
        ActivityContainer container = Robolectric.buildActivity(ActivityContainer.class, started).setup().get();
        TextView shown = (TextView) ((ViewGroup) container.findViewById(R.id.content_view)).getChildAt(0);
        assertEquals("page one", shown.getText().toString());
    }

    @Test
    public void unknownPathIsReportedLost() {
        // A one-element array lets the anonymous callback set the flag. The assertion follows
        // navigate with no wait, so onLost is expected to run on the calling thread.
        final boolean[] lost = {false};
        RouterManager.getInstance().buildRequest("/main/none", new RouteCallback() {
            @Override
            public void onFound(Context context, Uri uri) {
            }

            @Override
            public void onArrival(Context context, Uri uri) {
            }

            @Override
            public void onLost(Context context, Uri uri, Throwable exception) {
                lost[0] = true;
            }

            @Override
            public boolean onIntercept(Context context, Uri uri) {
                // Returning false does not stop the navigation, so it goes on to the path lookup,
                // which fails for "/main/none" and ends in onLost.
                return false;
            }
        }).navigate(host);

        assertTrue(lost[0]);
        // A lost route must not fall back to starting any screen.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void unknownOneSegmentPathOpensNothing() {
        // A single-segment path with no callback: navigation finishes without an exception and
        // starts nothing.
        RouterManager.getInstance().buildRequest("/none").navigate(host);
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void containerClosesWhenNoFragmentIsBound() {
        // The container is started directly with a path that has no fragment bound, and it
        // finishes itself during setup rather than showing an empty screen.
        Intent intent = new Intent(host, ActivityContainer.class).putExtra("path", "/main/missing");
        ActivityContainer container = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        assertNotNull(container);
        assertTrue(container.isFinishing());
    }
}
