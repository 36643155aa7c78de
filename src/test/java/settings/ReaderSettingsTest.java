/*
 * Three tests drive FragmentSettingDefault through onPreferenceChange directly, without tapping
 * the widgets. They check what lands in ConfigMgr's read config, in the "config_read" shared
 * preferences and in the shown summary. The ConfigMgr singleton is cleared before each test, and
 * again before a page is reopened, so each page is built from what was stored rather than from a
 * config object kept in memory.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.setting.ui.FragmentSettingDefault;
import com.vellelor.cata.zyts.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import testing.Backend;

/** The reading settings page (ActivityReaderSetting with FragmentSettingDefault). */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsTest {

    @Before
    public void setUp() {
        Backend.bareApplication();
        // Nulling the static field stops ConfigMgr from carrying another test's config into this
        // one.
        ReflectionHelpers.setStaticField(ConfigMgr.class, "sInstance", null);
    }

    private static FragmentSettingDefault open(Intent intent) {
        ActivityReaderSetting activity = Robolectric.buildActivity(ActivityReaderSetting.class, intent).setup().get();
        // The fragment is looked up under android.R.id.content + 1; if the activity placed it
        // under any other id, this returns null and the test fails on first use.
        return (FragmentSettingDefault) activity.getFragmentManager().findFragmentById(android.R.id.content + 1);
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityReaderSetting.class);
    }

    /**
     * Preference keys are string resources, so the resource id is resolved to its text before the
     * lookup.
     */
    private static Preference pref(PreferenceFragment page, int key) {
        return page.findPreference(page.getString(key));
    }

    @Test
    public void aSwitchChangedOnThePageIsKeptForTheNextVisit() {
        FragmentSettingDefault page = open(intent());
        Preference volumeKey = pref(page, R.string.setting_key_read_sound_key);
        // The volume-key switch starts on by default.
        assertTrue(((android.preference.SwitchPreference) volumeKey).isChecked());

        // A true return means the page accepted the change and stored it; the call passes only the
        // new value, so the switch widget is not toggled here.
        assertTrue(page.onPreferenceChange(volumeKey, false));

        // The raw preferences file is read with a default of true, so false here can only come
        // from the page writing false under "enableVolumeKey".
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("config_read", Context.MODE_PRIVATE)
                .getBoolean("enableVolumeKey", true));
        // Clearing the singleton again makes the reopened page read the stored false rather than a
        // cached config.
        ReflectionHelpers.setStaticField(ConfigMgr.class, "sInstance", null);
        FragmentSettingDefault again = open(intent());
        assertFalse(((android.preference.SwitchPreference) pref(again, R.string.setting_key_read_sound_key)).isChecked());
    }

    @Test
    public void aListChoiceIsStoredAndShownAsTheSummary() {
        FragmentSettingDefault page = open(intent());
        ListPreference screenOff = (ListPreference) pref(page, R.string.setting_key_screen_close_time);

        // The choice is passed as the entry string "10", which ends up as the int 10 in
        // mCustomLightUpTime and as the summary "10分钟".
        assertTrue(page.onPreferenceChange(screenOff, "10"));

        assertEquals(10, ConfigMgr.getInstance().getReadConfig().mCustomLightUpTime);
        assertEquals("10分钟", screenOff.getSummary().toString());
    }

    @Test
    public void traditionalChineseIsRefusedUnlessTheBookAllowsIt() {
        // Book "11" with ableFanjianConversion set to false is refused: onPreferenceChange returns
        // false and mLanguage stays false.
        Intent refused = intent().putExtra("bookId", "11").putExtra("ableFanjianConversion", false);
        FragmentSettingDefault page = open(refused);
        assertFalse(page.onPreferenceChange(pref(page, R.string.setting_key_font_traditional_chinese), true));
        assertFalse(ConfigMgr.getInstance().getReadConfig().mLanguage);

        // The same book without the extra is allowed, so when the extra is absent the conversion
        // counts as permitted.
        FragmentSettingDefault allowed = open(intent().putExtra("bookId", "11"));
        assertTrue(allowed.onPreferenceChange(pref(allowed, R.string.setting_key_font_traditional_chinese), true));
        assertTrue(ConfigMgr.getInstance().getReadConfig().mLanguage);
    }
}
