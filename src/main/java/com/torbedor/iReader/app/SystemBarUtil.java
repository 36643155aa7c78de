/*
 * Configures an activity's status bar, navigation bar and system UI flags for reading screens and
 * dialogs. On KitKat and up, getSystemBar and getReadColorSystemBar set the translucent status
 * flag and return a SystemBarTintManager whose status tint is colored and then left disabled;
 * setSystemBarEnabled and setSystemBarTheme later toggle or recolor it. The open and close
 * navigation methods use setNavVisibility's immersive flags when the read config enables immersive
 * mode and the device allows it, and otherwise a low-profile or visible state on devices with a
 * navigation bar. Navigation bar color follows night mode through the shared
 * defaultNavigationBarColor.
 */
package com.torbedor.iReader.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.vellelor.cata.zyts.theme.ThemeColors;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.ActivityBookBrowserNotebook;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.AppLockActivityBase;
import com.torbedor.iReader.uploadicon.ActivityUploadIconEdit;

public class SystemBarUtil
{
    /**
     * Day-mode navigation bar color and the base of the night blend; changed only by
     * setDefaultNavigationBarColor on Lollipop and up.
     */
    public static int defaultNavigationBarColor = Color.WHITE;
    public static final String nightModeViewTag = "night_mode_view_tag";
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucentStatusFlag(boolean on, Activity act)
    {
        Window win = act.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent status bit and leaves the window's other flags as
        // they were.
        if (on)
        {
            winParams.flags |= bits;
        } else
        {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public static SystemBarTintManager getSystemBar(Activity act)
    {
        try
        {

            // Delegates with hideStatusbar false; below KitKat or on an error that call already
            // returns null.
            return getSystemBar(act, false);


        } catch (Throwable e)
        {
            return null;
        }
    }


    public static SystemBarTintManager getReadColorSystemBar(Activity act)
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                setTranslucentStatusFlag(true, act);
                SystemBarTintManager tintManager = new SystemBarTintManager(act);
                // The status tint is enabled, colored and then disabled again, so the manager is
                // returned with its tint off until setSystemBarEnabled turns it on.
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavigationBarTintEnabled(true);
                int color = ThemeColors.getStatusBarColor();
                tintManager.setStatusBarTintColor(color);
                tintManager.setStatusBarTintEnabled(false);
                return tintManager;
            }
        } catch (Throwable e)
        {
        }
        // Below KitKat or on any error no manager is made and null is returned, so callers must
        // allow for null.
        return null;
    }

    public static SystemBarTintManager getSystemBar(Activity act, boolean hideStatusbar)
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                setTranslucentStatusFlag(true, act);
                SystemBarTintManager tintManager = new SystemBarTintManager(act);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavigationBarTintEnabled(true);

                // Same set-up as getReadColorSystemBar, but the color comes from the read_menu_bg
                // resource instead of ThemeColors.
                tintManager.setStatusBarTintResource(R.color.read_menu_bg);
                tintManager.setStatusBarTintEnabled(false);
                return tintManager;
            }
        } catch (Throwable e)
        {
        }
        return null;
    }

    public static void setSystemBarNoFull(Activity act)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Clears the translucent status flag that the getters set, so content no longer lays
            // out under the status bar.
            setTranslucentStatusFlag(false, act);
        }
    }


    /** The activity's status bar shows (enabled) or the activity takes the full screen. */
    public static void setSystemBarEnabled(Activity activity, boolean enabled)
    {
        if (activity == null)
        {
            return;
        }
        if (enabled)
        {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else
        {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setSystemBarEnabled(SystemBarTintManager tintManager, boolean enabled)
    {
        try
        {
            // Null managers and releases below KitKat, where the getters return null, are skipped;
            // errors are swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && tintManager != null)
            {
                tintManager.setStatusBarTintEnabled(enabled);
            }
        } catch (Throwable e)
        {
        }
    }

    public static void setSystemBarTheme(SystemBarTintManager tintManager)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && tintManager != null)
        {
            int dayNightColor = ThemeColors.statusBarColor;
            // A statusBarColor of 0 falls back to the read_menu_bg resource; any other value is
            // used as the tint color directly.
            if (dayNightColor == 0)
            {
                tintManager.setStatusBarTintResource(R.color.read_menu_bg);
            } else
            {
                tintManager.setStatusBarTintColor(dayNightColor);
            }

        }
    }

    public static void closeNavigationBar(Activity activity)
    {
        // In immersive mode both bars are hidden through setNavVisibility; otherwise, on a device
        // with a navigation bar, the bars are only dimmed with low profile; with neither, nothing
        // changes.
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive && DeviceInfor.isCanImmersive(activity.getApplicationContext()))
            setNavVisibility(false, activity, true);
        else if (DeviceInfor.hasNavigationBar(activity.getApplicationContext()))
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    public static void closeNavigationBar(Activity activity, boolean show)
    {
        // Like the one-argument form, but on the non-immersive path show selects sticky immersive
        // fullscreen with stable layout instead of low profile alone.
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive && DeviceInfor.isCanImmersive(activity.getApplicationContext()))
            setNavVisibility(false, activity, true);
        else if (DeviceInfor.hasNavigationBar(activity.getApplicationContext()))
            activity.getWindow().getDecorView().setSystemUiVisibility(show ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    public static void openNavigationBar(Activity activity)
    {
        // In immersive mode the bars come back with showMenu true, which also forces the window
        // out of fullscreen.
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive && DeviceInfor.isCanImmersive(activity.getApplicationContext()))
            setNavVisibility(true, activity, true);
        else if (DeviceInfor.hasNavigationBar(activity.getApplicationContext()))
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static void openNavigationBarForShowMenu(Activity activity)
    {
        // Same as openNavigationBar, except that in immersive mode the window is not forced out of
        // fullscreen.
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive && DeviceInfor.isCanImmersive(activity.getApplicationContext()))
            setNavVisibility(true, activity, false);
        else if (DeviceInfor.hasNavigationBar(activity.getApplicationContext()))
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static void setNavVisibility(boolean visible, Activity activity, boolean showMenu)
    {
        int flag = 0;
        // Hiding sets the fullscreen, hide-navigation and sticky immersive flags; showing keeps
        // only the layout flags, so content keeps its full-screen layout while the bars reappear
        // over it.
        if (!visible)
        {
            int newUiOptions =
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            flag = newUiOptions;
        } else
        {
            if (showMenu)
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            int newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            flag = newUiOptions;
        }

        // Keep an already set light status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Without re-adding the bit, the setSystemUiVisibility call below replaces all flags
            // and would drop the light status bar.
            boolean lightStatusBar = (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
            if (lightStatusBar)
            {
                flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(flag);
    }

    public static void adjustNavigationBarColorForDayOrNightMode(ViewGroup rootView)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            return;
        }

        // Only night-shadow root layouts attached to a window have their navigation bar recolored;
        // any other root returns at once.
        final boolean supportNavigationTransparent = rootView != null && rootView.isAttachedToWindow() && (rootView instanceof NightShadowFrameLayout ||
                rootView instanceof NightShadowLinearLayout || rootView instanceof NightShadowRelativeLayout);

        if (!supportNavigationTransparent)
        {
            return;
        }

        // Uses the view's own activity when its context is one, else the current activity; with
        // neither there is nothing to compare against.
        Activity activity = rootView.getContext() instanceof Activity ? (Activity) rootView.getContext() : APP.getCurrActivity();
        if (activity == null)
        {
            return;
        }

        View decorView = rootView.getRootView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && decorView != null && decorView.isAttachedToWindow())
        {
            // The decor view's window is read by reflection, since a dialog's root view may sit in
            // a window other than the activity's.
            Object mWindowObj = Util.getField(decorView, "mWindow");
            if (!(mWindowObj instanceof Window))
            {
                return;
            }
            Window rootviewWindow = (Window) mWindowObj;
            boolean isSameWindow = rootviewWindow == activity.getWindow();

            // Reading activities' own windows are left as they are; a different window shown over
            // them, such as a dialog, is still recolored.
            if ((activity instanceof Activity_BookBrowser_TXT || activity instanceof ActivityCartoon ||
                    activity instanceof Activity_BookBrowser_HTML ||
                    activity.getClass().getName().equals("com.torbedor.iReader.PDF2.ui.ActivityPDF2") ||
                    activity instanceof ActivityBookBrowserNotebook) && isSameWindow)
            {
                return;
            }

            if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight)
            {

                // Blends the day color 60% toward black; for white 0xFFFFFFFF each color channel
                // becomes 255 × 0.4 = 102, giving 0xFF666666 with alpha kept at 255.
                int nightModeColor = ColorUtils.blendARGB(defaultNavigationBarColor, Color.BLACK, 0.6f);

                // App-lock and icon-upload screens keep their navigation bar color in night mode
                // and in day mode.
                if (activity instanceof AppLockActivityBase || activity instanceof ActivityUploadIconEdit)
                {

                } else
                {
                    setNavigationBarColor(rootviewWindow, nightModeColor);
                }

            } else
            {
                if (activity instanceof AppLockActivityBase || activity instanceof ActivityUploadIconEdit)
                {

                } else
                {
                    setNavigationBarColor(rootviewWindow, defaultNavigationBarColor);
                }
            }
        }
    }

    public static void setNavigationBarColor(Window window, int color)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Window.setNavigationBarColor exists only from Lollipop, hence the version check.
            window.setNavigationBarColor(color);
        }

    }

    /**
     * Makes a dialog's window not focusable before it is shown, so showing it does not bring
     * the hidden system bars back.
     */
    public static void dialogWindowFocusNotAle(Window window)
    {
        if (window != null)
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /** Hides the navigation bar in a shown dialog's window, as the reader hides it. */
    public static void dialogWindowHideNavigationBar(Window window)
    {
        if (window != null)
        {
            // Only the navigation bar is hidden here; unlike setNavVisibility, no fullscreen flag
            // is set, so the status bar is left as it is.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /** Makes the dialog's window focusable again once its bars are set. */
    public static void dialogWindowClearFocusNotAle(Window window)
    {
        if (window != null)
        {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public static void setDefaultNavigationBarColor(int color)
    {
        // Below Lollipop the value is ignored, as navigation bar colors cannot be set there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            defaultNavigationBarColor = color;
        }
    }
}
