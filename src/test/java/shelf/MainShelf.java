package shelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import testing.ShelfScreens;

/**
 * The main screen (the one the launcher opens: launchflow.LaunchFlowTest) with its shelf tab
 * tapped, and the taps the shelf's tests share.
 */
public final class MainShelf {

    public final ActivityBookShelf main = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
    public final View root = main.getWindow().getDecorView();

    public MainShelf() {
        pass(2);
        tap(root.findViewWithTag(MainTabConfig.SHELF_TAB));
    }

    /** Taps view after the app's quick-click interval. */
    static void tap(View view) {
        Util.resetLastClickTime();
        view.performClick();
        pass(1);
    }

    /** Runs the main looper seconds on. */
    public static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Taps "+" and the more menu's item. */
    public void menu(int item) {
        tap(root.findViewById(R.id.actionbar_bookshelf_plus));
        Dialog menu = ShadowDialog.getLatestDialog();
        View view = menu.getWindow().getDecorView().findViewWithTag(item);
        if (view == null) {
            throw new AssertionError("no menu item " + item);
        }
        tap(view);
    }

    /** The shelf grid's cell of the book named name, laid out on a phone's screen; null if none. */
    BookImageView cell(String name) {
        return ShelfScreens.cell(root, name);
    }
}
