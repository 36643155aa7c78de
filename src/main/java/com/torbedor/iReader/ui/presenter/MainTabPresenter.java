package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.ui.fragment.MainTabFragment;

/**
 * The presenter of the main tabs. The tabs' work is done by MainTabFragment itself; the
 * presenter tells it whether it is still attached.
 */
public class MainTabPresenter extends FragmentPresenter<MainTabFragment> {

    public MainTabPresenter(MainTabFragment view) {
        super(view);
    }
}
