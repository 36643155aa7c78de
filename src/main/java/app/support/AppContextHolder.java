/*
 * Stores a static Context that callers assign directly and read back.
 */
package app.support;

import android.content.Context;

public class AppContextHolder {
    public static Context context;

    public static Context getContext() {
        return context;
    }
}
