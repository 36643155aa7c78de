package readingtime;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testing.MainScreen;
import testing.MinePage;
import testing.ReaderBooks;
import testing.ServerTest;
import testing.ShelfScreens;

/**
 * Today's reading time is the signed-in user's: after one user read 500 s and signed out, a second
 * user on the phone starts from his own time, and 20 s of reading claims nothing.
 */
@Config(qualifiers = "w360dp-h800dp")      // the mine page's settings line on the screen
public class UserReadingTimeTest extends ServerTest {

    @After
    public void tearDown() {
        ShelfScreens.closeShelf();
    }

    @Test
    public void aSecondUserStartsFromHisOwnReadingTime() throws Exception {
        ActivityBookShelf main = ReaderBooks.shelfWithTasks("13800000001");     // u1001
        ReaderBooks.readFromShelf(main, "River", 500);
        MinePage.showsCoins(main, "50阅饼/2代金券");
        MainScreen.touch(main.findViewById(R.id.me_list_item_setting));
        ActivityMySetting settings = Robolectric.buildActivity(ActivityMySetting.class,
                MainScreen.started(main, ActivityMySetting.class)).setup().get();
        MainScreen.touch(ReaderBooks.findText(settings.getWindow().getDecorView(), settings.getString(R.string.setting_logout)));
        MainScreen.touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        settings.finish();
        MinePage.tap(main, "bookshelf_button");                                 // the mine tab shows the sign-out anew

        MinePage.signIn(MinePage.openLoginScreen(main), "13800000002");       // u1002
        ReaderBooks.loadTasks(main, "Lake");
        ReaderBooks.readFromShelf(main, "Lake", 20);
        MinePage.showsCoins(main, "0阅饼/0代金券");
    }
}
