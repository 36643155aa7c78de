package com.torbedor.iReader.ui.fragment.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts a fragment's view into a full-size frame of its own, so that a host that adds, removes
 * and shows fragment views by hand always handles a root it can size and replace.
 */
public class ViewWrapper {

    public static View wrap(View view) {
        FrameLayout frame = new FrameLayout(view.getContext());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        frame.setLayoutParams(params != null ? new ViewGroup.LayoutParams(params)
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }
}
