package com.torbedor.iReader.message.data;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a message list as the server sends it: the rows, the id of the last one (the next
 * page starts after it) and how many messages the list has in all.
 */
public class MsgBody implements Serializable {
    private List<MsgItemData> msgList;
    private String lastId;
    private int totalCount;

    public List<MsgItemData> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<MsgItemData> msgList) {
        this.msgList = msgList;
    }

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
