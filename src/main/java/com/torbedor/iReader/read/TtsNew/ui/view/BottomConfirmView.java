package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;

import com.torbedor.iReader.ui.view.ButtonClickListener;
import com.torbedor.iReader.ui.view.TipDialogView;

/**
 * The body of a bottom confirm dialog: a title, a message and two buttons (plus close), each tap
 * told to the listener. It is the tip dialog body under the name the shelf uses.
 */
public class BottomConfirmView extends TipDialogView {

    private String title;
    private String left;
    private String right;

    public BottomConfirmView(Context context) {
        super(context);
    }

    /** The message and the texts of the left and right buttons. */
    public void setContent(String content, String left, String right) {
        getContentView().setText(content);
        this.left = left;
        this.right = right;
        setTexts(title, left, right);
    }

    public void setTitle(String title) {
        this.title = title;
        setTexts(title, left, right);
    }

    public void setListener(ButtonClickListener listener) {
        setButtonClickListener(listener);
    }
}
