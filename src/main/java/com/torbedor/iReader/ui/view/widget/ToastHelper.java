/*
 * Shows centred toasts with the app's own layout and a night-mode text colour. Each public method
 * goes through createToast, which builds the Toast (through NougatToast on API level 25), centres
 * it, sets the inflated R.layout.toast view, and then swaps the Toast's private TN handler for
 * ToastHandlerHook by reflection. The hook calls TN's handleShow and handleHide itself and prints
 * any exceptions they raise instead of letting them escape the handler. showText and
 * showWithDuration pass their failures to CrashHandler, and showSpanned ignores them.
 */
package com.torbedor.iReader.ui.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ToastHelper {

    /**
     * Resolves the string resource and delegates, so it shares showText's failure handling.
     */
    public static void showResString(int text) {
        showText(APP.getString(text));
    }

    /**
     * Same steps as showText but keeps the spans; any failure, including a layout whose first
     * child is not a TextView, is swallowed and no toast appears.
     */
    public static void showSpanned(Spanned text) {
        try {
            Toast toast = createToast();
            // getView returns the layout set in createToast, and the label must be its first
            // child.
            LinearLayout linearLayout = (LinearLayout) toast.getView();
            TextView tv = (TextView) linearLayout.getChildAt(0);
            tv.setText(text);
            // Secondary dark text in night mode and primary otherwise, read again on each call.
            int textColor = ConfigMgr.getInstance().getGeneralConfig().mEnableNight
                    ? linearLayout.getResources().getColor(R.color.color_dark_text_secondary)
                    : linearLayout.getResources().getColor(R.color.color_dark_text_primary);
            tv.setTextColor(textColor);
            toast.show();
        } catch (Throwable throwable) {
        }
    }

    /**
     * The handler is replaced only when the hook resolved both methods, so otherwise TN keeps its
     * own. Reflection failures are logged, and the toast still shows without the hook.
     */
    private static void hookTnHandler(Toast toast) {
        try {
            Field field = toast.getClass().getDeclaredField("mTN");
            if (field == null) {
                return;
            }
            field.setAccessible(true);
            Object tn = field.get(toast);
            if (tn == null) {
                return;
            }

            field = tn.getClass().getDeclaredField("mHandler");
            if (field == null) {
                return;
            }
            field.setAccessible(true);
            ToastHandlerHook hook = new ToastHandlerHook(tn);
            if (hook.isHooked()) {
                field.set(tn, hook);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void showWithDuration(String text, int duration) {
        try {
            Toast toast = createToast();
            LinearLayout linearLayout = (LinearLayout) toast.getView();
            TextView tv = (TextView) linearLayout.getChildAt(0);
            tv.setText(text);
            int textColor = ConfigMgr.getInstance().getGeneralConfig().mEnableNight
                    ? linearLayout.getResources().getColor(R.color.color_dark_text_secondary)
                    : linearLayout.getResources().getColor(R.color.color_dark_text_primary);
            tv.setTextColor(textColor);
            // Replaces the LENGTH_SHORT set in createToast.
            toast.setDuration(duration);
            toast.show();
        } catch (Throwable e) {
            // The message is appended to the tag passed to CrashHandler.
            CrashHandler.throwCustomCrash("DJ_CRASH_" + text, e);
        }
    }

    public static void showText(String text) {
        try {
            Toast toast = createToast();
            LinearLayout linearLayout = (LinearLayout) toast.getView();
            TextView tv = (TextView) linearLayout.getChildAt(0);
            tv.setText(text);
            int textColor = ConfigMgr.getInstance().getGeneralConfig().mEnableNight
                    ? linearLayout.getResources().getColor(R.color.color_dark_text_secondary)
                    : linearLayout.getResources().getColor(R.color.color_dark_text_primary);
            tv.setTextColor(textColor);
            toast.show();
        } catch (Throwable e) {
            CrashHandler.throwCustomCrash("DJ_CRASH_" + text, e);
        }
    }

    @SuppressLint("ShowToast")
    private static Toast createToast() {
        Toast toast;
        // API level 25 uses NougatToast.makeToast, and every other level uses the platform Toast.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            toast = NougatToast.makeToast(APP.getAppContext(), "", Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(APP.getAppContext(), "", Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) APP.getAppContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast, null);
        toast.setView(linearLayout);
        hookTnHandler(toast);
        return toast;
    }

    /**
     * The no-arg Handler constructor binds it to the calling thread's Looper; it stands in for
     * TN's handler and dispatches on msg.what.
     */
    private static class ToastHandlerHook extends Handler {
        private Object target;
        private Method showMethod;
        private Method hideMethod;

        /**
         * A missing method leaves its field null, so isHooked returns false and the hook is
         * discarded.
         */
        ToastHandlerHook(Object tn) {
            this.target = tn;
            try {
                showMethod = tn.getClass().getDeclaredMethod("handleShow", IBinder.class);
                showMethod.setAccessible(true);
                hideMethod = tn.getClass().getDeclaredMethod("handleHide");
                hideMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // 0 shows the toast, 1 and 2 hide it
            switch (msg.what) {
                case 0:
                    // Show messages carry the window token in msg.obj, and it is passed on to
                    // handleShow.
                    IBinder windowToken = (IBinder) msg.obj;
                    // Exceptions thrown inside handleShow arrive wrapped in
                    // InvocationTargetException; every caught exception is printed, so a failed
                    // show drops the toast quietly.
                    try {
                        if (showMethod != null) {
                            showMethod.invoke(target, windowToken);
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (WindowManager.BadTokenException bt) {
                        bt.printStackTrace();
                    } catch (IllegalStateException is) {
                        is.printStackTrace();
                    } catch (IllegalArgumentException ia) {
                        ia.printStackTrace();
                    }
                    break;
                case 1:
                case 2:
                    // Hide failures are likewise printed and swallowed.
                    try {
                        if (hideMethod != null) {
                            hideMethod.invoke(target);
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException is) {
                        is.printStackTrace();
                    } catch (IllegalArgumentException ia) {
                        ia.printStackTrace();
                    }
                    break;
            }
            // Every message also reaches the base Handler's handleMessage, which does nothing by
            // default.
            super.handleMessage(msg);
        }

        /**
         * True only when both reflective methods resolved.
         */
        public boolean isHooked() {
            return showMethod != null && hideMethod != null;
        }
    }

}
