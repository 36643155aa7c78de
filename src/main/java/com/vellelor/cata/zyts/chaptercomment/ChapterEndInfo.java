/*
 * Mutable holder for a chapter end: a book id, a ChapterEndTagBean, and the chapter index, page
 * index, page count and page offset, with plain getters and setters.
 */
package com.vellelor.cata.zyts.chaptercomment;

import com.torbedor.iReader.read.ui.bean.ChapterEndTagBean;

public class ChapterEndInfo {

    private String bookId;

    private ChapterEndTagBean tagBean;

    /**
     * The -1 defaults are always overwritten by the only constructor, so -1 is seen only if a
     * caller passes it.
     */
    private int chapterIndex = -1;

    private int pageIndex = -1;

    private int totalPages = -1;

    private int pageOffset = -1;


    public ChapterEndInfo(String bookId, ChapterEndTagBean bean, int chapterIndex, int pageIndex, int totalPages, int pageOffset) {
        this.bookId = bookId;
        tagBean = bean;
        this.chapterIndex = chapterIndex;
        this.pageIndex = pageIndex;
        this.totalPages = totalPages;
        this.pageOffset = pageOffset;
    }

    public String getBookId() {
        return bookId;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setTagBean(ChapterEndTagBean tagBean) {
        this.tagBean = tagBean;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
    }

    public int getPageOffset() {
        return pageOffset;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public ChapterEndTagBean getTagBean() {
        return tagBean;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
