/*
 * Builds three tip views against the Robolectric application and checks their state through the
 * inflated layout. ReadPageTip's mode switches between a remark view and a star bar, and its close
 * listener answers clicks on both the root and the close button. LoginGuideTip's createView
 * returns one view however often it is called. NovelRecommendTip's dark and light themes set the
 * label colour, and its root click listener is reached by a click on that root. Every check finds
 * views by layout id, so renaming ids in the layouts breaks these tests.
 */
package com.vellelor.cata.zyts.tip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.RatingBar2;
import com.vellelor.cata.zyts.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The reading page's rating/post tip, the login guide tip and the novel recommendation tip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TipViewsTest {

    /**
     * The test's Robolectric application, taken anew before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Attached so the tips can reach APP for resources while inflating.
        APP.onApplicationAttachBaseContext(app);
    }

    @Test
    public void readPageTipModeOneShowsRemarkInsteadOfStars() {
        ReadPageTip tip = new ReadPageTip(app);
        View root = tip.getRootView();
        View remark = root.findViewById(R.id.remark_view);
        RatingBar2 stars = root.findViewById(R.id.start_view);

        // Mode 1 shows the remark view and hides the stars; mode 2, below, does the reverse.
        tip.setMode(1);
        assertEquals(View.VISIBLE, remark.getVisibility());
        assertEquals(View.GONE, stars.getVisibility());

        tip.setMode(2);
        assertEquals(View.GONE, remark.getVisibility());
        assertEquals(View.VISIBLE, stars.getVisibility());

        // The rating passes straight to the star bar: 4 set, 4 read back.
        tip.setRating(4);
        assertEquals(4, stars.getStar());
        tip.setLabelText("给本书打个分");
        assertEquals("给本书打个分", ((TextView) root.findViewById(R.id.label)).getText().toString());
    }

    @Test
    public void readPageTipCloseListenerSitsOnRootAndCloseButton() {
        ReadPageTip tip = new ReadPageTip(app);
        final int[] closed = {0};
        tip.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closed[0]++;
            }
        });
        // One click on the root and one on the close button each count once, so a total of 2 shows
        // the listener is on both views.
        tip.getRootView().performClick();
        tip.getRootView().findViewById(R.id.close).performClick();
        assertEquals(2, closed[0]);
    }

    @Test
    public void loginGuideTipIsInflatedOnceAndLabelled() {
        LoginGuideTip tip = new LoginGuideTip(app);
        View first = tip.createView();
        View second = tip.createView();
        // The second createView gives back the very same view instead of inflating a new one.
        assertSame(first, second);
        tip.setLabelText("登录同步书架");
        assertEquals("登录同步书架", ((TextView) first.findViewById(R.id.label)).getText().toString());
        // The inflated view carries a background.
        assertNotNull(first.getBackground());
    }

    @Test
    public void novelRecommendTipThemesSetLabelColour() {
        NovelRecommendTip tip = new NovelRecommendTip(app);
        View root = tip.createView();
        TextView label = root.findViewById(R.id.label);
        tip.applyDarkTheme();
        // The dark theme sets the label to plain white.
        assertEquals(Color.WHITE, label.getCurrentTextColor());
        tip.applyLightTheme();
        // The light theme's colour is read from the resource, so a changed colour value keeps this
        // check passing.
        assertEquals(app.getResources().getColor(R.color.shelf_login_guide_font_color), label.getCurrentTextColor());
        final boolean[] clicked = {false};
        tip.setRootClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        });
        // The listener was set after createView, and a click on that same root still reaches it.
        root.performClick();
        assertTrue(clicked[0]);
    }
}
