/*
 * Presenter bound to BookListDetailFragment that adds nothing beyond what FragmentPresenter
 * provides.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.online.ui.booklist.detail.BookListDetailFragment;

public class BookListDetailPresenter extends FragmentPresenter<BookListDetailFragment> {

    public BookListDetailPresenter(BookListDetailFragment fragment) {
        super(fragment);
    }
}
