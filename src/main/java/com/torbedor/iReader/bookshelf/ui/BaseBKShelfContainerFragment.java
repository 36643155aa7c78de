package com.torbedor.iReader.bookshelf.ui;

import android.content.Intent;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * The shelf tab of the main screen: a container of shelf pages that the main tabs tell when the
 * shelf comes into sight or leaves it, and ask for the page shown. Its pages start activities
 * through it, so it hands their results on to the page shown.
 */
public abstract class BaseBKShelfContainerFragment<P extends FragmentPresenter> extends BaseFragment<P> {

    /** The page of the container that is shown; null before the pages exist. */
    public abstract BaseFragment getCurrentChildFragment();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment page = getCurrentChildFragment();
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The shelf tab became the shown tab (the main tabs have resumed it already). */
    public void onShelfShown() {
    }

    /** Another tab took the shelf's place (the main tabs have paused it already). */
    public void onShelfHidden() {
    }
}
