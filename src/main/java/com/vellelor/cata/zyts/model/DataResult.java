package com.vellelor.cata.zyts.model;

/**
 * A page of data as a paged list reads it: its payload, whether it is empty, and whether more
 * pages follow.
 */
public interface DataResult<T> {

    boolean isEmpty();

    boolean hasMore();

    T getData();
}
