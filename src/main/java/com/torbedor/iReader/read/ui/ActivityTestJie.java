/*
 * Fills this screen with an ad view that it gets from an ad proxy. Each lifecycle callback is
 * wrapped in entry and exit trace calls.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

public class ActivityTestJie extends ActivityBase {
    /**
     * Holds the proxy's ad view, cast to ViewGroup. The cast throws ClassCastException if the
     * returned view is some other View type.
     */
    private ViewGroup        adContainer;
    private AdProxy          proxy;

    /**
     * Gets the proxy from the factory and asks it for the "test_jie" ad view, passing this
     * activity and the inherited mHandler. If the proxy or the view is null, no content view is
     * set and the window stays empty.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        // Each traced callback calls onTrace with true before the super call and false after it,
        // marking where the callback starts and ends.
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ActivityTestJie", "onCreate", true);
        super.onCreate(savedInstanceState);
        proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            adContainer = (ViewGroup) proxy.getAdView(this, mHandler, "test_jie");
        }
        if (adContainer != null) {
            setContentView(adContainer);
        }
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ActivityTestJie", "onCreate", false);
    }

    @Override public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ActivityTestJie", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ActivityTestJie", "onRestart", false);
    }

    @Override public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ActivityTestJie", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ActivityTestJie", "onResume", false);
    }

    @Override public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ActivityTestJie", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ActivityTestJie", "onStart", false);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ActivityTestJie", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
