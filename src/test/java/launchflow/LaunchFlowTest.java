package launchflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.msg.channel.BackupStore;
import com.torbedor.iReader.app.DeviceIdHasher;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.R;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.StubServer;
import testing.Backend;

/**
 * The launcher on a first start (the Application from the manifest, the stub server behind it):
 * WelcomeActivity asks for the privacy consent; agreeing takes the new user through the
 * reading-preference page on to the main screen, and the device id read then keys the user's files
 * only as its hash; refusing twice leaves the consent unrecorded and goes on to the main screen too.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    private ActivityController<WelcomeActivity> controller;
    private WelcomeActivity welcome;

    @Before
    public void setUp() {
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        ReflectionHelpers.setStaticField(SPHelper.class, "sInstance", null);
        PrivacyDialogHelper.agreedInMemory = false;
        PrivacyDialogHelper.setShouldShowPrivacy(true);
        Util.resetLastClickTime();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(WelcomeActivity.class, main).create().start().resume().visible();
        welcome = controller.get();
        idle(1);
    }

    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void tap(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        idle(1);
    }

    /** Runs the launch until the welcome screen hands over and closes; the screen it started. */
    private Intent launched() throws Exception {
        for (int i = 0; i < 30 && !welcome.isFinishing(); i++) {
            idle(1);
            Thread.sleep(50);
        }
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void agreeLeadsThroughThePreferencePageToTheMainScreen() throws Exception {
        tap(R.id.Id_privacy_agree);
        assertTrue(PrivacyDialogHelper.isPrivacyAgreed());
        // The answers the user-info collection waits for, before its 1.5 s overtime: the experiment
        // groups from the server (210005) and the install attribution without a delivered book (188).
        Backend.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent collect = shadowOf(welcome).getNextStartedActivity();
        assertEquals(CollectUserInfoActivity.class.getName(), collect.getComponent().getClassName());

        controller.pause();
        CollectUserInfoActivity info = Robolectric.buildActivity(CollectUserInfoActivity.class, collect).setup().get();
        info.findViewById(R.id.collect_card_male).performClick();
        idle(1);
        if (!info.isFinishing()) {                 // the age step, for users of that group
            info.findViewById(R.id.collect_skip).performClick();
            idle(1);
        }
        assertTrue(info.isFinishing());
        assertEquals("1", SPHelper.getInstance().getString(CollectUserInfoActivity.SP_KEY_GENDER, null));

        controller.resume();                        // back on the welcome screen
        assertEquals(ActivityBookShelf.class.getName(), launched().getComponent().getClassName());
    }

    @Test
    public void afterAgreeingTheBackupsAreKeyedByTheHashedDeviceIdOnly() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5c2e8f0a91b3d746");
        tap(R.id.Id_privacy_agree);
        Backend.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        String path = BackupStore.getInstance().getBackupPath("10");
        assertFalse(path, path.contains("5c2e8f0a91b3d746"));
        assertTrue(path, path.endsWith("&" + DeviceIdHasher.hash("5c2e8f0a91b3d746") + "_10"));
    }

    @Test
    public void refusingTwiceLeavesConsentUnrecorded() throws Exception {
        tap(R.id.Id_privacy_disagree);
        tap(R.id.Id_privacy_disagree);            // the second dialog, shown after the first refusal
        assertFalse(PrivacyDialogHelper.isPrivacyAgreed());
        assertFalse(PrivacyDialogHelper.isDisagreeExpired());
        assertEquals(ActivityBookShelf.class.getName(), launched().getComponent().getClassName());
        assertNull(SPHelper.getInstance().getString(CollectUserInfoActivity.SP_KEY_GENDER, null));
    }

    @Test
    public void launchMessageAfterTheWelcomeScreenIsGoneStillOpensTheShelf() {
        ActivityBookShelf.isOpened = false;
        new WelcomeActivity.WelcomeHandler(null).sendEmptyMessage(15);   // its activity was collected
        idle(1);
        Intent shelf = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityBookShelf.class.getName(), shelf.getComponent().getClassName());
    }
}
