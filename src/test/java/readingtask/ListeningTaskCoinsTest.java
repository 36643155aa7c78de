package readingtask;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoiceMediaManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import testing.Backend;
import testing.MainScreen;
import testing.MinePage;
import testing.ReaderBooks;
import testing.ServerTest;
import testing.ShelfScreens;

/**
 * The new user's reading task (300 s for 50 coins, from the 福利 tab) counts listening from the
 * shelf: an album listened to past its time has its coins credited, once; before that, none.
 */
public class ListeningTaskCoinsTest extends ServerTest {

    private static final int ALBUM = 5001;

    @After
    public void tearDown() {
        VoiceMediaManager.getInstance().deleteTask(26, ALBUM);
        ShelfScreens.closeShelf();
    }

    @Test
    public void listeningPastTheTaskCreditsItsCoinsOnce() throws Exception {
        DBAdapter db = ShelfScreens.freshShelf();
        BookItem album = new BookItem();
        album.mName = "Sea";
        album.mFile = "/sdcard/albums/" + ALBUM;
        album.mType = 26;
        album.mBookID = ALBUM;
        db.insertBook(album);
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);
        ActivityBookShelf main = MinePage.signedIn("13800000002");
        ReaderBooks.loadTasks(main, "Sea");

        // The album's player is the store plug-in's page (not in the tree): the tap opens nothing.
        shadowOf(main).clearNextStartedActivities();
        ShelfScreens.tapBook(main, "Sea");
        MainScreen.idle(1000);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Its play command to the app's listening service, as that player sends it.
        ChapterBean chapter = new ChapterBean();
        chapter.mBookId = ALBUM;
        chapter.mChapterId = 1;
        chapter.isFree = 1;
        chapter.mMediaUrl = "http://127.0.0.1/sea/1.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chapter.mMediaUrl), new ShadowMediaPlayer.MediaInfo(900000, 0));
        ServiceController<VoiceService> service = Robolectric.buildService(VoiceService.class,
                new Intent(VoiceService.ACTION_PLAY).putExtra("task", chapter)).create().startCommand(0, 1);

        MainScreen.idle(290000);
        assertNotEquals("获得50金币~", ShadowToast.getTextOfLatestToast());
        MainScreen.idle(30000);
        Backend.idleUntil(() -> "获得50金币~".equals(ShadowToast.getTextOfLatestToast()));
        MainScreen.idle(60000);                                 // listening on claims nothing more
        service.withIntent(new Intent(VoiceService.ACTION_STOP)).startCommand(0, 2);
        MinePage.tap(main, "mine_button");
        Backend.idleUntil(() -> {
            MainScreen.idle(100);
            return ReaderBooks.findText(main.getWindow().getDecorView(), "50阅饼/0代金券") != null;
        });
    }
}
