package shelf;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;

import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.widget.ShortcutHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import testing.Backend;
import testing.MainScreen;
import testing.ServerTest;

/**
 * The shelf tab of the main screen asks the server for the desktop menu: the welfare shortcut then
 * carries the server's label (stubs/data/gold.json "withdrawConf"; a new user has no coins yet).
 */
public class DesktopMenuTest extends ServerTest {

    private static String welfareLabel() {
        for (ShortcutInfo s : RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (ShortcutHelper.ID_WELFARE.equals(s.getId())) {
                return String.valueOf(s.getShortLabel());
            }
        }
        return null;
    }

    @Test
    public void theWelfareShortcutTakesTheServersLabel() throws Exception {
        ActivityBookShelf main = MainScreen.start();
        Object tabs = ReflectionHelpers.getField(main.getCoverFragmentManager().getFragmentByIndex(0), "tabContainer");
        View shelfTab = ReflectionHelpers.callInstanceMethod(tabs, "getTabAt", ClassParameter.from(int.class, MainTabConfig.SHELF_TAB));
        shelfTab.performClick();
        Backend.idleUntil(() -> "读书赚金币提现".equals(welfareLabel()));
    }
}
