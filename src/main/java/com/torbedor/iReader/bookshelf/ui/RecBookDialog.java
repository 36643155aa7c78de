/*
 * Shows one recommended book and lets the reader close the dialog, read the book or ask for
 * another one. setBook may be called before or after the dialog is created: bindBook does nothing
 * until onCreate has found the views, and onCreate then binds whatever book is set by that time.
 * The listener drives the paging by calling setBook with the next book and its index.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.manager.RecBookDialogManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.vellelor.cata.zyts.R;

/**
 * The dialog RecBookDialogManager shows: one recommended book (cover, name, author, rating and
 * blurb). "Read now" opens the book's page and closes the dialog; "another one" asks the listener,
 * which hands the next book of the manager's list to setBook.
 */
public class RecBookDialog extends Dialog {

    /** What the reader chose in the dialog. */
    public interface OnActionListener {
        void onConfirm();

        void onNextBook(RecBookDialog dialog);
    }

    private final Activity activity;
    /**
     * Optional: without a listener, the read button still opens the book, and the next button does
     * nothing.
     */
    private OnActionListener listener;
    /** Where the dialog was shown from (RecBookDialogManager.dialogSource: 1 the library page, 2 elsewhere). */
    private int dialogSource;
    private RecBookDialogManager.RecBook book;
    private int bookIndex;
    private ImageView cover;
    private TextView name;
    private TextView author;
    private TextView rating;
    private TextView desc;

    public RecBookDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rec_book);
        cover = findViewById(R.id.rec_book_cover);
        name = findViewById(R.id.rec_book_name);
        author = findViewById(R.id.rec_book_author);
        rating = findViewById(R.id.rec_book_rating);
        desc = findViewById(R.id.rec_book_desc);
        findViewById(R.id.rec_book_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.rec_book_read).setOnClickListener(v -> {
            // A book without a url is not opened, but the dialog still closes.
            if (book != null && !TextUtils.isEmpty(book.url)) {
                PluginRely.startActivityOrFragment(activity, book.url, null);
            }
            // The dialog is dismissed before onConfirm runs, whether or not a page was opened for
            // the book.
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
        findViewById(R.id.rec_book_next).setOnClickListener(v -> {
            if (listener != null) {
                // The dialog passes itself so the listener can read getBookIndex and call setBook
                // on it.
                listener.onNextBook(this);
            }
        });
        bindBook();
    }

    public void setDialogSource(int source) {
        this.dialogSource = source;
    }

    public int getDialogSource() {
        return dialogSource;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /** Shows book, the index-th of the manager's list. */
    public void setBook(RecBookDialogManager.RecBook book, int index) {
        this.book = book;
        this.bookIndex = index;
        bindBook();
    }

    public RecBookDialogManager.RecBook getBook() {
        return book;
    }

    public int getBookIndex() {
        return bookIndex;
    }

    private void bindBook() {
        // Before onCreate the views are null, so a book set early is only stored here and is bound
        // later from onCreate.
        if (name == null || book == null) {
            return;
        }
        name.setText(book.bookName);
        author.setText(book.author);
        // An empty rating hides its view, but the rating text is still formatted into it.
        rating.setVisibility(TextUtils.isEmpty(book.bookRating) ? View.GONE : View.VISIBLE);
        rating.setText(getContext().getString(R.string.rec_book_rating, book.bookRating));
        desc.setText(book.desc);
        // Clearing first keeps the previous book's cover from showing while the new one loads, or
        // when the new book has no picture url.
        cover.setImageDrawable(null);
        if (!TextUtils.isEmpty(book.picUrl)) {
            PluginRely.loadImage(cover, book.picUrl, 0, 0, null);
        }
    }
}
