package reader;

import android.app.Activity;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

/**
 * Whether the reader is the screen in front.
 */
public class ReaderStateHelper {

    public static boolean isActive() {
        Activity activity = APP.getCurrActivity();
        return activity instanceof Activity_BookBrowser_TXT && !activity.isFinishing();
    }
}
