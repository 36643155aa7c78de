package com.torbedor.iReader.ui.fragment.base;

/**
 * Holds the fragment of one page of a pager or of one channel, so the page's owner can reach the
 * fragment that stands for it.
 */
public class FragmentClient {

    private BaseFragment fragment;
    /** The state the page's last fragment saved when its page was dropped (saveState), or null. */
    private android.os.Bundle savedState;

    public FragmentClient(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    /** The page now stands for fragment (null: a new one is made when the page is shown again). */
    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /** Keeps fragment's state, for the fragment made when the page is shown again. */
    public void saveState(BaseFragment fragment) {
        android.os.Bundle state = new android.os.Bundle();
        fragment.onSaveInstanceState(state);
        savedState = state;
    }

    public android.os.Bundle getSavedState() {
        return savedState;
    }

    /** Passes the owner's pause, resume and stop on to the page's fragment, once it exists. */
    public void onPause() {
        if (fragment != null) {
            fragment.onPause();
        }
    }

    public void onResume() {
        if (fragment != null) {
            fragment.onResume();
        }
    }

    public void onStop() {
        if (fragment != null) {
            fragment.onStop();
        }
    }

    /** The fragment to show for this page. */
    public BaseFragment createFragment() {
        return fragment;
    }
}
