/*
 * Holds a recommendation block parsed by fastjson: a title plus a list of nested BookBean entries,
 * with each field bound to a JSON key through @JSONField. Both levels expose public mutable fields
 * and override toString for logging, and the outer one reports only how many books it carries
 * rather than their contents.
 */
package com.vellelor.cata.zyts.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Recommended book information serialised object.
 */
public class RecommendBookBean2 {

    /**
     * List of book objects.
     */
    @JSONField(name = "books")
    public List<BookBean> books;

    /**
     * Title of this serialised object.
     */
    @JSONField(name = "title")
    public String title;


    @Override
    public String toString() {
        // Prints the book count instead of each entry; a null list shows as 0, so a missing
        // "books" key and an empty array look the same here.
        return "RecommendBookBean{" +
                "books.size()=" + (books == null ? 0 : books.size()) +
                ", title='" + title + '\'' +
                '}';
    }

    /**
     * One book inside the list; rating, reading count and completion state are kept as strings,
     * exactly as the JSON delivers them.
     */
    public static class BookBean {
        /**
         * Book id in integer.
         */
        @JSONField(name = "book_id")
        public int bookId;

        @JSONField(name = "name")
        public String name;

        @JSONField(name = "cover")
        public String cover;

        @JSONField(name = "desc")
        public String desc;

        @JSONField(name = "rating")
        public String rating;

        @JSONField(name = "tag")
        public String tag;

        @JSONField(name = "complete_state")
        public String completeState;

        @JSONField(name = "reading_count")
        public String readingCount;

        @JSONField(name = "url")
        public String url;

        @Override
        public String toString() {
            return "BookBean{" +
                    "id=" + bookId +
                    ", name='" + name + '\'' +
                    ", cover='" + cover + '\'' +
                    ", desc='" + desc + '\'' +
                    ", rating='" + rating + '\'' +
                    ", tag='" + tag + '\'' +
                    ", completeState='" + completeState + '\'' +
                    ", readingCount='" + readingCount + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

}
