/*
 * Holds author-thanks settings that fastjson fills from the snake_case keys named in each
 * @JSONField, so the JSON key, not the Java field name, must match the payload.
 */
package com.torbedor.iReader.read.ui.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class AuthorThankBean {
    @JSONField(name = "is_show")
    public boolean show;
    @JSONField(name = "author_avatar")
    public String authorAvatar;
    @JSONField(name = "author_name")
    public String authorName;
    @JSONField(name = "author_thank_url")
    public String authorThankUrl;
    @JSONField(name = "author_thank_content")
    public String authorThankContent;
    @JSONField(name = "is_show_author_thank")
    public boolean showAuthorThank;
    @JSONField(name = "is_target_book")
    public boolean targetBook;
    @JSONField(name = "url")
    public String url;
}
