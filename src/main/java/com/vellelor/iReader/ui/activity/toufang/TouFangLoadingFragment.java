package com.vellelor.iReader.ui.activity.toufang;

import com.vellelor.iReader.ui.activity.SelectBook.SelectLoadingFragment;

/**
 * The loading page that the first-launch page shows while the book delivery is awaited: the same
 * page as SelectLoadingFragment.
 */
public class TouFangLoadingFragment extends SelectLoadingFragment {
}
