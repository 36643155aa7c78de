/*
 * Holds ten string attributes of a book and turns them into a JSON object or a JSON string. Values
 * are gathered through the chained setters of the nested BookInfoBuilder. Its build() passes the
 * builder to the private constructor, so a builder is the only way to create an instance. toJson
 * reads the public fields at call time, so changes made to them after building still show up in
 * the output. toJsonString serializes that result.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.tools.LOG;

import util.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BookInfoMode implements Serializable {
    /**
     * Each field is written under a JSON key spelled exactly like the field name. A field never
     * set on the builder stays null.
     */
    public String book_id;
    public String grade;
    public String state;
    public String popularity;
    public String reviews;
    public String is_hear;
    public String recommend;
    public String discount;
    public String price;
    public String discount_price;

    /**
     * Private so that instances come only from BookInfoBuilder.build(). Each field is assigned
     * once from the builder, so later setter calls on that builder do not change this instance.
     */
    private BookInfoMode(BookInfoBuilder builder) {
        this.book_id = builder.bookId;
        this.grade = builder.grade;
        this.state = builder.state;
        this.popularity = builder.popularity;
        this.reviews = builder.reviews;
        this.is_hear = builder.isHear;
        this.recommend = builder.recommend;
        this.discount = builder.discount;
        this.price = builder.price;
        this.discount_price = builder.discountPrice;
    }

    /**
     * Adds one key per field and skips any value that StringUtils.isEmpty reports as empty. For
     * example, a builder with only setBookId and setPrice called gives an object holding just the
     * book_id and price keys.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // If a put throws JSONException, the error goes to LOG.e and the keys added before it are
        // still returned. Callers then get a possibly partial object rather than an exception.
        try {
            if (!StringUtils.isEmpty(book_id)) {
                json.put("book_id", book_id);
            }
            if (!StringUtils.isEmpty(grade)) {
                json.put("grade", grade);
            }
            if (!StringUtils.isEmpty(state)) {
                json.put("state", state);
            }
            if (!StringUtils.isEmpty(popularity)) {
                json.put("popularity", popularity);
            }
            if (!StringUtils.isEmpty(reviews)) {
                json.put("reviews", reviews);
            }
            if (!StringUtils.isEmpty(recommend)) {
                json.put("recommend", recommend);
            }
            if (!StringUtils.isEmpty(discount)) {
                json.put("discount", discount);
            }
            if (!StringUtils.isEmpty(price)) {
                json.put("price", price);
            }
            if (!StringUtils.isEmpty(discount_price)) {
                json.put("discount_price", discount_price);
            }
            if (!StringUtils.isEmpty(is_hear)) {
                json.put("is_hear", is_hear);
            }
        } catch (JSONException e) {
            LOG.e(e);
        }
        return json;
    }

    /**
     * Builds a fresh JSONObject on every call, so the string matches the field values at that
     * moment.
     */
    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * Each setter stores its argument as given, null included, and returns the same builder so
     * calls can be chained. build() can be called repeatedly, and each call yields a new instance
     * holding the builder's current values.
     */
    public static class BookInfoBuilder {

        private String bookId;
        private String grade;
        private String state;
        private String popularity;
        private String reviews;
        private String isHear;
        private String recommend;
        private String discount;
        private String price;
        private String discountPrice;

        public BookInfoBuilder setBookId(String bookId) {
            this.bookId = bookId;
            return this;
        }

        public BookInfoBuilder setGrade(String grade) {
            this.grade = grade;
            return this;
        }

        public BookInfoBuilder setState(String state) {
            this.state = state;
            return this;
        }

        public BookInfoBuilder setPopularity(String popularity) {
            this.popularity = popularity;
            return this;
        }

        public BookInfoBuilder setReviews(String reviews) {
            this.reviews = reviews;
            return this;
        }

        public BookInfoBuilder setIsHear(String isHear) {
            this.isHear = isHear;
            return this;
        }

        public BookInfoBuilder setRecommend(String recommend) {
            this.recommend = recommend;
            return this;
        }

        public BookInfoBuilder setDiscount(String discount) {
            this.discount = discount;
            return this;
        }

        public BookInfoBuilder setPrice(String price) {
            this.price = price;
            return this;
        }

        public BookInfoBuilder setDiscountPrice(String discountPrice) {
            this.discountPrice = discountPrice;
            return this;
        }

        public BookInfoMode build() {
            return new BookInfoMode(this);
        }
    }
}
