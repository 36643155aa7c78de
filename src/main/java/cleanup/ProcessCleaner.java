package cleanup;

import android.app.NotificationManager;
import android.content.Context;

import com.torbedor.iReader.app.APP;

/**
 * Clears what a crashed process leaves behind for the user: its notifications (reading, listening
 * and download controls that would lead into a process that is gone).
 */
public class ProcessCleaner {

    public static void clean() {
        Context context = APP.getAppContext();
        if (context == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }
}
