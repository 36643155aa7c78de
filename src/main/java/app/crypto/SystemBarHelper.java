package app.crypto;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.torbedor.iReader.app.APP;

/**
 * The system bars of a reading screen: the status bar shows with the read menu and hides again
 * while reading full screen; the height of the status bar and whether the screen has a cutout
 * (a notch) tell the page's top views where to sit.
 */
public class SystemBarHelper {

    /** The screen has a display cutout that the page's top views keep clear of. */
    public static boolean isCutoutMode;

    private final Activity activity;

    public SystemBarHelper(Activity activity) {
        this.activity = activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            isCutoutMode = insets != null && insets.getDisplayCutout() != null;
        }
    }

    /** The status bar's height, px (0 where the system names none). */
    public static int getStatusBarHeight() {
        int id = APP.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? APP.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The status bar shows over the page (the screen leaves full screen). */
    public void showSystemStatusBar() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
