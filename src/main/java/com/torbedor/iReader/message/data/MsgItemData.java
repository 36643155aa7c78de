package com.torbedor.iReader.message.data;

import java.io.Serializable;

/**
 * One row of the message lists, as the server sends it ("msgList" of MsgBody): style "msg_group"
 * for a group row, "read_header" for the read-list header, other styles for a message; isRead 1
 * read, 0 unread. checked is the row's selection (kept on the device only).
 */
public class MsgItemData implements Serializable {
    private String id;
    private String type;
    private String style;
    private String title;
    private String content;
    private String url;
    private long time;
    private int isRead;
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
