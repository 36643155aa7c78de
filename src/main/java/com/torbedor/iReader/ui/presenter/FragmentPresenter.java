package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The logic behind a BaseFragment. The fragment passes its lifecycle on to it.
 */
public class FragmentPresenter<V extends BaseFragment> extends BasePresenter<V> {

    public FragmentPresenter(V view) {
        super(view);
    }

    /** The fragment is still attached to its activity. */
    @Override
    public boolean isViewAttached() {
        return mView != null && mView.isAdded() && mView.getActivity() != null;
    }

    /** The fragment was attached to the activity. */
    public void onAttach(android.app.Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /** The fragment's activity was created (after onViewCreated). */
    public void onActivityCreated(Bundle savedInstanceState) {
    }

    /** A message sent to the page; true when it was handled. */
    public boolean handleMessage(Message msg) {
        return false;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }
}
