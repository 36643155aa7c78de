package shelf;

import static org.junit.Assert.assertTrue;
import static testing.MainScreen.touch;

import android.view.View;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.plugin.PluginRely;

import org.junit.After;
import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;

import testing.Backend;
import testing.MainScreen;
import testing.ServerTest;
import testing.ShelfScreens;

/** A tap on a shelf book that is downloading pauses its download, a tap again goes on with it. */
public class DownloadToggleTest extends ServerTest {

    private static final String FILE = PATH.getSerializedEpubChapPathName(3401, 1);

    @After
    public void tearDown() {
        DownloadManager.getInstance().removeDownload(FILE);
        ShelfScreens.closeShelf();
    }

    @Test
    public void tapsPauseAndResumeTheDownload() throws Exception {
        ShelfScreens.freshShelf();
        PluginRely.addToBookShelf(3401, "Birch");    // a store book whose file is not here yet
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);
        MainScreen.noAccount();
        View root = MainScreen.start().getWindow().getDecorView();
        MainScreen.idle(2000);
        touch(root.findViewWithTag(MainTabConfig.SHELF_TAB));
        Backend.idleUntil(() -> ShelfScreens.find(root, ViewGridBookShelf.class) != null
                && ShelfScreens.find(root, ViewGridBookShelf.class).getBookImageAt("Birch") != null);
        View book = ShelfScreens.find(root, ViewGridBookShelf.class).getBookImageAt("Birch");
        DownloadManager downloads = DownloadManager.getInstance();
        // A server that takes the request and sends nothing: the download runs until the taps stop it.
        try (ServerSocket slow = new ServerSocket(0, 8, InetAddress.getLoopbackAddress())) {
            System.setProperty(URL.SERVER_URL_PROPERTY, "http://127.0.0.1:" + slow.getLocalPort());
            touch(book);
            assertTrue(downloads.isRunning(FILE));
            touch(book);
            assertTrue(downloads.isStopped(FILE));
            touch(book);
            assertTrue(downloads.isRunning(FILE));
        }
    }
}
