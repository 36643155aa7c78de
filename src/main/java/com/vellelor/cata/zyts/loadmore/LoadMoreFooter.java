package com.vellelor.cata.zyts.loadmore;

import android.view.View;

/**
 * The footer of a list that loads more items at its end: it shows the state of that loading.
 */
public interface LoadMoreFooter {

    /** More items can be loaded. */
    void onReady();

    /** Loading more failed. */
    void onError();

    /** More items are being loaded. */
    void onLoading();

    /** The footer's view, added at the end of the list. */
    View getView();
}
