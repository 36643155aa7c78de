/*
 * Hosts NetworkDiagnoseFragment in a bare FrameLayout through CoverFragmentManager, which also
 * gets the first say on back presses.
 */
package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.NetworkDiagnoseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;

/**
 * The network diagnosis screen of the about page: it shows NetworkDiagnoseFragment.
 */
public class NetworkDiagnoseActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        // On a recreation with saved state the fragment is not started a second time.
        if (savedInstanceState == null) {
            CoverFragmentManager.of(this).startFragment(new NetworkDiagnoseFragment(), root);
        }
    }

    @Override
    public void onBackPressed() {
        // Only when CoverFragmentManager does not take the back press does the activity fall back
        // to its default handling.
        if (!CoverFragmentManager.of(this).onBackPress()) {
            super.onBackPressed();
        }
    }
}
