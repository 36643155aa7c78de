/*
 * Signs a test user in against the stub server, starts the recommendation activity and waits until
 * its list has items and laid-out rows. It then checks the item count and the first title against
 * the stored data, taps the first row and expects the reader to start on that book's id.
 */
package mainui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.recommend.NovelRecommendActivity;
import com.vellelor.cata.zyts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testing.Backend;
import testing.ServerTest;

/** The "大家都在看" page (NovelRecommendActivity) with the books recommended to a new user. */
public class NovelRecommendScreenTest extends ServerTest {

    @Test
    public void listsTheRecommendedBooksBestFirstAndOpensTheTappedOne() throws Exception {
        // signIn returns 0 on success.
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        NovelRecommendActivity activity = Robolectric.buildActivity(NovelRecommendActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_recycler_view);
        // Items alone are not enough, since rows exist as children only after layout; the wait
        // needs both.
        Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && list.getChildCount() > 0);

        // stubs/data/books.json holds four books; 雨季的书店 has the best score.
        assertEquals(4, list.getAdapter().getItemCount());
        TextView firstTitle = list.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("雨季的书店", firstTitle.getText().toString());

        // The row's root_view takes the click that opens the book.
        list.getChildAt(0).findViewById(R.id.root_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reader is started through the application context, so its intent is read from the
        // application's shadow, not the activity's.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), opened.getComponent().getClassName());
        // 11002 is the id the stored data gives the top-scored book.
        assertEquals(11002, opened.getIntExtra(Activity_BookBrowser_TXT.KEY_BOOK_ID, 0));
    }
}
