/*
 * EditText that forwards every text change to a BookListAdapter.TextChangeListener after the
 * normal handling, passing itself so the listener knows which field changed. Until
 * setTextChangeListener is called, changes are handled only by EditText.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ViewEditText extends EditText {
    private BookListAdapter.TextChangeListener textChangeListener;

    public ViewEditText(Context context) {
        super(context);
    }

    public ViewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextChangeListener(BookListAdapter.TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (textChangeListener != null) {
            textChangeListener.onTextChanged(this, text);
        }
    }

}
