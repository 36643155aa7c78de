package com.torbedor.iReader.idea.bean;

import com.alibaba.fastjson.JSON;

/**
 * One idea of a chapter's idea list. The book, chapter and paragraph it belongs to and whether
 * the list was asked for as the book's author are stamped on it after parsing.
 */
public class ChapterIdeaItem {
    public int bookId;
    public int chapterId;
    public double paragraphId;
    public boolean isAuthor;

    /** Parses one item of the server's list (its fields by name). */
    public static ChapterIdeaItem fromJson(String json) {
        ChapterIdeaItem item = JSON.parseObject(json, ChapterIdeaItem.class);
        return item == null ? new ChapterIdeaItem() : item;
    }
}
