package com.vellelor.cata.zyts.callbacks;

/**
 * The shelf's sort listener: refreshed when a sort is done.
 */
public interface SortCallback extends ShelfRefreshListener {
}
