package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;

/**
 * The settings screen of the mine page: it shows FragmentSetting.
 */
public class ActivityMySetting extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        if (savedInstanceState == null) {
            CoverFragmentManager.of(this).startFragment(new FragmentSetting(), root);
        }
    }

    @Override
    public void onBackPressed() {
        if (!CoverFragmentManager.of(this).onBackPress()) {
            super.onBackPressed();
        }
    }
}
