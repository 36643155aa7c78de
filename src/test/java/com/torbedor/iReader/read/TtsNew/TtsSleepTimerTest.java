/*
 * Runs the sleep timer on Robolectric's main looper and advances virtual time with idleFor, so a
 * one-minute countdown passes at once. TtsSleepTimer reports each tick and the end through a
 * PlaybackListener set as its callback. When it runs out, the session started by TtsHelper is
 * stopped and the timer state in TtsSleepTimer and PluginRely is reset.
 */
package com.torbedor.iReader.read.TtsNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.vellelor.cata.zyts.tts.PlaybackListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The listening sleep timer: it counts down while a book is read aloud and ends the session when
 * it runs out; set to 0 it is off and the session goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TtsSleepTimerTest {

    @Test
    public void theTimerCountsDownAndStopsListeningWhenItRunsOut() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        // The list and the one-element array collect results from the anonymous listener.
        final List<Long> ticks = new ArrayList<>();
        final int[] finished = {0};
        TtsSleepTimer.setCallback(new PlaybackListener() {
            @Override
            public void onProgress(long i) {
                ticks.add(i);
            }

            @Override
            public void onFinish() {
                finished[0]++;
            }
        });
        // A session must be running for the timer to end it; an empty save bean is enough here.
        TtsHelper.startTts(new TTSSaveBean(), false, true, null);
        // Index 2 is set so the test can see it go back to 0 when the timer runs out.
        PluginRely.setTimeSelectIndex(2);
        // By the checks below, the argument 1 gives a 60-second countdown: 30 s in, at most 31000
        // ms remain; after 61 s, it has finished.
        TtsSleepTimer.startTimer(1);

        // idleFor runs every task due within 30 s of virtual time, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(TtsHelper.isRunning());
        assertTrue(TtsSleepTimer.remainingTime > 0 && TtsSleepTimer.remainingTime <= 31000);
        assertEquals(0, finished[0]);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(1, finished[0]);
        assertFalse(TtsHelper.isRunning());
        // -1 marks that no timer is running.
        assertEquals(-1, TtsSleepTimer.remainingTime);
        assertEquals(0, PluginRely.getTimeSelectIndex());
        // At least 30 progress calls are reported over the 61 s.
        assertTrue(ticks.size() >= 30);
    }

    @Test
    public void aTimerOfZeroIsOffAndListeningGoesOn() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        TtsHelper.startTts(new TTSSaveBean(), false, true, null);
        // A second startTimer with 0 replaces the running one-minute timer and switches it off.
        TtsSleepTimer.startTimer(1);
        TtsSleepTimer.startTimer(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(TtsHelper.isRunning());
        assertEquals(-1, TtsSleepTimer.remainingTime);
        // The clocking time kept by PluginRely is 0 once the timer is off.
        assertEquals(0, PluginRely.getClockingTime());
        // Stops the session so it does not carry into other tests in the same JVM.
        TtsHelper.stop();
    }
}
