package com.vellelor.cata.zyts.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Representative fields in a chapter object.
 */
public class Chapter {

    /**
     * Chapter title.
     */
    @JSONField(name = "title")
    public String title;

    /**
     * Chapter content.
     */
    @JSONField(name = "content")
    public String content;

}
