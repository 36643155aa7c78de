package com.vellelor.iReader.ui.activity;

import android.app.Activity;

/**
 * The splash-ad screen. launchTime is when the launch screen was created, the start of the time
 * an ad may take.
 */
public class ShowAdActivity extends Activity {

    public static long launchTime;
}
