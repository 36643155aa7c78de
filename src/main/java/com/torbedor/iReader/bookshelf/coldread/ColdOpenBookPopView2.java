/*
 * Builds a vertical pop: a header with the title and a close mark, then a list that setBookList
 * fills with one tappable line per history entry. Filling the list makes the pop and its parent
 * visible. A tap opens that line's book with ColdOpenBookPopView.openBook and then hides the pop.
 * Hiding, like the close mark's, goes through the presenter's view when one is attached; otherwise
 * the pop hides only itself.
 */
package com.torbedor.iReader.bookshelf.coldread;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.Util;

import java.util.List;

import app.presenter.BookLibraryPresenter;

/**
 * The book library's "continue reading" pop on a cold start when several books were read: the
 * recent books, one line each; a tap opens that book where its reading stopped.
 */
public class ColdOpenBookPopView2 extends LinearLayout {

    /**
     * Holds only the book lines, so they can be replaced without touching the header.
     */
    private final LinearLayout mListLayout;
    private BookLibraryPresenter mPresenter;

    public ColdOpenBookPopView2(Context context) {
        this(context, null);
    }

    public ColdOpenBookPopView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = Util.dipToPixel2(8);
        setPadding(padding, padding, padding, padding);
        LinearLayout header = new LinearLayout(context);
        TextView title = new TextView(context);
        title.setText("继续阅读");
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView closeView = new TextView(context);
        closeView.setText("\u00d7");
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        header.addView(closeView);
        addView(header);
        mListLayout = new LinearLayout(context);
        mListLayout.setOrientation(VERTICAL);
        addView(mListLayout);
        setVisibility(GONE);
    }

    public void setPresenter(BookLibraryPresenter presenter) {
        mPresenter = presenter;
    }

    /** Shows books (the most recent first); an empty list shows nothing. */
    public void setBookList(List<ReadHistoryModel> books) {
        // Old lines go first, so calling again replaces the list instead of adding to it. With an
        // empty or null list the lines are gone, but the pop's visibility is left as it was.
        mListLayout.removeAllViews();
        if (books == null || books.isEmpty()) {
            return;
        }
        int padding = Util.dipToPixel2(6);
        for (final ReadHistoryModel book : books) {
            TextView line = new TextView(getContext());
            line.setSingleLine();
            line.setPadding(0, padding, 0, padding);
            String chapter = book.getChapterName();
            // Name and chapter are joined by two spaces, e.g. name "A" and chapter "B" give "A
            // B". With a null or empty chapter the name stands alone.
            line.setText(chapter == null || chapter.isEmpty() ? book.bookName : book.bookName + "  " + chapter);
            line.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // book is the loop's final variable, so each line opens its own entry.
                    ColdOpenBookPopView.openBook(book);
                    hide();
                }
            });
            mListLayout.addView(line);
        }
        setVisibility(VISIBLE);
        if (getParent() instanceof View) {
            ((View) getParent()).setVisibility(VISIBLE);
        }
    }

    private void hide() {
        if (mPresenter != null && mPresenter.isViewAttached()) {
            mPresenter.getView().setColdPopGone();
        } else {
            setVisibility(GONE);
        }
    }
}
