package shelf;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.ui.activity.ActivityContainer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testing.Backend;
import testing.ServerTest;
import testing.ShelfScreens;

/**
 * Shown, the shelf tab's container asks the server for the shelf guide of the signed-in account,
 * and its sign view tells the account's sign-in state.
 */
public class ShelfGuideTest extends ServerTest {

    @After
    public void tearDown() {
        ShelfScreens.closeShelf();
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.getVisibility() == View.VISIBLE;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void signedInAccountsGuideShowsItsSignInState() throws Exception {
        // The shelf and the history page open the databases, kept in statics past a test.
        ShelfScreens.closeAllDatabases();
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class);
        intent.putExtra("url", "page://main/BookShelfContainerFragment");
        ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();

        // u1001 has signed in on no day: the guide says so.
        Backend.idleUntil(() -> showsText(root, "累计签到0天，今日未签到"));
    }
}
