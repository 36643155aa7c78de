package util;

import android.util.Log;

import com.torbedor.iReader.tools.LOG;

/**
 * The push payloads' debug log.
 */
public class Logger {
    public static final String TAG = "push";

    public static void d(String msg) {
        LOG.D(TAG, msg);
    }
}
