package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;

/**
 * The download details of one cloud-shelf book, as the cloud's book_info gives them
 * (AlreBexHelper.parseBookInfo): ids, name and type, where to download it, its version and DRM
 * need, its notes count, the chapter to start at, the update time (ms) and its catalog; a
 * subscribed book (catalog download type 1, book type 1) is kept as a serialized epub.
 */
public class AlreBexInfo {
    public String bookId;
    public String name;
    public int type;
    public String downloadUrl;
    public String suffix;
    public int version;
    public boolean drmAuth;
    public int noteCount;
    public String author;
    public int chapterId;
    /** The chapter the download starts at. */
    public int sid;
    public boolean isSerializedEpub;
    public BookCatalog bookCatalog;
    public long updateTime;
}
