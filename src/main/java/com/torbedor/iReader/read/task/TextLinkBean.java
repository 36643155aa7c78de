/*
 * Holds a piece of text and its link URL, which fastjson reads from JSON.
 */
package com.torbedor.iReader.read.task;

import com.alibaba.fastjson.annotation.JSONField;

public class TextLinkBean {

    @JSONField(name = "content")
    public String content;

    @JSONField(name = "url")
    public String url;

}
