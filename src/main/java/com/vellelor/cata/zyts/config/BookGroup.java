/*
 * Holds one titled group of books as parsed by fastjson, with each JSON key bound to a public
 * field through JSONField and the nested Book type describing a single entry. Callers read the
 * fields directly and use the two helpers to test for content without null checks of their own.
 */
package com.vellelor.cata.zyts.config;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.Nullable;

public final class BookGroup {

    @JvmField
    @Nullable
    @JSONField(name = "title")
    public String title;

    @JvmField
    @Nullable
    @JSONField(name = "books")
    public List<Book> books;

    public final boolean hasBooks() {
        // True only for a non-null list with at least one entry, so an absent "books" key and an
        // empty array both give false.
        return books != null && (books == null ? 0 : books.size()) > 0;
    }

    public static final class Book {

        @JvmField
        @Nullable
        @JSONField(name = "cover")
        public String cover;

        @JvmField
        @Nullable
        @JSONField(name = "name")
        public String name;

        @JvmField
        @Nullable
        @JSONField(name = "desc")
        public String desc;

        /**
         * A primitive, so it keeps the Java default 0 when the JSON has no book_id.
         */
        @JvmField
        @JSONField(name = "book_id")
        public int bookId;

        @JvmField
        @Nullable
        @JSONField(name = "url")
        public String url;

        @JvmField
        @Nullable
        @JSONField(name = "recommend_tag")
        public List<String> recommendTags;

        @JvmField
        @Nullable
        @JSONField(name = "rating")
        public String rating;

        @JvmField
        @Nullable
        @JSONField(name = "reading_count")
        public String readingCount;

        @JvmField
        @Nullable
        @JSONField(name = "tag")
        public String tag;

        @JvmField
        @Nullable
        @JSONField(name = "complete_state")
        public String completeState;

        public final int getRecommendTagCount() {
            // Returns 0 when recommend_tag was absent or null.
            return (recommendTags == null ? 0 : recommendTags.size());
        }

    }

}
