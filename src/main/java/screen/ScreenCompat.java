package screen;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowInsets;

import com.torbedor.iReader.app.APP;

/**
 * The screen shape of the device: a display cut-out (notch) moves full-screen pages' top controls
 * down.
 */
public class ScreenCompat {

    public static final int DISPLAY_MODE_NORMAL = 0;
    public static final int DISPLAY_MODE_NOTCH = 2;

    /** DISPLAY_MODE_NOTCH once hasNotch found a cut-out, else DISPLAY_MODE_NORMAL. */
    public static int displayMode = DISPLAY_MODE_NORMAL;

    /** Whether the current screen's window has a display cut-out (Android 9 on). */
    public static boolean hasNotch() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        Activity activity = APP.getCurrActivity();
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        boolean notch = insets != null && insets.getDisplayCutout() != null;
        displayMode = notch ? DISPLAY_MODE_NOTCH : DISPLAY_MODE_NORMAL;
        return notch;
    }

    /** The colour drawn behind the notch strip. */
    public static int getNotchColor() {
        return Color.BLACK;
    }
}
