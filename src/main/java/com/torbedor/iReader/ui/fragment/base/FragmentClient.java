package com.torbedor.iReader.ui.fragment.base;

/**
 * Holds the fragment of one page of a pager or of one channel, so the page's owner can reach the
 * fragment that stands for it.
 */
public class FragmentClient {

    private final BaseFragment fragment;

    public FragmentClient(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    /** The fragment to show for this page. */
    public BaseFragment createFragment() {
        return fragment;
    }
}
