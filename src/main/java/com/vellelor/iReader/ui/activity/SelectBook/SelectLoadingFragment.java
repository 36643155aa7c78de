/*
 * Shows a full-screen LoadingLayout on a light background that starts animating as soon as its
 * view is created; dismissLoading stops it and does nothing if the view was never created.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.ui.animation.LoadingLayout;

public class SelectLoadingFragment extends Fragment {

    public LoadingLayout loadingLayout;

    public void dismissLoading() {
        if (loadingLayout != null) {
            loadingLayout.stopLoading();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new LoadingLayout is created on each onCreateView and replaces the field, so
        // dismissLoading always stops the current one.
        loadingLayout = new LoadingLayout(getContext());
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.color_fffcfcfc));
        loadingLayout.startLoading();
        return loadingLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
