/*
 * Opens the about page under Robolectric and clicks its network diagnosis row through the page's
 * slide listener. It then follows the intent that the click started into NetworkDiagnoseActivity.
 * The diagnosis page is built from that same intent, and its view tree is searched for two of its
 * row titles.
 */
package com.torbedor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.vellelor.cata.zyts.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The about page and the network diagnosis it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutPageTest {

    @Before
    public void setUp() {
        // Attached before each test, so that both activities run against this application.
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Searches depth-first for any TextView whose text contains the string, so titles with extra
     * text around them still match.
     */
    private static boolean showsText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void networkDiagnosisRowOpensTheDiagnosisPage() {
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        // The row's click is delivered by calling slideListener directly with the row's view.
        about.slideListener.onSlideClick(about.findViewById(R.id.about_network_diagnose));

        // Robolectric records started activities instead of launching them. This returns the next
        // one not yet read.
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(NetworkDiagnoseActivity.class.getName(), next.getComponent().getClassName());

        // Building from next carries over any extras that the about page put in the intent.
        NetworkDiagnoseActivity diagnose = Robolectric.buildActivity(NetworkDiagnoseActivity.class, next).setup().get();
        View root = diagnose.getWindow().getDecorView();
        assertTrue(showsText(root, "DNS服务器"));
        assertTrue(showsText(root, "书城连接"));
    }
}
