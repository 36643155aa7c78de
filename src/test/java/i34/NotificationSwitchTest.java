package i34;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.SwitchPreference;
import android.view.View;
import android.widget.ListView;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.setting.ui.FragmentSettingNotification;
import com.vellelor.cata.zyts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;


import testing.Backend;
import testing.MainScreen;
import testing.MinePage;
import testing.ReaderBooks;
import testing.ServerTest;

/**
 * The notification switches (mine tab → settings → 消息推送), stored for the user by the server: a
 * switch turned on shows on when the page is opened again. On a phone's screen, where the mine
 * page's settings row shows.
 */
@Config(qualifiers = "w360dp-h800dp")
public class NotificationSwitchTest extends ServerTest {


    /** The notification page, opened by a tap on its settings row. */
    private static FragmentSettingNotification open(ActivityMySetting settings) throws Exception {
        MainScreen.touch(MinePage.shown(settings.getWindow().getDecorView(), settings.getString(R.string.setting_notify_push)));
        ActivityReaderSetting page = Robolectric.buildActivity(ActivityReaderSetting.class,
                MainScreen.started(settings, ActivityReaderSetting.class)).setup().get();
        return (FragmentSettingNotification) page.getFragmentManager().findFragmentById(android.R.id.content + 1);
    }

    private static SwitchPreference system(FragmentSettingNotification page) {
        return (SwitchPreference) page.findPreference(page.getString(R.string.setting_key_notification_system));
    }

    @Test
    public void aSwitchTurnedOnShowsOnWhenThePageOpensAgain() throws Exception {
        MainScreen.noAccount();
        ActivityBookShelf main = MainScreen.start();
        MainScreen.touch(MinePage.shown(main.getWindow().getDecorView(), "mine_button"));
        MainScreen.touch(main.findViewById(R.id.me_list_item_setting));
        ActivityMySetting settings = Robolectric.buildActivity(ActivityMySetting.class,
                MainScreen.started(main, ActivityMySetting.class)).setup().get();

        FragmentSettingNotification page = open(settings);
        MainScreen.idle(1000);
        assertFalse(system(page).isChecked());
        ListView rows = page.getView().findViewById(android.R.id.list);
        MainScreen.touch(ReaderBooks.findText(rows, "系统通知"));
        assertTrue(system(page).isChecked());
        Thread.sleep(1000);         // the switch's save goes out in the background
        page.getActivity().finish();

        FragmentSettingNotification again = open(settings);
        Backend.idleUntil(() -> system(again).isChecked());
    }
}
