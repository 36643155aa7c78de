package com.torbedor.iReader.idea.bean;

import com.alibaba.fastjson.JSON;

/**
 * One idea (note) on a paragraph as the server lists it. The request's book, chapter and paragraph
 * are stamped on it after parsing; isPublic tells the public list from the user's own.
 */
public class IdeaItem2 {
    public int bookId;
    public int chapterId;
    public Double paragraphId;
    public boolean isPublic;
    /** The author's account name. */
    public String userName;
    /** The key of the highlight the idea is written on. */
    public String uniqueId;

    /** Parses one item of the server's list (its fields by name). */
    public static IdeaItem2 fromJson(String json) {
        IdeaItem2 item = JSON.parseObject(json, IdeaItem2.class);
        return item == null ? new IdeaItem2() : item;
    }
}
