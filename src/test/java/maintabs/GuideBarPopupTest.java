/*
 * Checks GuideBarPopup on its own, hosted in a plain Activity whose content is a single
 * FrameLayout, so the bar's view is the container's only child. One test shows the bar, closes it
 * with its close button, and checks that it leaves the container and that the guide manager then
 * reports running. The other test taps the bar and checks that the recommendation page is started
 * with the source number the bar was built with.
 */
package maintabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;

import com.torbedor.iReader.recommend.NovelRecommendActivity;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.guide.GuideBarPopup;
import com.vellelor.cata.zyts.recommend.RecommendGuideManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testing.Backend;

/**
 * The novel-recommendation guide bar of the shelf and the book store: shown in its page's
 * container; closing it takes it away and records today's guide; tapping it opens the
 * recommendations with the page it came from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuideBarPopupTest {

    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        Backend.bareApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @Test
    public void closingTheBarHidesItAndRecordsTodaysGuide() {
        GuideBarPopup bar = new GuideBarPopup(activity, 1);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the bar takes the full width and its own
        // height.
        bar.attachTo(container, new FrameLayout.LayoutParams(-1, -2));
        bar.show();
        assertTrue(bar.isShowing());
        assertEquals(1, container.getChildCount());

        container.findViewById(R.id.close).performClick();

        assertFalse(bar.isShowing());
        assertEquals(0, container.getChildCount());
        assertTrue(RecommendGuideManager.Companion.getInstance().isRunning());
    }

    @Test
    public void tappingTheBarOpensTheRecommendationsForItsPage() {
        GuideBarPopup bar = new GuideBarPopup(activity, 2);
        bar.attachTo(container, new FrameLayout.LayoutParams(-1, -2));
        bar.show();

        // Child 0 is the bar's view, the only one that attachTo put in the container.
        container.getChildAt(0).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NovelRecommendActivity.class.getName(), started.getComponent().getClassName());
        // The 2 given to the constructor comes back as the from_source extra. The -1 default would
        // show up if the extra were missing.
        assertEquals(2, started.getIntExtra("from_source", -1));
        assertFalse(bar.isShowing());
    }
}
