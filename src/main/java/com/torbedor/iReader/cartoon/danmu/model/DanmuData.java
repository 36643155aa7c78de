/*
 * Field-by-field JSON mapping of a bullet comment through fastjson names, plus the type codes that
 * Danmu and DanmuRenderer branch on. TYPE_MINE (3) goes beyond the server list in the comment
 * below; Danmu gives it a background but no avatar.
 */
package com.torbedor.iReader.cartoon.danmu.model;

import com.alibaba.fastjson.annotation.JSONField;

class DanmuData {
    // 0:普通，1：作者，2：官方
    public static final int TYPE_NORMAL = 0;

    public static final int TYPE_AUTHOR = 1;

    public static final int TYPE_OFFICAL = 2;

    public static final int TYPE_MINE = 3;

    public static final String AUTHOR = "「作者」";

    @JSONField(name = "arc")
    public int arc;

    @JSONField(name = "avatar")
    public String avatar;

    @JSONField(name = "bookId")
    public String bookId;

    @JSONField(name = "bookPage")
    public String bookPage;

    @JSONField(name = "bulletId")
    public String bulletId;

    @JSONField(name = "chapterId")
    public String chapterId;

    @JSONField(name = "content")
    public String content;

    @JSONField(name = "type")
    public int type;

    @JSONField(name = "userNick")
    public String userNick;

}
