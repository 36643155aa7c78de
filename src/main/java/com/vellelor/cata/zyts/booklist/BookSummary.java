package com.vellelor.cata.zyts.booklist;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Website-hosted representative fields in a book object.
 */
public class BookSummary {

    /**
     * Book title.
     */
    @JSONField(name = "name")
    public String name;

    /**
     * Book cover url.
     */

    @JSONField(name = "cover")
    public String cover;

    /**
     * Book rating.
     */
    @JSONField(name = "rating")
    public String rating;
    /**
     * Book description.
     */
    @JSONField(name = "desc")
    public String desc;
    /**
     * Book tags.
     */
    @JSONField(name = "tag")
    public String tag;

    /**
     * Number of words in a book
     */
    @JSONField(name = "word_count")
    public String wordCount;

    /**
     * Book url.
     */

    @JSONField(name = "url")
    public String url;


    /**
     * Held as text like word_count; a response without this key leaves it null.
     */
    @JSONField(name =  "reading_count")

    public String readingCount;
}
