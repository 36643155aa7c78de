/*
 * Fastjson reads a list of recommended books, each with id, name, description, cover, link,
 * source, tags and an ext pair taken from keys a and b.
 */
package com.torbedor.iReader.read.task;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class RecommendBookList {
    @JSONField(name = "bookList")
    public List<RecommendBook> bookList;
    /**
     * It has no JSONField annotation, so fastjson binds it by its field name, count.
     */
    public int count;

    public static class RecommendBook {
        @JSONField(name = "id")
        public int bookId;
        @JSONField(name = "name")
        public String bookName;
        @JSONField(name = "desc")
        public String description;
        @JSONField(name = "pic")
        public String coverUrl;
        @JSONField(name = "url")
        public String bookUrl;
        //书籍来源
        @JSONField(name = "bookSource")
        public String source;
        // 标签
        @JSONField(name = "tagList")
        public List<String> tags;
        // 额外信息
        @JSONField(name = "ext")
        public KeyValue extInfo;

        /**
         * It is also unannotated, so it binds to a sortOrder key if one is present and otherwise
         * stays 0.
         */
        public int sortOrder;

    }

    public static class KeyValue {
        @JSONField(name = "a")
        public String key;
        @JSONField(name = "b")
        public String value;
    }
}
