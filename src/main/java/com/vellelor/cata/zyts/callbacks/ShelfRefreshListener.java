package com.vellelor.cata.zyts.callbacks;

/**
 * Asked to refresh the shelf; from says what asked (2: a finished sort).
 */
public interface ShelfRefreshListener {
    void onRefresh(int from);
}
