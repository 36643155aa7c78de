/*
 * Builds, in code, one horizontal row that is hidden at first: a 36×48 dp cover, the book's name
 * and chapter, a continue-reading button and a close mark. show() asks the history for one recent
 * book of the signed-in user, fills the texts and makes the row and its parent visible. The button
 * opens that entry through openBook and then hides the pop. openBook is shared with
 * ColdOpenBookPopView2, which opens its list entries the same way.
 */
package com.torbedor.iReader.bookshelf.coldread;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.history.ReadHistoryManager;

import java.util.List;

import app.presenter.BookLibraryPresenter;

/**
 * The book library's "continue reading" pop on a cold start (继续阅读): the book read last, with a
 * button that opens it where the reading stopped, and a close mark that hides the pop.
 */
public class ColdOpenBookPopView extends LinearLayout {

    private final ImageView mCoverView;
    private final TextView mNameView;
    private final TextView mChapterView;
    private BookLibraryPresenter mPresenter;
    /**
     * The entry show() last picked. It is null until show() finds one, and openBook returns at
     * once on null, so the button does nothing before that.
     */
    private ReadHistoryModel mBook;

    public ColdOpenBookPopView(Context context) {
        this(context, null);
    }

    public ColdOpenBookPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel2(8);
        setPadding(padding, padding, padding, padding);
        mCoverView = new ImageView(context);
        mCoverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mCoverView, new LayoutParams(Util.dipToPixel2(36), Util.dipToPixel2(48)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        mNameView = new TextView(context);
        mNameView.setSingleLine();
        mChapterView = new TextView(context);
        mChapterView.setSingleLine();
        texts.addView(mNameView);
        texts.addView(mChapterView);
        // Width 0 with weight 1: the name and chapter take whatever width the cover, button and
        // close mark leave.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView readButton = new TextView(context);
        readButton.setText("继续阅读");
        readButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openBook(mBook);
                hide();
            }
        });
        addView(readButton);
        TextView closeView = new TextView(context);
        closeView.setText("\u00d7");
        closeView.setPadding(padding, 0, 0, 0);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        addView(closeView);
        // Stays hidden until show() finds a book, so a user with no history never sees the pop.
        setVisibility(GONE);
    }

    public void setPresenter(BookLibraryPresenter presenter) {
        mPresenter = presenter;
    }

    /** The cover shown until the book's own is known. */
    public void setBitmap(Bitmap bitmap) {
        mCoverView.setImageBitmap(bitmap);
    }

    /** Shows the book the user read last; shows nothing when there is none. */
    public void show() {
        List<ReadHistoryModel> books = ReadHistoryManager.getInstance().getRecentBooks(Account.getInstance().getUserName(), 1);
        if (books == null || books.isEmpty()) {
            return;
        }
        mBook = books.get(0);
        mNameView.setText(mBook.bookName);
        mChapterView.setText(mBook.getChapterName());
        setVisibility(VISIBLE);
        // The parent is shown as well, since a hidden parent would keep this row unseen.
        if (getParent() instanceof View) {
            ((View) getParent()).setVisibility(VISIBLE);
        }
    }

    private void hide() {
        // When the presenter's view is attached, that view hides the pop through setColdPopGone.
        // Only without it does the row hide itself, and then its parent stays as show() left it.
        if (mPresenter != null && mPresenter.isViewAttached()) {
            mPresenter.getView().setColdPopGone();
        } else {
            setVisibility(GONE);
        }
    }

    /** Opens book where its reading stopped. */
    static void openBook(ReadHistoryModel book) {
        if (book == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The file path goes in only when the entry has one. The chapter index and read position
        // always go in, so the reader can resume where reading stopped.
        if (book.bookPath != null) {
            bundle.putString(Activity_BookBrowser_TXT.KEY_FILE_PATH, book.bookPath);
        }
        bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, book.chapIndex);
        bundle.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, book.readposition);
        BookOpener.openBook(book.getBookIdInt(), bundle);
    }
}
