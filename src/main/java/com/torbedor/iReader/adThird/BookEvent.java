/*
 * Mutable holder for the attributes of a book item event: content and item identity, where it was
 * shown, its position, search context and request id, plus three time values. It performs no
 * validation or computation. Each getter returns what the matching setter last stored, with
 * strings null and numbers 0 until set.
 */
package com.torbedor.iReader.adThird;

/**
 * No synchronization: an instance shared across threads needs external coordination.
 */
public class BookEvent {
    private String content;
    private String contentStyle;
    private String itemType;
    private String itemId;
    private String showLocation;
    /**
     * The attach, detach and last-expose times are stored as given; the class derives nothing from
     * them and does not check their order or units.
     */
    private long attachToWindowTime;
    private long detachedFromWindowTime;
    private long lastExposeTime;
    /**
     * Plain int codes whose meaning is set by callers.
     */
    private int bookSource;
    private int posNumber;

    /**
     * Resource and search fields are independent of the content fields above; none is required to
     * be set.
     */
    private String resId;
    private String resStyle;
    private String searchWord;
    private String searchWordType;
    private String request_id;

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public String getSearchWordType() {
        return searchWordType;
    }

    public void setSearchWordType(String searchWordType) {
        this.searchWordType = searchWordType;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getResStyle() {
        return resStyle;
    }

    public void setResStyle(String resStyle) {
        this.resStyle = resStyle;
    }

    /**
     * Stored as given, with no range check, so zero or negative values pass.
     */
    public int getPosNumber() {
        return posNumber;
    }

    public void setPosNumber(int posNumber) {
        this.posNumber = posNumber;
    }

    public String getShowLocation() {
        return showLocation;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    public long getAttachToWindowTime() {
        return attachToWindowTime;
    }

    public void setAttachToWindowTime(long attachToWindowTime) {
        this.attachToWindowTime = attachToWindowTime;
    }

    public long getDetachedFromWindowTime() {
        return detachedFromWindowTime;
    }

    public void setDetachedFromWindowTime(long detachedFromWindowTime) {
        this.detachedFromWindowTime = detachedFromWindowTime;
    }

    public long getLastExposeTime() {
        return lastExposeTime;
    }

    public void setLastExposeTime(long lastExposeTime) {
        this.lastExposeTime = lastExposeTime;
    }

    public int getBookSource() {
        return bookSource;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentStyle() {
        return contentStyle;
    }

    public void setContentStyle(String contentStyle) {
        this.contentStyle = contentStyle;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }



    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
