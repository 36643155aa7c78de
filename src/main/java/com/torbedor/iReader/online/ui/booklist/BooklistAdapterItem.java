package com.torbedor.iReader.online.ui.booklist;

/**
 * A book list as the lists of book lists show it.
 */
public class BooklistAdapterItem {
    public String id;
    public String name;
    public String description;
    public String type;
    public String cover;
    /** The lister's nick name and user name. */
    public String createdBy;
    public String createdById;
    public String createBy;
    public String createTime;
    public String updateTime;
    public int creatorLevel;
    public int bookCount;
    public int likeNum;
    public int favoriteNum;
    public int commmentNum;
    /** The tags, joined with "、". */
    public String tags = "";
    /** The list holds the book asked about. */
    public boolean isAdded;
}
