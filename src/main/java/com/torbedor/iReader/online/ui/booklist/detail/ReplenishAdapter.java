package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;

import java.util.ArrayList;

/**
 * The books readers added to a book list in their comments: one row per book with its name,
 * author and the reader who added it. start is the list index of the first row (pages that begin
 * further down).
 */
public class ReplenishAdapter extends ListDataAdapter<BeanReplenishBook2> {
    protected final String bookListId;
    protected final String canAdd;
    protected int start;

    public ReplenishAdapter(Context context, ArrayList<BeanReplenishBook2> items, String bookListId,
                            String bookListName, String canAdd) {
        super(context, items, bookListName);
        this.bookListId = bookListId;
        this.canAdd = canAdd;
    }

    public void setStart(int start) {
        this.start = start;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.booklist_replenish_item, parent, false);
        }
        BeanReplenishBook2 book = items.get(position);
        ((TextView) convertView.findViewById(R.id.book_name_tv)).setText(book.mBookName);
        ((TextView) convertView.findViewById(R.id.book_author_tv)).setText(book.mAuthor);
        ((TextView) convertView.findViewById(R.id.replenish_nick_tv)).setText(book.mNickName);
        return convertView;
    }
}
