package com.torbedor.iReader.online.ui.booklist.detail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.vellelor.cata.zyts.R;

import java.util.ArrayList;

/**
 * The books of a book list on its detail page: one row per book with its name, author and
 * introduction. editable is set on the list's edit page, where the rows' texts can be changed.
 */
public class BookListAdapter extends ListDataAdapter<AbsBeanDetail> {

    /** Told of each change of a row's text box on the edit page. */
    public interface TextChangeListener {
        void onTextChanged(ViewEditText view, CharSequence text);
    }

    protected final CoverFragmentManager fragmentManager;
    protected final boolean editable;
    protected final String bookListId;
    protected String bookType;

    public BookListAdapter(CoverFragmentManager fragmentManager, ArrayList<AbsBeanDetail> items, Activity activity,
                           boolean editable, String bookListId) {
        super(activity, items, bookListId);
        this.fragmentManager = fragmentManager;
        this.editable = editable;
        this.bookListId = bookListId;
    }

    /** The list's type, as the detail answer gives it. */
    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.booklist_detail_book_item, parent, false);
        }
        AbsBeanDetail book = items.get(position);
        ((TextView) convertView.findViewById(R.id.book_name_tv)).setText(book.mBookName);
        ((TextView) convertView.findViewById(R.id.book_author_tv)).setText(book.mAuthor);
        String intro = book instanceof BeanDetailBook ? ((BeanDetailBook) book).mBookIntruduce : "";
        ((TextView) convertView.findViewById(R.id.book_intro_tv)).setText(intro);
        return convertView;
    }
}
