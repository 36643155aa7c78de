package com.torbedor.iReader.bookshelf.item;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.adThird.BookEvent;

/**
 * One book on the shelf, as the shelf database and the cloud shelf payload hold it. The shelf
 * views read its display fields; BookshelfManager uploads and restores it as JSON. As a BookEvent
 * it carries what the exposure and click reports say about it.
 */
public class ShelfItem extends BookEvent {
    /** readState of a book whose reading is over. */
    public static final int READ_STATE_OVER = 24;

    /** The book's row id in booklist (its shelfitem row's shelfItemId); 0 when not read from there. */
    @JSONField(serialize = false)
    public long id;
    public int bookId;
    public String name;
    public String title;
    public String author;
    public String filePath;
    public String bookPath;
    public String coverPath;
    public int type;
    public int fileType;
    public int bookType;
    public int itemType;
    public int bookFormat;
    public int resourceId;
    /** 1: the item is a resource (an album or program), whose own id is resourceId. */
    public int resourceType;
    /** Where the item's cover stands among the covers drawn for it (0: its own). */
    public int coverIndex;
    /** A cartoon's read position, "chapter,page" (CartoonHelper.parseReadPosition). */
    public String cartoonPosition;
    public String bookClass;
    public String className;
    public int readState;
    public byte readStatus;
    public int progress;
    public int chapterCount;
    public String lastReadTime;
    public boolean hidden;
    public boolean limitFree;
    public boolean serialized;
    public BookExtra bookInfo;

    // The fields below only drive the shelf views and are not kept in the cloud payload.
    @JSONField(serialize = false)
    public int mBookId;
    @JSONField(serialize = false)
    public String mBookName;
    @JSONField(serialize = false)
    public int mType;
    @JSONField(serialize = false)
    public BookState bookState = new BookState();
    @JSONField(serialize = false)
    public int stateCode;
    @JSONField(serialize = false)
    public int status;
    @JSONField(serialize = false)
    public String coverKey;
    @JSONField(serialize = false)
    public boolean checked;
    @JSONField(serialize = false)
    public boolean hasUpdate;
    @JSONField(serialize = false)
    public boolean hideTip;
    @JSONField(serialize = false)
    public boolean highlight;
    @JSONField(serialize = false)
    public boolean isActivity;
    @JSONField(serialize = false)
    public boolean isPromoted;
    @JSONField(serialize = false)
    public boolean showCover = true;
    @JSONField(serialize = false)
    public String badgeText;
    @JSONField(serialize = false)
    public byte style;
    @JSONField(serialize = false)
    public int pageCount;
    @JSONField(serialize = false)
    public int pageIndex;

    public boolean isHidden() {
        return hidden;
    }

    public boolean isLimitFree() {
        return limitFree;
    }

    public boolean isSerialized() {
        return serialized;
    }

    @Override
    public String toString() {
        return "ShelfItem{bookId=" + bookId + ", name=" + name + ", filePath=" + filePath + '}';
    }
}
