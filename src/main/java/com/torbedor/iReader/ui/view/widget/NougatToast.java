package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.widget.Toast;

import com.android.internal.util.exceptionHandler.ToastExceptionHandler;

/**
 * Toast maker for Android 7.1 (N_MR1), where a toast whose window is already gone throws
 * BadTokenException from the toast's own handler. The toast is made as usual; the handler that
 * swallows that throw is installed first.
 */
public class NougatToast {

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        ToastExceptionHandler.init();
        return Toast.makeText(context, text, duration);
    }
}
