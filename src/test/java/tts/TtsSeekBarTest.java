/*
 * Exercises the listening player's seek bar, built in code from a Robolectric attribute set.
 * speedBar sets the subject text and colour attributes, then binds a maximum of 200, a minimum of
 * 50, a value of 80 and step buttons of minus and plus 10. The first test reads the subject, its
 * colour and the shown value. The second clicks the right button twice and idles the looper,
 * expecting a single reported seek. The third sets a button listener and checks what it receives
 * when a step would pass the maximum.
 */
package tts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.TtsNew.ui.view.Line_SeekBar_Tts;
import com.vellelor.cata.zyts.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import testing.Backend;

/**
 * The listening player's seek bar (speed and progress): its subject line from the layout's
 * attributes, the step buttons, and the value it reports (absolute, from its minimum).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class TtsSeekBarTest {

    private Activity activity;

    @Before
    public void setUp() {
        Backend.bareApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Line_SeekBar_Tts speedBar() {
        // The attributes come from a built attribute set rather than an XML layout; the subject
        // and colour tests read these two values.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.plugin_subject, "语速")
                .addAttribute(R.attr.plugin_text_color, "#FF336699")
                .build();
        Line_SeekBar_Tts bar = new Line_SeekBar_Tts(activity, attrs);
        // The other tests bear out this argument order: 80 is the shown value, 195 maps to
        // progress 145, so the minimum is 50, and 205 passes the range, so the maximum is 200.
        bar.bind(200, 50, 80, new Aliquot("慢", 0, -10), new Aliquot("快", 0, 10), false);
        return bar;
    }

    @Test
    public void theSubjectComesFromTheAttributesAndTheValueIsShown() {
        Line_SeekBar_Tts bar = speedBar();

        TextView subject = bar.findViewById(R.id.ID__plugin_subject);
        TextView value = bar.findViewById(R.id.ID__plugin_subject_value);
        assertEquals("语速", subject.getText().toString());
        assertEquals(Color.parseColor("#FF336699"), subject.getCurrentTextColor());
        // The shown value is the absolute 80, not the seek bar's progress of 30 (80 minus 50).
        assertEquals("80", value.getText().toString());
    }

    @Test
    public void aStepButtonMovesTheValueAndReportsItOnce() {
        Line_SeekBar_Tts bar = speedBar();
        AtomicInteger seeks = new AtomicInteger();
        AtomicInteger reported = new AtomicInteger();
        bar.setSeekListener(new ListenerSeek() {
            public void onSeek(View v, int progress, int total) {
                seeks.incrementAndGet();
                reported.set(progress);
            }

            public void adjust(View v, int current, int total) {
            }
        });

        // Two steps move 80 to 90 and then to 100, but onSeek fires only once, with 100, after the
        // looper has idled.
        bar.getRightView().performClick();
        bar.getRightView().performClick();
        // Idling the main looper 200 ms lets the delayed report run; without it, the seek count
        // would still be 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(1, seeks.get());
        assertEquals(100, reported.get());
    }

    @Test
    public void aButtonListenerDecidesInsteadAndIsToldWhenTheStepLeavesTheRange() {
        Line_SeekBar_Tts bar = speedBar();
        // A value of 195 is progress 145 (195 minus 50); one step of 10 would make it 205, past
        // the maximum of 200.
        bar.setCurrentValue(195);
        int[] got = new int[4];
        bar.setBtnClickListener(new ListenerSeekBtnClick() {
            public void onClick(int progress, int step, boolean isDownKey, boolean isUpKey) {
                got[0] = progress;
                got[1] = step;
                got[2] = isDownKey ? 1 : 0;
                got[3] = isUpKey ? 1 : 0;
            }
        });

        // With a button listener set, the click is handed to it and the bar does not move itself.
        bar.getRightView().performClick();

        // The listener gets progress measured from the minimum, 195 minus 50 = 145, and the step
        // size 10.
        assertEquals(145, got[0]);
        assertEquals(10, got[1]);
        assertEquals(1, got[2]);
        assertEquals(0, got[3]);
        // The bar is unchanged, since the listener made no change to it.
        assertEquals(145, bar.getSeekBar().getProgress());
    }
}
