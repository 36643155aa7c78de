package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.os.Message;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;

/**
 * The settings screen of the mine page: it shows FragmentSetting, and hands it the messages sent
 * to the screen.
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

    /** Messages sent to this screen through APP (the update check's 1111113) go to its page. */
    @Override
    public boolean handleMessage(Message msg) {
        BaseFragment page = CoverFragmentManager.of(this).getTopFragment();
        return page != null && page.handleMessage(msg) || super.handleMessage(msg);
    }

    @Override
    public void onBackPressed() {
        if (!CoverFragmentManager.of(this).onBackPress()) {
            super.onBackPressed();
        }
    }
}
