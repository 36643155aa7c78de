package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;

import v4.EventTracker;

/**
 * Sits on top of the notification's activity stack. It records the "continue" click and closes at
 * once, revealing the reader. A pushed message's notification names a page (EXTRA_URL), opened first.
 */
public class EventActivity extends ActivityBase {

    public static final String EXTRA_URL = "jumpUrl";

    @Override
    public void onCreate(@Nullable @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.trackEvent("click_push", "continue");
        PluginRely.startActivityOrFragment(this, getIntent().getStringExtra(EXTRA_URL), null);
        finish();
    }
}
