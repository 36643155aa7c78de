package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torbedor.iReader.app.ui.ActivityBase;

import v4.EventTracker;

/**
 * Sits on top of the notification's activity stack. It records the "continue" click and closes at
 * once, revealing the reader.
 */
public class EventActivity extends ActivityBase {

    @Override
    public void onCreate(@Nullable @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.trackEvent("click_push", "continue");
        finish();
    }
}
