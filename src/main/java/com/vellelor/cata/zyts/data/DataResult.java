package com.vellelor.cata.zyts.data;

/**
 * A page of data that a list request answers: whether it holds nothing, whether more pages
 * follow, and the data itself.
 */
public interface DataResult<T> {
    boolean isEmpty();

    boolean hasMore();

    T getData();
}
