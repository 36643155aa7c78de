package com.torbedor.iReader.online.ui.booklist;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.vellelor.cata.zyts.R;

/**
 * The content of the dialog that asks for a book list's name: an input prefilled with a default
 * name, a prompt line for the server's objection, and a submit button that hands the typed name
 * to the input listener.
 */
public class BookListNameDialog {

    /** Hears the name submitted. */
    public interface InputListener {
        void onInput(String value);
    }

    private final View contentView;
    private final EditText inputView;
    private final TextView promptView;
    private InputListener inputListener;

    /** title and hint may be null (no title, the default hint). */
    public BookListNameDialog(Activity activity, String title, String hint, String defaultName) {
        contentView = LayoutInflater.from(activity).inflate(R.layout.book_list__name_dialog, null);
        TextView titleView = contentView.findViewById(R.id.book_list__name_dialog__title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        inputView = contentView.findViewById(R.id.book_list__name_dialog__input);
        if (hint != null) {
            inputView.setHint(hint);
        }
        inputView.setText(defaultName);
        promptView = contentView.findViewById(R.id.book_list__name_dialog__prompt);
        contentView.findViewById(R.id.book_list__name_dialog__submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = inputView.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    APP.showToast(R.string.book_list_general__input_null);
                    return;
                }
                if (inputListener != null) {
                    inputListener.onInput(value);
                }
            }
        });
    }

    public View getContentView() {
        return contentView;
    }

    public EditText getInputView() {
        return inputView;
    }

    public TextView getPromptView() {
        return promptView;
    }

    /** null: the submit button does nothing. */
    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }
}
