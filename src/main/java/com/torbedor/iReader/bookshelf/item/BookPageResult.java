/*
 * One page of book records with its paging totals, mapped to and from JSON through fastjson, where
 * the annotations fix each key name. It fulfills DataResult by returning itself as its data, so
 * callers read the page, totals and list straight from this one object.
 */
package com.torbedor.iReader.bookshelf.item;

import com.alibaba.fastjson.annotation.JSONField;
import com.vellelor.cata.zyts.model.DataResult;

import java.util.List;

public class BookPageResult implements DataResult<BookPageResult> {
    @JSONField(name = "page")
    public int page;
    @JSONField(name = "total")
    public int total;
    @JSONField(name = "totalPages")
    public int totalPages;
    @JSONField(name = "list")
    public List<BookRecord> list;

    /**
     * A null list counts as empty, the same as a list with no entries.
     */
    @Override
    public boolean isEmpty() {
        if (this.list == null) {
            return true;
        }
        return this.list.isEmpty();
    }

    /**
     * More pages remain only while the current page is below the total page count: page 2 of 3
     * gives true, page 3 of 3 gives false.
     */
    @Override
    public boolean hasMore() {
        return this.page < this.totalPages;
    }

    public int getTotalPages() {
        return this.totalPages;
    }

    public void setPage(int i) {
        this.page = i;
    }

    public void setTotal(int i) {
        this.total = i;
    }

    public void setTotalPages(int i) {
        this.totalPages = i;
    }

    public void setList(List<BookRecord> list) {
        this.list = list;
    }

    public int getTotal() {
        return this.total;
    }

    public List<BookRecord> getList() {
        return this.list;
    }

    /**
     * Returns 0 instead of failing when the list was never set.
     */
    public int getListSize() {
        return this.list == null ? 0 : this.list.size();
    }

    public int getPage() {
        return this.page;
    }

    /**
     * Kept out of serialization so the JSON output has no extra data property that points back at
     * this same object.
     */
    @Override
    @JSONField(serialize = false)
    public BookPageResult getData() {
        return this;
    }
}
