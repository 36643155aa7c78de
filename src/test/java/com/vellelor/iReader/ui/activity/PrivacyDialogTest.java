/*
 * Drives PrivacyDialogHelper's dialog on a Robolectric AppCompatActivity and checks what each
 * answer leaves behind. Event 11 comes from the agree button, and with the callback accepting, the
 * helper reports consent and no longer asks to show. Event 12 comes from the disagree button, and
 * with the callback recording the time, the dialog is not asked for while that refusal is fresh.
 * setUp resets the helper's in-memory consent, the show request, the stored click time and the
 * preferences instance, so every test begins with the dialog due.
 */
package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torbedor.iReader.app.APP;
import com.vellelor.cata.zyts.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The privacy dialog of the start: agreeing records consent, refusing records the refusal, which
 * keeps the dialog away for two days; the welcome screen takes the request to show it once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyDialogTest {

    private AppCompatActivity activity;
    /**
     * The last event code the dialog's callback received; 0 means none has arrived.
     */
    private int answer;

    @Before
    public void setUp() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        // SPHelper keeps the preferences of the Application it first saw; each test has its own.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.torbedor.iReader.DB.SPHelper.class, "sInstance", null);
        // Clears the stored click time so that timing left by an earlier test cannot affect the
        // taps here.
        com.torbedor.iReader.tools.Util.resetLastClickTime();
        // With no consent in memory and the show request set, shouldShowPrivacyDialog starts out
        // true.
        PrivacyDialogHelper.agreedInMemory = false;
        PrivacyDialogHelper.setShouldShowPrivacy(true);
        // setup() takes the activity through create, start and resume, so the dialog has a live
        // window to show on.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        answer = 0;
    }

    private void tap(AlertDialog dialog, int buttonId) {
        // Runs five seconds of main-looper time first, so any delayed work posted when the dialog
        // opened has run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        dialog.findViewById(buttonId).performClick();
        // Runs the work the click posted, such as the callback and the dismissal, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreeRecordsConsent() {
        assertTrue(PrivacyDialogHelper.shouldShowPrivacyDialog());
        // Recording consent is left to the callback, which accepts only on event 11.
        AlertDialog dialog = PrivacyDialogHelper.showPrivacyDialog(activity, false, (event, msg) -> {
            answer = event;
            if (event == 11) {
                PrivacyDialogHelper.acceptPrivacy();
            }
        });
        assertTrue(dialog.isShowing());

        tap(dialog, R.id.Id_privacy_agree);

        assertEquals(11, answer);
        assertFalse(dialog.isShowing());
        assertTrue(PrivacyDialogHelper.isPrivacyAgreed());
        assertFalse(PrivacyDialogHelper.shouldShowPrivacyDialog());
    }

    @Test
    public void refuseKeepsTheDialogAwayForTwoDays() {
        AlertDialog dialog = PrivacyDialogHelper.showPrivacyDialog(activity, true, (event, msg) -> {
            answer = event;
            if (event == 12) {
                PrivacyDialogHelper.recordDisagreeTime();
            }
        });

        tap(dialog, R.id.Id_privacy_disagree);

        assertEquals(12, answer);
        assertFalse(PrivacyDialogHelper.isPrivacyAgreed());
        // Straight after the refusal is recorded it has not expired, which is what keeps
        // shouldShowPrivacyDialog false.
        assertFalse(PrivacyDialogHelper.isDisagreeExpired());
        assertFalse(PrivacyDialogHelper.shouldShowPrivacyDialog());
    }

    @Test
    public void requestIsTakenOnce() {
        assertTrue(PrivacyDialogHelper.shouldShowPrivacyDialog());
        // Withdrawing the request turns shouldShowPrivacyDialog false even though nothing was
        // agreed or refused.
        PrivacyDialogHelper.setShouldShowPrivacy(false);
        assertFalse(PrivacyDialogHelper.shouldShowPrivacyDialog());
    }
}
