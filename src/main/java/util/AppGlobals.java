package util;

import com.torbedor.iReader.app.IreaderApplication;

/** The application object, and the resources it serves, set up first thing at start-up. */
public class AppGlobals {

    public static IreaderApplication application;

    /**
     * Keeps the base context's resources as the original ones and serves them as the
     * application's resources until something else is set through setNowResources.
     */
    public static void init(IreaderApplication app) {
        application = app;
        app.mOrgResources = app.getBaseContext().getResources();
        if (IreaderApplication.getNowResources() == null) {
            IreaderApplication.setNowResources(app.mOrgResources);
        }
    }
}
