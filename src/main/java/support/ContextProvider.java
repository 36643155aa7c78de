package support;

import android.content.Context;

import app.support.AppContextHolder;

/**
 * Hands the application context to the code that has no context of its own; it is the one that
 * AppContextHolder holds.
 */
public class ContextProvider {

    public static void init(Context context) {
        AppContextHolder.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return AppContextHolder.getContext();
    }
}
