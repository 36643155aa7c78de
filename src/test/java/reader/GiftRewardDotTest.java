package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.vellelor.cata.zyts.R;

import org.junit.Test;

import testing.Backend;
import testing.MainScreen;
import testing.ReaderBooks;
import testing.StoreBookScreens;

/**
 * A book that takes gift rewards (11002, in stubs/data/gift.json): the reader's more panel marks
 * its reward entry with a red point.
 */
public class GiftRewardDotTest extends StoreBookScreens {

    @Test
    public void rewardEntryOfAGiftBookCarriesARedPoint() throws Exception {
        BookBrowserFragment reader = openRecommended("雨季的书店");
        Backend.idleUntil(() -> reader.canShowGiftGuide());                 // its gift config has come
        tapPage(reader, reader.renderView.getWidth() / 2f);                  // the read menu
        MainScreen.touch(reader.getActivity().findViewById(R.id.read_more_container));
        View label = ReaderBooks.findText(reader.getActivity().getWindow().getDecorView(), APP.getString(R.string.more_menu_reward));
        assertTrue(label.isShown());
        assertEquals(2, ((ViewGroup) label.getParent()).getChildCount());     // the label and its red point
    }
}
