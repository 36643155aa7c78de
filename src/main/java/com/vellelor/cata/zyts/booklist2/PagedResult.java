/*
 * Reply holding one page of items plus its page counters.
 */
package com.vellelor.cata.zyts.booklist2;

public class PagedResult<T> extends ApiResponse {
    public int currentPage;
    public int totalPage;
    public int totalRecord;
    public int pageSize;

    public T items;
}
