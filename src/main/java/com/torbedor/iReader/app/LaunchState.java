package com.torbedor.iReader.app;

import android.net.Uri;

/**
 * State of the current launch, shared by the welcome screen, the main tabs and the reports:
 * whether the app was launched through an RTA (ad attribution) link and with which link, when the
 * launch started, whether the ad SDKs still wait to be initialised, and whether the welcome screen
 * must hold the bookshelf back.
 */
public class LaunchState {

    /** The app was launched from an RTA link. */
    public static boolean fromRta = false;
    /** The welcome screen keeps the bookshelf from opening while this is set. */
    public static boolean holdLaunch = false;
    /** The ad SDKs were not initialised at start-up; the first tab switch does it. */
    public static boolean sdkInitNeeded = false;
    /** The launch data is set up once the account is ready. */
    public static boolean pendingInit = false;
    /** When this launch started (ms), 0 if unknown. */
    public static long launchTimeNew = 0;
    /** The text A/B group of this launch, reported with the launch events. */
    public static String txtAb;

    private static final LaunchState sInstance = new LaunchState();
    private static RtaData sRtaData;

    /** The link data of an RTA launch. */
    public static class RtaData {
        private Uri uri;

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    public static LaunchState getInstance() {
        return sInstance;
    }

    /** Starts the record of this launch's link data. */
    public static void init() {
        sRtaData = new RtaData();
    }

    public static RtaData getRtaData() {
        return sRtaData;
    }
}
