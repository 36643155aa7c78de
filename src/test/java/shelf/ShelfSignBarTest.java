/*
 * Against the test server, signs a test user in on a fresh shelf, builds the main shelf screen,
 * waits until the top sign bar's button shows text, and checks that the text is the expected
 * sign-in message.
 */
package shelf;

import static org.junit.Assert.assertEquals;
import static testing.ShelfScreens.find;

import android.widget.TextView;

import com.torbedor.iReader.bookshelf.ui.ShelfTopSignBar;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;

import testing.Backend;
import testing.ServerTest;
import testing.ShelfScreens;

/** Signed in, the shelf's sign-in bar shows the user's sign-in days from the server. */
public class ShelfSignBarTest extends ServerTest {

    @After
    public void tearDown() {
        ShelfScreens.closeShelf();
    }

    @Test
    public void signBarShowsTheUsersSignInDays() throws Exception {
        ShelfScreens.freshShelf();
        // The sign-in must return 0 before the screen is built.
        assertEquals(0, Backend.signIn("u1002", "reader-1002"));
        MainShelf shelf = new MainShelf();

        TextView button = find(shelf.root, ShelfTopSignBar.class).findViewById(R.id.Id_shelf_top_sign_btn);
        // The text arrives asynchronously, so the wait ends on any non-empty text.
        Backend.idleUntil(() -> button.getText().length() > 0);
        assertEquals("已签到3天", button.getText().toString());
    }
}
