/*
 * Supplies a root ViewGroup and reports whether a transparent status bar is allowed.
 */
package com.vellelor.cata.zyts.callbacks;

import android.view.ViewGroup;

public interface RootViewProvider {
    ViewGroup getRootView();

    boolean isTransparentStatusBarAble();
}
