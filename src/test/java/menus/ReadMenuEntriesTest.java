/*
 * Opens a generated text book in the reader fragment and works its read menu as a user would: menu
 * taps the page middle, more opens the more panel, and tap clicks the entry showing a given text.
 * Before each click Util's last-click time is reset, so a click soon after the previous one is not
 * taken as a repeat. Each step then idles the main looper for a second so posted UI work finishes.
 * The tests add a bookmark and jump back to it, follow the settings path to eye protection, and
 * check the listening entry.
 */
package menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import testing.ReaderBooks;

/** The read menu's entries on a book from the disk: bookmarks, eye protection, listening. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadMenuEntriesTest {

    private BookBrowserFragment fragment;

    @Before
    public void setUp() throws Exception {
        ReaderBooks.freshApp();
        // Stops any listening left by an earlier test, since the listen entry shows only while no
        // listening float does.
        TtsHelper.stop();
        fragment = ReaderBooks.open(ReaderBooks.writeTxt("entries.txt", 3, 40).getPath(), null);
    }

    @After
    public void tearDown() {
        ReaderBooks.closeDatabase();
    }

    private View screen() {
        return fragment.getActivity().getWindow().getDecorView();
    }

    /** A tap in the middle of the page: the read menu. */
    private void menu() {
        // onTap is called by reflection with x at half the render view's width, a tap in the page
        // middle that opens the menu.
        ReflectionHelpers.callInstanceMethod(fragment, "onTap",
                ReflectionHelpers.ClassParameter.from(float.class, fragment.renderView.getWidth() / 2f));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A tap on the entry that shows text (its cell takes the tap). */
    private void tap(String text) {
        View label = ReaderBooks.findText(screen(), text);
        // Fails with the entry's text as the message if the entry is missing or hidden.
        assertTrue(text, label != null && label.isShown());
        Util.resetLastClickTime();
        (label.hasOnClickListeners() ? label : (View) label.getParent()).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void more() {
        View more = screen().findViewById(R.id.read_more_container);
        assertTrue(more.isShown());
        Util.resetLastClickTime();
        more.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void bookmarkAddedFromTheMoreMenuIsListedAndATapGoesBack() {
        // The mark is added on chapter 1, and the reader then moves to chapter 2, so the jump back
        // shows in the chapter index.
        fragment.gotoChapter(1);
        menu();
        more();
        tap(APP.getString(R.string.more_menu_add_mark));
        fragment.gotoChapter(2);
        menu();
        more();
        tap(APP.getString(R.string.read_menu_bookmarks));
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list shows just the one mark, and picking it must return to chapter 1.
        assertEquals(1, list.getListView().getCount());
        shadowOf(list).clickOnItem(0);
        assertEquals(1, fragment.layoutCore.getChapIndexCur());
    }

    @Test
    public void eyeProtectionSwitchedOnInTheReaderSettingsStartsTheFilter() {
        Application app = RuntimeEnvironment.getApplication();
        menu();
        tap(APP.getString(R.string.read_menu_setting));
        Intent settings = shadowOf(app).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(ActivityReaderSetting.class, settings).setup().get();
        // The preference page is looked up by the id android.R.id.content plus one, the container
        // where the settings activity places it.
        PreferenceFragment fragmentPage = (PreferenceFragment) page.getFragmentManager().findFragmentById(android.R.id.content + 1);
        android.preference.Preference eyes = fragmentPage.findPreference(page.getString(R.string.setting_key_protect_eyes_model));
        // Runs the preference's click listener directly, which starts the eye-protection page.
        eyes.getOnPreferenceClickListener().onPreferenceClick(eyes);
        Intent eyesIntent = shadowOf(page).getNextStartedActivity();
        Activity eyesPage = Robolectric.buildActivity(ActivitySettingProtectEyes.class, eyesIntent).setup().get();
        // Earlier started services are cleared so the next service read comes from the switch tap.
        shadowOf(app).clearStartedServices();
        ((View) ReaderBooks.findText(eyesPage.getWindow().getDecorView(), APP.getString(R.string.setting_title_protect_eyes))).performClick();
        // Turning the switch on starts ScreenFilterService.
        assertEquals(ScreenFilterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void listeningEntryShowsWhileNoListeningFloatIs() {
        menu();
        // With listening stopped in setUp, the listen entry must be visible once the menu opens.
        assertTrue(ReaderBooks.findText(screen(), APP.getString(R.string.read_menu_listen)).isShown());
    }
}
