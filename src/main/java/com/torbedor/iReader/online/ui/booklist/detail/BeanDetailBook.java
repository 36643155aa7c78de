/*
 * Data for one book row in a book-list detail: cover, introduction, referee, like count, expanded
 * state and the shelf and ISBN flags kept as strings.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

public class BeanDetailBook extends AbsBeanDetail {
    public String mBookCoverUrl;
    public String mBookIntruduce;
    public String mCanAddShelf = "true";
    public String mIsISBN = "false";
    public String mReferee;
    public boolean mIsExpanded = false;
    public BookTempInfo temp = new BookTempInfo();
    // 点赞的人数
    public int mLikeNumber;

    public boolean canAddToShelf() {
        // Case-sensitive match, so only exactly "true" allows adding.
        return "true".equals(mCanAddShelf);
    }

    public String getISBNId() {
        return "ISBN:" + mBookId;
    }

    public boolean isISBN() {
        // Case-insensitive, unlike canAddToShelf.
        return "true".equalsIgnoreCase(mIsISBN);
    }

    class BookTempInfo {
        public boolean enabled;
        public String text;
    }
}
