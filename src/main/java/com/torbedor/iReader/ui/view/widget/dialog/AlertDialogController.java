package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds and shows a message dialog with up to three footer buttons and tells the listener which
 * was pressed: the cancel (left) button sends IDefaultFooterListener.BUTTON_CANCEL (12), the
 * confirm (right) button BUTTON_CONFIRM (11), a third (middle) button 13. Button texts given as
 * an array resource are in that order: cancel, confirm, third.
 */
public class AlertDialogController {
    public static final int BUTTON_THIRD = 13;

    private IDefaultFooterListener listener;
    private DialogInterface.OnKeyListener onKeyListener;
    private AlertDialog dialog;

    public void setListenerResult(IDefaultFooterListener listener) {
        this.listener = listener;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        this.onKeyListener = onKeyListener;
    }

    /** Shows content (may be null) under title, with a cancel and a confirm button. */
    public void showDialog(Context context, ViewGroup content, String title, String cancelText,
                           String confirmText, boolean cancelable) {
        show(context, title, null, content, new String[]{cancelText, confirmText}, cancelable);
    }

    /** The privacy agreement: content under title, confirm (agree) and cancel (disagree). */
    public void showPrivacyDialog(Activity activity, ViewGroup content, String title, String confirmText,
                                  String cancelText, boolean cancelable, boolean confirmFirst) {
        show(activity, title, null, content, new String[]{cancelText, confirmText}, cancelable);
    }

    /**
     * content under title, with a cancel and a confirm button; cancelable: the back key or a touch
     * outside closes it. The last two flags are display options this plain dialog doesn't have.
     */
    public void showBaseContentDialog(Activity activity, String title, String content, String cancelText,
                                      String confirmText, boolean cancelable, boolean option1,
                                      boolean option2) {
        show(activity, title, content, null, new String[]{cancelText, confirmText}, cancelable);
    }

    /** content alone (no title), with a cancel and a confirm button; the last two flags as above. */
    public void showBaseContentTxtAndBtnDialog(Activity activity, String content, String cancelText,
                                               String confirmText, boolean cancelable, boolean option1,
                                               boolean option2) {
        show(activity, null, content, null, new String[]{cancelText, confirmText}, cancelable);
    }

    /** message under title; the buttons' texts come from array resource buttonsId; cancelable. */
    public void showDialog(Context context, String message, String title, int buttonsId) {
        show(context, title, message, null, context.getResources().getStringArray(buttonsId), true);
    }

    /** message under title; the buttons' texts come from array resource buttonsId. */
    public void showDefaultDialog(Activity activity, String title, String message, int buttonsId,
                                  boolean cancelable) {
        String[] buttons = activity.getResources().getStringArray(buttonsId);
        show(activity, title, message, null, buttons, cancelable);
    }

    private void show(Context context, String title, String message, View content, String[] buttons,
                      boolean cancelable) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (content != null) {
            ViewParent parent = content.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(content);
            }
            builder.setView(content);
        }
        if (buttons.length > 0 && !TextUtils.isEmpty(buttons[0])) {
            builder.setNegativeButton(buttons[0], new Click(IDefaultFooterListener.BUTTON_CANCEL));
        }
        if (buttons.length > 1 && !TextUtils.isEmpty(buttons[1])) {
            builder.setPositiveButton(buttons[1], new Click(IDefaultFooterListener.BUTTON_CONFIRM));
        }
        if (buttons.length > 2 && !TextUtils.isEmpty(buttons[2])) {
            builder.setNeutralButton(buttons[2], new Click(BUTTON_THIRD));
        }
        builder.setCancelable(cancelable);
        if (onKeyListener != null) {
            builder.setOnKeyListener(onKeyListener);
        }
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    private class Click implements DialogInterface.OnClickListener {
        private final int event;

        Click(int event) {
            this.event = event;
        }

        @Override
        public void onClick(DialogInterface d, int which) {
            d.dismiss();
            if (listener != null) {
                listener.onEvent(event, null);
            }
        }
    }
}
