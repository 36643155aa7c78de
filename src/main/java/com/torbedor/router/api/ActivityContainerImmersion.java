package com.torbedor.router.api;

import android.os.Bundle;
import android.view.View;

/**
 * The container for routes asked to show full screen ("is_full_screen"): the routed fragment is
 * laid out under the status bar as well, and the bar is hidden.
 */
public class ActivityContainerImmersion extends ActivityContainer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
