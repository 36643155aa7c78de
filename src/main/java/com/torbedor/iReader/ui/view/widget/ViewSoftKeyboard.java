package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * The space under a comment box that the soft keyboard takes: shown while the keyboard is up for
 * the attached text box, so the box stays above it.
 */
public class ViewSoftKeyboard extends FrameLayout {
    private EditText mEditText;

    public ViewSoftKeyboard(Context context) {
        super(context);
    }

    public ViewSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The text box the keyboard types into. */
    public void attachEditText(EditText editText) {
        mEditText = editText;
    }

    public void setKeyboardVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void show() {
        setKeyboardVisible(true);
    }

    /** Closes the system keyboard of the attached box; the space goes once it is down. */
    public void hide() {
        if (mEditText != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    /** Closes the keyboard and drops the space at once. */
    public void dismiss() {
        hide();
        setKeyboardVisible(false);
    }
}
