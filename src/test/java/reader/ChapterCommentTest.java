package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.K12RegisterManager;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.ChapterCommentDialog;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.chaptercomment.ChapterCommentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import testing.Backend;
import testing.MainScreen;
import testing.ReaderBooks;

/**
 * Chapter comments: the read menu's comment item opens the chapter comment editor; what a signed-in
 * reader with a phone writes there is posted to the chapter and counted when the chapter's counts
 * are read; a blank comment is not sent; a reader not signed in who closes the sign-in screen it
 * opens gets no editor when signing in later by another way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChapterCommentTest {

    private BookBrowserFragment fragment;

    @Before
    public void setUp() throws Exception {
        ReaderBooks.freshApp();
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        Account.getInstance().refreshAccount(RuntimeEnvironment.getApplication(), null);   // as the app's start
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        fragment = ReaderPromotionTest.openStoreBook(11001);
    }

    @After
    public void tearDown() {
        ReaderBooks.closeDatabase();
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    /** A tap on the read menu's chapter comment entry. */
    private void tapCommentEntry() {
        ReflectionHelpers.callInstanceMethod(fragment, "onTap",
                ReflectionHelpers.ClassParameter.from(float.class, fragment.renderView.getWidth() / 2f));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Util.resetLastClickTime();
        ReaderBooks.findText(fragment.mReadMenuBar, APP.getString(R.string.chap_comment_hint)).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A tap on the read menu's chapter comment entry; the editor it opens. */
    private ChapterCommentDialog openEditor() {
        tapCommentEntry();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChapterCommentDialog);
        assertTrue(dialog.isShowing());
        return (ChapterCommentDialog) dialog;
    }

    private static void submit(ChapterCommentDialog dialog, String text) {
        ZyEditorView editor = dialog.findViewById(R.id.zyeditor_view);
        editor.getViewEditText().setText(text);
        Util.resetLastClickTime();
        ReaderBooks.findText(editor, APP.getString(R.string.zyeditor_submit)).performClick();
    }

    private static int countOf(int chapterId) throws Exception {
        ChapterCommentManager counts = new ChapterCommentManager("11001");
        counts.fetchCommentCounts(chapterId, chapterId);
        Backend.idleUntil(() -> {
            ShadowLooper.idleMainLooper();
            return counts.getCommentCount(chapterId) > 0;
        });
        return counts.getCommentCount(chapterId);
    }

    @Test
    public void commentWrittenFromTheMenuIsPostedAndCounted() throws Exception {
        fragment.gotoChapter(1);
        ChapterCommentDialog dialog = openEditor();
        submit(dialog, "这一章写得真好");
        Backend.idleUntil(() -> {
            ShadowLooper.idleMainLooper();
            return !dialog.isShowing();
        });
        assertEquals("章评发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, countOf(2));
    }

    @Test
    public void blankCommentIsNotSent() throws Exception {
        ChapterCommentDialog dialog = openEditor();
        submit(dialog, "   ");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(dialog.isShowing());
        assertFalse("章评发布成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signInClosedUnsignedOpensNoEditorOnALaterSignIn() throws Exception {
        // Signed out, and no guest account registered again at once (one request per 20 s).
        ReflectionHelpers.setStaticField(K12RegisterManager.class, "lastRequestTime", System.currentTimeMillis());
        Account.getInstance().logout(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tapCommentEntry();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                MainScreen.started(fragment.getActivity(), LoginActivity.class)).setup();
        // The back key, not signed in: on a device Activity.onBackPressed ends in the screen's
        // finish() (Robolectric's shadow of onBackPressed finishes past it).
        login.get().finish();
        login.pause().stop().destroy();
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));        // later, by another way
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ChapterCommentDialog);
    }
}
