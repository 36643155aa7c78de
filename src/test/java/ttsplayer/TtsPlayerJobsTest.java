/*
 * Robolectric tests that drive the listening player through its visible labels. Each test resets
 * the player and membership in setUp, and openPlayer then starts a session on a small two-chapter
 * book and builds the container activity the start call launched. Taps go through tap(), which
 * first advances the paused main looper by a second and then runs what the click posted.
 * Assertions read shared static state: TtsHelper's speaking and chapter state, the read config's
 * speed, the clock time and the latest dialog, toast or started intent.
 */
package ttsplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.privilege.PrivilegeData;
import com.vellelor.cata.zyts.privilege.TtsGiftManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import testing.Backend;

/**
 * Listening to a book: the player page that starting a listening session opens, its play and
 * pause, speed and sleep timer, and the VIP purchase prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TtsPlayerJobsTest {

    /**
     * The fragment on top of the container's cover stack, which is set by openPlayer and used by
     * tests that call it directly.
     */
    private TTSPlayerFragment player;
    /**
     * The activity built from the intent that starting the session launched; its decor view is the
     * root that labels are searched in.
     */
    private ActivityContainer container;

    @Before
    public void setUp() throws Exception {
        // Stops any session that an earlier test left running, since TtsHelper is used through
        // static calls.
        Backend.bareApplication();
        TtsHelper.stop();
        // Each test starts with the clock at zero and without a membership.
        Util.resetLastClickTime();
        // The membership is reset by applying a privilege whose numeric arguments are zero and
        // whose strings are empty, with the default server VIP type.
        PrivilegeData none = new PrivilegeData(0, "", "", 0, "");
        none.setVipType("vip_type_server_default");
        TtsGiftManager.getInstance().applyPrivilege(none);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string
     * exactly and that isShown, which requires it and every ancestor to be visible. It returns
     * null when nothing matches, so a label that is hidden counts as absent.
     */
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
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap, a second after the last one (the page ignores taps that come too quickly). */
    private void tap(View view) {
        // Moving the clock forward runs any delayed work that falls due and puts this tap outside
        // the page's quick-tap window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        // Runs what the click posted, so the assertions that follow see its effects.
        idle();
    }

    /** Starts listening to a book from a screen, the way the app does, and opens the page it starts. */
    private void openPlayer() throws Exception {
        openPlayer(false);
    }

    private void openPlayer(boolean forbidden) throws Exception {
        // The book is written as UTF-8 with two chapter headings, so moving to the next chapter
        // has a chapter 1 to reach.
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "river.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write("第一章 河\n河水向东流。\n第二章 山\n山在河的北边。\n".getBytes("UTF-8"));
        }
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // startTts launches the player from the current activity, so without this line no intent
        // would be recorded on screen.
        APP.setCurrActivity(screen);
        TTSSaveBean bean = TtsUtils.createTtsBean(0, book.getAbsolutePath(), null, 0, "第一章 河", forbidden, null);
        TtsHelper.startTts(bean, true, false, null);
        // Robolectric does not start activities, so the launched intent is taken from the shadow
        // and the container is built from it by hand.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertNotNull(opened);
        container = Robolectric.buildActivity(ActivityContainer.class, opened).setup().get();
        player = (TTSPlayerFragment) container.getCoverFragmentManager().getTopFragment();
        idle();
    }

    @Test
    public void listeningOpensThePlayerWhichPlaysMovesOnAndPauses() throws Exception {
        openPlayer();
        View root = container.getWindow().getDecorView();
        assertFalse(TtsHelper.isSpeaking());
        TextView play = findText(root, "播放");
        assertNotNull(play);
        tap(play);
        assertTrue(TtsHelper.isSpeaking());
        tap(findText(root, "下一章"));
        // Chapter ids count from 0, and the book's second heading is id 1.
        assertEquals(1, TtsHelper.getCurrentChapterId());
        TextView pause = findText(root, "暂停");
        assertNotNull(pause);
        tap(pause);
        assertFalse(TtsHelper.isSpeaking());
    }

    /** The text in the sheet now shown over the page. */
    private static TextView inSheet(String text) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Fails at once when no sheet is showing, instead of letting the search return null.
        assertTrue(sheet != null && sheet.isShowing());
        return findText(sheet.getWindow().getDecorView(), text);
    }

    @Test
    public void theSpeedAndSleepTimerChosenReachTheSession() throws Exception {
        // A member may set the sleep timer.
        PrivilegeData member = new PrivilegeData(1, "", "", System.currentTimeMillis() / 1000 + 3600, "");
        member.setVipType("vip_type_server_default");
        TtsGiftManager.getInstance().applyPrivilege(member);
        openPlayer();
        View root = container.getWindow().getDecorView();
        tap(findText(root, "播放"));

        tap(findText(root, "1.0X"));
        // The listener is on the option row that holds the label, so the tap goes to the label's
        // parent.
        tap((View) inSheet("1.5X").getParent());
        // Choosing 1.5X stores 73 in the read config's TTS speed.
        assertEquals(73, ConfigMgr.getInstance().getReadConfig().mTTSSpeed);
        assertNotNull(findText(root, "1.5X"));

        tap(findText(root, "定时"));
        tap((View) inSheet("15分钟").getParent());
        // 14 minutes is 840000 ms, so this checks that roughly the 15 minutes just chosen (900000
        // ms) remain, which leaves slack for the time the taps took.
        assertTrue(PluginRely.getClockingTime() > 14 * 60 * 1000L);
        // Advancing 16 minutes goes past the 15-minute timer, which must end the session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertFalse(TtsHelper.isRunning());
    }

    @Test
    public void anUnpaidMembershipKeepsTheSleepTimerLocked() throws Exception {
        openPlayer();
        View root = container.getWindow().getDecorView();
        tap(findText(root, "定时"));
        // Not a member: the unlock sheet offers a membership instead of the timer's choices.
        assertNull(inSheet("15分钟"));
        tap(inSheet("开通会员，畅听无限制"));
        Intent pay = shadowOf(container).getNextStartedActivity();
        assertNotNull(pay);
        assertEquals(ActivityFee.class.getName(), pay.getComponent().getClassName());

        // The purchase prompt: its confirm opens the pay page, which comes back unpaid.
        player.scheduleStatusUpdate(false, 1, 1);
        idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent order = shadowOf(container).getNextStartedActivity();
        assertEquals(ActivityFee.class.getName(), order.getComponent().getClassName());
        assertTrue(order.getStringExtra("feeUrl").contains("&vBuy=1"));
        // Delivers the pay page's result to the fragment as cancelled with no data, as a pay page
        // that comes back unpaid would.
        player.onActivityResult(4096, Activity.RESULT_CANCELED, null);
        idle();

        tap(findText(root, "定时"));
        assertNull(inSheet("15分钟"));
        assertNotNull(inSheet("开通会员，畅听无限制"));
        // After the unpaid return nothing was set, so the clock time stays at 0.
        assertEquals(0, PluginRely.getClockingTime());
    }

    @Test
    public void aBookThatMayNotBeReadAloudIsNotPlayed() throws Exception {
        openPlayer(true);
        View root = container.getWindow().getDecorView();
        tap(findText(root, "播放"));
        assertFalse(TtsHelper.isSpeaking());
        assertEquals("本书暂不支持听书", ShadowToast.getTextOfLatestToast());
        ShadowDialog.reset();                       // the voice-data download's progress, shown as the page opened
        tap(findText(root, "1.0X"));
        // With reading aloud forbidden, the speed tap must open no sheet. The reset above makes
        // any dialog found here a new one.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
