/*
 * Wraps a book list response as a DataResult that is its own payload and is always a single, final
 * page.
 */
package com.vellelor.cata.zyts.booklist;

import com.alibaba.fastjson.annotation.JSONField;
import com.vellelor.cata.zyts.data.DataResult;

import java.util.List;

public class BookListResult implements DataResult<BookListResult> {

    @Override
    public boolean isEmpty() {
        // True for both a missing and an empty "books" array.
        return books == null || books.size() == 0;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public BookListResult getData() {
        return this;
    }

    /**
     * Book information object summary.
     */
    @JSONField(name = "books")
    public List<BookSummary> books;

    @JSONField(name = "is_show")
    public boolean show;


}
