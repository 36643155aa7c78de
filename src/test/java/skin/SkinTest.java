/*
 * Opens the skin activity, waits for its list to hold three skins, lays the list out so its rows
 * exist, and finds the row by its name text. Two clicks on that row's status view first download
 * the skin, waiting until the download manager reports status 4, and then apply it. The test then
 * checks the config's skin name and one theme colour. tearDown restores the default theme and
 * clears the download manager's static instance.
 */
package skin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.UI.ActivitySkin;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import testing.Backend;
import testing.ServerTest;

/**
 * The skin screen (ActivitySkin; no class of the app opens it): a skin of the market downloaded
 * and put to use gives the app its colours.
 */
public class SkinTest extends ServerTest {

    /** The theme and the download manager are statics: the default theme, and a new manager next time. */
    @After
    public void tearDown() {
        ThemeManager.getInstance().setThemeMode(ThemeManager.MODE_DEFAULT, null, null);
        ReflectionHelpers.setStaticField(FileDownloadManager.class, "instance", null);
    }

    @Test
    public void downloadedSkinTakesEffect() throws Exception {
        ActivitySkin skins = Robolectric.buildActivity(ActivitySkin.class).setup().get();
        RecyclerView list = skins.findViewById(R.id.recycler_list);
        Backend.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // Measures and lays out the list by hand so the RecyclerView creates its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View item = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.theme_item_name);
            if ("青竹".equals(name.getText().toString())) {
                item = list.getChildAt(i);
            }
        }
        // If no row has that name, item stays null and this line throws.
        View status = item.findViewById(R.id.theme_item_status);

        status.performClick();                                      // download
        Backend.idleUntil(() ->
                FileDownloadManager.getInstance().getFilePropertys(2).get(0).mDownload_INFO.downloadStatus == 4);
        // The same status view, clicked again once the download is done, applies the skin.
        status.performClick();                                      // use

        assertEquals("青竹", ConfigMgr.getInstance().getGeneralConfig().mReaderSkin);
        // The font colour is looked up through the theme, so it comes from the applied skin.
        assertEquals(0xFF2F4F2F, ThemeManager.getInstance().getColor(R.color.theme_color_font));
    }
}
