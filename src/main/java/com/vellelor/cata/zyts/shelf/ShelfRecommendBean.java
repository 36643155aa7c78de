/*
 * Pairs a shelf config read from the JSON key conf with the recommended books read from the key
 * books.
 */
package com.vellelor.cata.zyts.shelf;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class ShelfRecommendBean {

    @JSONField(name = "conf")
    public ShelfConfig shelfConfig;

    @JSONField(name = "books")
    public ArrayList<ShelfRecommendBook> recommendBooks;

    @Override
    public String toString() {
        // Labels the book list shelfRecommendBookList in the text, not recommendBooks.
        return "ShelfRecommendBean{" +
                "shelfConfig=" + shelfConfig +
                ", shelfRecommendBookList=" + recommendBooks +
                '}';
    }
}
