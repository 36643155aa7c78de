/*
 * Contract for an object that wraps a BaseFragment and controls its display: a readiness check,
 * prepare, show, dismiss and release steps, a showing flag, a priority and six state codes.
 */
package com.vellelor.cata.zyts.callbacks;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public interface FragmentHolder {

    int STATE_1 = 1;
    int STATE_2 = 2;
    int STATE_6 = 6;
    int STATE_4 = 4;
    int STATE_3 = 3;
    int STATE_5 = 5;

    boolean canShow();

    void prepare();

    void show();

    int getPriority();

    void dismiss();

    void release();

    boolean isShowing();

    BaseFragment getFragment();
}
