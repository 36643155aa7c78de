package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.vellelor.cata.zyts.R;

/**
 * The app's main screen, opened after the welcome screen: it shows the main tabs
 * (MainTabFragment) at the bottom of its fragment stack, and the pages opened from them above.
 */
public class ActivityBookShelf extends ActivityBase {
    /** The main tabs' fragment, by name. */
    static final String MAIN_TAB_FRAGMENT = "com.torbedor.iReader.ui.fragment.MainTabFragment";

    /** The main screen has been created and not yet destroyed. */
    public static boolean isOpened;
    /** The main screen is started (visible). */
    public static boolean isRunning;

    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpened = true;
        setContentView(R.layout.activity_book_shelf);
        if (savedInstanceState == null) {
            BaseFragment mainTabs = (BaseFragment) getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), MAIN_TAB_FRAGMENT);
            mainTabs.setArguments(getIntent().getExtras());
            getCoverFragmentManager().startFragment(mainTabs, findViewById(R.id.book_shelf_root));
        }
    }

    public CoverFragmentManager getCoverFragmentManager() {
        return CoverFragmentManager.of(this);
    }

    /** The main tab shown (MainTabConfig's tab type). */
    public void setCurrentTab(int tab) {
        currentTab = tab;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isRunning = true;
    }

    @Override
    protected void onStop() {
        isRunning = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        isOpened = false;
        isRunning = false;
        super.onDestroy();
    }

    /** Back closes the page on top; on the main tabs, it leaves the app unless a tab handles it. */
    @Override
    public void onBackPressed() {
        CoverFragmentManager manager = getCoverFragmentManager();
        BaseFragment top = manager.getTopFragment();
        if (top != null && manager.getFragmentByIndex(1) == null) {
            if (!top.onBackPress()) {
                super.onBackPressed();
            }
            return;
        }
        if (!manager.onBackPress()) {
            super.onBackPressed();
        }
    }
}
