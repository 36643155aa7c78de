package launchflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.View.box.Line_SlideText;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.widget.ShortcutHelper;
import com.vellelor.cata.zyts.R;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import stubserver.ReportApi;
import stubserver.StubServer;
import testing.Backend;
import testing.MainScreen;
import testing.ReaderBooks;
import testing.ShelfScreens;

/**
 * The launcher, run as a user runs it (the Application from the manifest, the backend replacement
 * set before the app starts): a later run after the first; the install's account reported to the
 * attribution service; a crash of the app reported to the crash service.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRunsTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    @Before
    public void freshInstall() {
        MainScreen.noAccount();
        PrivacyDialogHelper.agreedInMemory = false;
        PrivacyDialogHelper.setShouldShowPrivacy(true);
        Util.resetLastClickTime();
    }

    /** The launch's statics outlive the test: later tests open their own. */
    @After
    public void closeApp() {
        ReflectionHelpers.setStaticField(FileDownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SPHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Account.class, "instance", null);
        ShelfScreens.closeAllDatabases();
    }

    /** Starts the launcher from the package's launch intent. */
    private static ActivityController<WelcomeActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, main).create().start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return welcome;
    }

    /** A first run: the privacy terms agreed, the preference page left by back; the screen it goes on to. */
    private static Intent firstRun() throws Exception {
        ActivityController<WelcomeActivity> welcome = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.Id_privacy_agree).performClick();
        Backend.idleUntil(() -> shadowOf(welcome.get()).peekNextStartedActivity() != null);
        Intent collect = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(CollectUserInfoActivity.class.getName(), collect.getComponent().getClassName());
        welcome.pause();
        Robolectric.buildActivity(CollectUserInfoActivity.class, collect).setup().get().onBackPressed();
        welcome.resume();
        return mainScreen(welcome.get());
    }

    /** Runs the launch until the welcome screen hands over to the main screen. */
    private static Intent mainScreen(WelcomeActivity welcome) throws Exception {
        Backend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return welcome.isFinishing();
        });
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivityBookShelf.class.getName(), main.getComponent().getClassName());
        return main;
    }

    /** Taps the main screen's tab of this description ("bookshelf_button", "mine_button"...). */
    private static void tapTab(ActivityBookShelf main, String desc) {
        ArrayList<View> tab = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(tab, desc, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        Util.resetLastClickTime();
        tab.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLaterRunReachesTheMainScreen() throws Exception {
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class, firstRun()).setup().get();
        tapTab(shelf, "bookshelf_button");         // the user looks at the shelf

        WelcomeActivity later = launch().get();    // the next run: no terms, not a new user
        assertFalse(WelcomeActivity.isNewUser());
        mainScreen(later);
    }

    @Test
    public void aSecondLaunchKeepsTheHomeScreenShortcuts() {
        launch();
        launch();
        assertTrue(ShortcutHelper.hasDynamicShortcut(ShortcutHelper.ID_CLEAR_CACHE));
    }

    @Test
    public void theInstallsAccountIsReportedToTheAttributionService() throws Exception {
        firstRun();
        Backend.idleUntil(() -> !ReportApi.received("attribution").isEmpty());
        Map<String, Object> report = ReportApi.received("attribution").get(0);
        assertEquals(Account.getInstance().getUserName(), report.get("usr"));
        assertEquals("usr", report.get("type"));
    }

    @Test
    public void aCrashOfTheAppReachesTheCrashService() throws Exception {
        firstRun();                                // the app's crash handler is in place
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("launch test worker crash");
        });
        worker.start();
        worker.join();
        // Sentry's own client, set up with SentryReporter's DSN, sends the crash.
        Backend.idleUntil(() -> ReportApi.received("sentry").toString().contains("launch test worker crash"));
    }

    @Test
    public void theUpdateCheckOffersTheServersNewerRelease() throws Exception {
        ActivityBookShelf main = Robolectric.buildActivity(ActivityBookShelf.class, firstRun()).setup().get();
        tapTab(main, "mine_button");
        main.findViewById(R.id.me_list_item_setting).performClick();
        ActivityMySetting settings = Robolectric.buildActivity(ActivityMySetting.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View item = ReaderBooks.findText(settings.getWindow().getDecorView(), settings.getString(R.string.setting_check_update));
        while (!(item instanceof Line_SlideText)) {
            item = (View) item.getParent();
        }
        item.performClick();

        Backend.idleUntil(() -> updateOffer() != null);
        updateOffer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // "later": the dialog closes
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, updateOffer());
    }

    /** The update dialog showing the server's release, or null. */
    private static AlertDialog updateOffer() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && "发现新版本 7.43.0".contentEquals(shadowOf((AlertDialog) d).getTitle())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }
}
