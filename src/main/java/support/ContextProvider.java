package support;

import android.content.Context;

/** Holds the application context for the code that has no context of its own. */
public class ContextProvider {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
