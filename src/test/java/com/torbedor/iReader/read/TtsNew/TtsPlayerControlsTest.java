/*
 * Drives the TTS player UI pieces without a device: a PlayerControlHolder bound to a ControlBean,
 * a TTSSelectView filled with TtsSpeedHelper's timer options, TtsSpeedHelper's speed saving, and
 * VoiceAdapter's selection. Clicks go to a recording listener, so each test can check what a tap
 * reports. TtsSpeedHelper.timerOptions is static, so the sleep-timer test releases its view and
 * clears the timer views when done.
 */
package com.torbedor.iReader.read.TtsNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.TtsNew.adapter.VoiceAdapter;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.bean.TTSSelectBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSVoice;
import com.torbedor.iReader.read.TtsNew.holder.PlayerControlHolder;
import com.torbedor.iReader.read.TtsNew.ui.view.PlayControllerLayout;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSSelectView;
import com.torbedor.iReader.read.TtsNew.utils.TtsSpeedHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The player page's controls (play and pause, chapter buttons), the speed and sleep-timer sheets,
 * and the voice list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TtsPlayerControlsTest {

    @Before
    public void setUp() {
        // Each test attaches the Robolectric application to APP before building views or reading
        // preferences.
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
    }

    /** Records the controls' clicks. */
    private static class Clicks implements PlayControllerLayout.OnPlayControlClickedListener {
        final List<String> calls = new ArrayList<>();
        /**
         * Tag of the view passed to onPlayActionClick; the tests expect it to equal the bean's
         * play status.
         */
        Object playTag;

        @Override public void onPlayActionClick(View v) { playTag = v.getTag(); calls.add("play"); }
        @Override public void showSpeedDialog() { calls.add("speed"); }
        @Override public void onUnlockTipClick() { calls.add("unlock"); }
        @Override public void onPayClick() { calls.add("pay"); }
        @Override public void showChapterList() { calls.add("chapters"); }
        @Override public void onSeekClick() { calls.add("seek"); }
        @Override public void onMenuClick() { calls.add("menu"); }
        @Override public void onPreviousClick() { calls.add("previous"); }
        @Override public void onNextClick() { calls.add("next"); }
        /**
         * Answers false every time, so the tests never see an ad interruption.
         */
        @Override public boolean isInterruptedByAd() { return false; }
        @Override public void onVoiceClick() { calls.add("voice"); }
        @Override public void onSleepTimerClick() { calls.add("timer"); }
        @Override public void onDownloadClick() { calls.add("download"); }
    }

    /**
     * Builds a holder on the application context with a null second argument and binds the bean at
     * position 1; the holder's itemView is the control layout that the tests inspect.
     */
    private PlayerControlHolder boundHolder(TTSPlayPage.ControlBean bean) {
        PlayerControlHolder holder = new PlayerControlHolder(RuntimeEnvironment.getApplication(), null);
        holder.bind(bean, 1);
        return holder;
    }

    @Test
    public void playButtonCarriesTheStatusAndFollowsPayloads() {
        Clicks clicks = new Clicks();
        TTSPlayPage.ControlBean bean = new TTSPlayPage.ControlBean();
        bean.onPlayControlClickedListener = clicks;
        // The test checks only that this status comes back unchanged as the play button's tag.
        bean.playStatus = 4;
        PlayerControlHolder holder = boundHolder(bean);
        PlayControllerLayout layout = (PlayControllerLayout) holder.itemView;

        layout.getPlayButton().performClick();
        assertEquals(4, clicks.playTag);

        bean.playStatus = 3;
        // The payload string updatePlayeStatus must match the one the holder checks. A partial
        // rebind with it refreshes the play button from the bean: its tag becomes 3 and its label
        // becomes 暂停 (pause).
        holder.bindWithPayloads(bean, 1, Collections.<Object>singletonList("updatePlayeStatus"));
        layout.getPlayButton().performClick();
        assertEquals(3, clicks.playTag);
        assertEquals("暂停", layout.getPlayButton().getText().toString());
    }

    @Test
    public void chapterNavigationFollowsTheBean() {
        TTSPlayPage.ControlBean bean = new TTSPlayPage.ControlBean();
        // No previous chapter but a next one, so only the next button should be enabled.
        bean.isHasPreChap = false;
        bean.isHasNextChap = true;
        PlayerControlHolder holder = boundHolder(bean);
        // previous and next are the second and fourth buttons of the middle row
        LinearLayout buttons = (LinearLayout) ((LinearLayout) holder.itemView).getChildAt(1);
        assertFalse(buttons.getChildAt(1).isEnabled());
        assertTrue(buttons.getChildAt(3).isEnabled());
    }

    @Test
    public void sleepTimerSheetReportsTheTappedOption() {
        TTSSelectView view = new TTSSelectView(RuntimeEnvironment.getApplication());
        // Fills the view from the static timerOptions list and timerLabel; afterwards each option
        // bean carries a textView, which the click below reaches through its parent.
        view.setOptions(TtsSpeedHelper.timerOptions, TtsSpeedHelper.timerLabel);
        // A one-element array lets the anonymous listener hand the picked option back to the test.
        final TTSSelectBean[] picked = new TTSSelectBean[1];
        view.setOnSelectListener(new TTSSelectView.OnSelectListener() {
            @Override
            public void onSelect(int index, TTSSelectBean selectOption) {
                picked[0] = selectOption;
            }
        });
        // the second option stops at the chapter's end (-2)
        ((View) TtsSpeedHelper.timerOptions.get(1).textView.getParent()).performClick();
        assertEquals(-2, picked[0].duration);
        // The tap also moves the checked index to the tapped option.
        assertEquals(1, view.getCheckedIndex());
        // release and clearTimerViews undo the view links left in the static timerOptions, so
        // later tests do not inherit them.
        view.release();
        TtsSpeedHelper.clearTimerViews();
    }

    @Test
    public void savedSpeedIsTheLabelsValue() {
        TTSSelectBean option = new TTSSelectBean();
        // The speed is parsed from the label: 1.5X is stored as 1.5 under key_voice_speed in
        // SPHelper's preferences.
        option.content = "1.5X";
        TtsSpeedHelper.saveSpeed(option);
        // The default of 1 differs from 1.5, so a pass shows that the save took place.
        assertEquals(1.5f, SPHelper.getInstance().getFloat("key_voice_speed", 1f), 0.0001f);
    }

    @Test
    public void voiceListMarksOnlyTheChosenVoice() {
        List<TTSVoice> voices = new ArrayList<>();
        // TTSVoice takes an id and then a display name; the selection below is made by id.
        voices.add(new TTSVoice("a", "小燕"));
        voices.add(new TTSVoice("b", "小峰"));
        VoiceAdapter adapter = new VoiceAdapter();
        adapter.setVoices(voices);
        // selectVoice marks the voice with id b and leaves voice a unmarked.
        adapter.selectVoice("b");
        assertFalse(voices.get(0).isSelected());
        assertTrue(voices.get(1).isSelected());
        // getView builds the row for position 1 with no view to reuse; the chosen voice's row
        // shows its iv_voice icon.
        View row = adapter.getView(1, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals(View.VISIBLE, row.findViewById(com.vellelor.cata.zyts.R.id.iv_voice).getVisibility());
    }
}
