package com.torbedor.iReader.online.ui.booklist.detail;

/**
 * A book of a book list's detail page: the list's own books (BeanDetailBook) and the books that
 * readers added to it in comments (BeanReplenishBook2) share its id, name and author.
 */
public abstract class AbsBeanDetail {
    public String mBookId;
    public String mBookName;
    public String mAuthor;
}
