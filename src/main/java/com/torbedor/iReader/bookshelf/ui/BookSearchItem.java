/*
 * Holds one book's search entry for the shelf search. fastjson writes only the name and type
 * fields, and the pinyin key is computed from the name only when first asked for.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;

/**
 * JSON序列化类
 */
public class BookSearchItem {

    @JSONField(serialize = false)
    public int bookId;

    @JSONField(name = "name")
    public String bookName;

    @JSONField(name = "type")
    public int bookType;

    @JSONField(serialize = false)
    public int folderId;

    @JSONField(serialize = false)
    public String pinyin;

    @JSONField(serialize = false)
    public int sortIndex;


    public String getPinyin() {
        // A null or empty pinyin is computed from bookName and kept in the field, so later calls
        // reuse it. If the computed value is itself empty, it is computed again on every call.
        if (TextUtils.isEmpty(pinyin)) {
            this.pinyin = SearchLocalBookUtil.getPinYin(bookName);
        }
        return pinyin;
    }
}
