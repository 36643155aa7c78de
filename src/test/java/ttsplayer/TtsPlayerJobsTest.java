package ttsplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.ui.activity.ActivityContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import testing.Backend;

/**
 * Listening to a book: the player page that starting a listening session opens, its play and
 * pause, speed and sleep timer, and the VIP purchase prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TtsPlayerJobsTest {

    private TTSPlayerFragment player;
    private ActivityContainer container;

    @Before
    public void setUp() throws Exception {
        Backend.bareApplication();
        TtsHelper.stop();
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts listening to a book from a screen, the way the app does, and opens the page it starts. */
    private void openPlayer() throws Exception {
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "river.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write("第一章 河\n河水向东流。\n第二章 山\n山在河的北边。\n".getBytes("UTF-8"));
        }
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        APP.setCurrActivity(screen);
        TTSSaveBean bean = TtsUtils.createTtsBean(0, book.getAbsolutePath(), null, 0, "第一章 河", false, null);
        TtsHelper.startTts(bean, true, false, null);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertNotNull(opened);
        container = Robolectric.buildActivity(ActivityContainer.class, opened).setup().get();
        player = (TTSPlayerFragment) container.getCoverFragmentManager().getTopFragment();
        idle();
    }

    @Test
    public void listeningOpensThePlayerWhichPlaysAndPauses() throws Exception {
        openPlayer();
        View root = container.getWindow().getDecorView();
        assertFalse(TtsHelper.isSpeaking());
        TextView play = findText(root, "播放");
        assertNotNull(play);
        play.performClick();
        idle();
        assertTrue(TtsHelper.isSpeaking());
        Thread.sleep(700);
        TextView pause = findText(root, "暂停");
        assertNotNull(pause);
        pause.performClick();
        idle();
        assertFalse(TtsHelper.isSpeaking());
    }
}
