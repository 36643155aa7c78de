/*
 * Shows a rest reminder over a book. It reports both its display and the confirm click to the
 * behavior tracker, and closes when the confirm image is tapped. If the checkbox is ticked at
 * confirm time, the rest-minder time is set to 0 through ConfigChanger. Night mode swaps the
 * images, the checkbox background and the background colour at creation. A background thread can
 * post 452 tick messages every 50 ms for 5000 ms, then a 453 message that the handler turns into
 * finish(). Volume keys are consumed on both key down and key up.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.ScreenAutoTracker;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker2;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_RestMinder extends Activity implements ScreenAutoTracker {
    // 倒计时定常
    public static final int DURATION_MS = 5000;
    /**
     * The timer sleeps INTERVAL_MS / 2 = 50 ms per step and subtracts 50 from DURATION_MS each
     * time, so 5000 / 50 gives 100 tick messages before the final pause.
     */
    public static final int INTERVAL_MS = 100;

    private String bookName;
    private int bookId;
    private ImageView yesButton;
    private CheckBox noCheckBox;
    boolean isDismissed = false;

    /**
     * Gives the analytics tracker a screen name and a title, both set to the rest-minder title
     * string. Returns null if building the JSON throws, because the catch swallows the exception.
     */
    @Override public JSONObject getTrackProperties() throws JSONException {
        try {
            JSONObject json = new JSONObject();
            json.put("$screen_name", getString(R.string.rest_minder_title));
            json.put("$title", getString(R.string.rest_minder_title));
            return json;
        } catch (Exception e) {

        }
        return null;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_RestMinder", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_restminder);
        noCheckBox = (CheckBox) findViewById(R.id.restminder_no_id);
        yesButton = (ImageView) findViewById(R.id.yes_btn_id);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The checkbox is read when the click happens. Its state then decides the config
                // change and the reported flag: "1" if checked, "2" if not.
                if (noCheckBox.isChecked()) {
                    new ConfigChanger().restMindTimeTo(0);
                }

                //// BehaviorLog
                BehaviorTracker2.reportRestMinderClick(bookName, bookId+"", noCheckBox.isChecked()?"1":"2");
                // finish() returns normally, so the click tracking call after it still runs.
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Night mode is checked only once, in onCreate, so a mode change while this screen is open
        // does not restyle it.
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            yesButton.setImageResource(R.drawable.remind_night_switch_0);
            noCheckBox.setBackgroundResource(R.drawable.switch_remain_night_selector);
            ((ImageView) findViewById(R.id.rest_cup)).setImageResource(R.drawable.restreminder_cup_night);
            findViewById(R.id.bg_remain).setBackgroundColor(APP.getResources().getColor(R.color.color_read_tip_night));
        }

        // Book name and id come from the launching intent's "bname" and "bid" extras. A missing id
        // defaults to 0 and is reported as "0". A missing name is passed on as null.
        bookName = getIntent().getStringExtra("bname");
        bookId = getIntent().getIntExtra("bid", 0);
        //// BehaviorLog
        BehaviorTracker2.reportRestMinderShow(bookName, bookId+"");
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_RestMinder", "onCreate", false);
    }

    /**
     * Counts i down from 5000 by 50 after each 50 ms sleep and posts a 452 message with arg1 = 1
     * at every step. If a sleep is interrupted, that step's decrement is skipped, so the loop
     * still needs 100 completed steps.
     */
    Thread timerThread = new Thread() {
        @Override public void run() {
            for (int i = DURATION_MS; i > 0; ) {
                try {
                    currentThread().sleep(INTERVAL_MS / 2);

                    Message msg = new Message();
                    msg.what = 452;
                    msg.arg1 = 1;
                    // The no-argument Handler is bound to the looper of the thread that built this
                    // activity. Messages sent from the timer thread are therefore handled on that
                    // thread.
                    handler.sendMessage(msg);
                    i -= INTERVAL_MS / 2;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                // After the countdown, the thread waits another INTERVAL_MS * 3 = 300 ms before
                // sending 453.
                currentThread().sleep(INTERVAL_MS * 3);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(453);
        }
    };

    /**
     * Returns true for volume up and down so these keys do not reach the default handling. All
     * other keys go to the superclass.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Consumes the key-up of the volume keys as well, matching onKeyDown.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_RestMinder", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_RestMinder", "onResume", false);
    }

    @Override public String getScreenUrl() {
        return null;
    }

    @Override public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_RestMinder", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_RestMinder", "onRestart", false);
    }

    @Override public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_RestMinder", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_RestMinder", "onStart", false);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_RestMinder", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Only message 453 has an effect here: it finishes the activity. For 452, arg1 is read into a
     * local.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 452:
                int value = msg.arg1;
                break;
            case 453:
                finish();
                break;
            }
        }
    };
}
