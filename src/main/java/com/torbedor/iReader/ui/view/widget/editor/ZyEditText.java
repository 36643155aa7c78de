package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The editor's text field.
 */
public class ZyEditText extends EditText {

    public ZyEditText(Context context) {
        super(context);
    }

    public ZyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The text as it is sent: the plain characters of what was typed. */
    public String getTextFormated() {
        return getText() == null ? "" : getText().toString();
    }
}
