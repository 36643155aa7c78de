package com.torbedor.iReader.ui.presenter;

/**
 * The logic behind one screen (an activity or fragment), which it holds as its view.
 */
public class BasePresenter<V> {
    protected V mView;

    public BasePresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }

    /** The screen is still there to be updated. */
    public boolean isViewAttached() {
        return mView != null;
    }
}
