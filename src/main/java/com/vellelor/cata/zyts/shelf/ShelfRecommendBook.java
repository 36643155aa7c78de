/*
 * Describes one recommended book that fastjson maps from JSON, extending BookEvent, and builds the
 * descriptive text shown for it from its sub-category and description.
 */
package com.vellelor.cata.zyts.shelf;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.adThird.BookEvent;

public class ShelfRecommendBook extends BookEvent {


    @JSONField(name = "id")
    public int bookId;

    /**
     * 书名
     */
    @JSONField(name = "bookName")
    public String bookName;

    /**
     * 评分
     */
    @JSONField(name = "bookRating")
    public String bookRating;

    /**
     * 推荐语
     */
    @JSONField(name = "recommendText")
    public String recommendText;

    /**
     * 封面
     */
    @JSONField(name = "picUrl")
    public String picUrl;

    /**
     * 书籍链接
     */
    @JSONField(name = "url")
    public String url;

    /**
     * 书籍描述
     */
    @JSONField(name = "desc")
    public String description;

    /**
     * Has no JSONField name, so fastjson binds it by its own field name; it is included in
     * toString.
     */
    public int itemType;

    @JSONField(name = "subCategory")
    public String subCategory;

    /**
     * Returns description alone when subCategory is null or empty, otherwise joins them, e.g.
     * "Fantasy" and "A quest" give "Fantasy | A quest"; a null description becomes the text "null"
     * in the joined form.
     */
    public String getDisplayDesc() {
        if (TextUtils.isEmpty(subCategory)) {
            return description;
        }
        return subCategory + " | " + description;
    }


    /**
     * Leaves out subCategory and shows description under the label desc.
     */
    @Override
    public String toString() {
        return "ShelfRecommendBook{" +
                "bookId=" + bookId +
                ", bookName='" + bookName + '\'' +
                ", bookRating='" + bookRating + '\'' +
                ", recommendText='" + recommendText + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", url='" + url + '\'' +
                ", desc='" + description + '\'' +
                ", itemType=" + itemType +
                '}';
    }
}
