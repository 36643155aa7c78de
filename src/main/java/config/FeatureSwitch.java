package config;

/**
 * The app's features that wait for the user's consent (see privacy.FeatureSwitch): crash reports
 * are uploaded, system events recorded and the login prompt shown only once the privacy policy is
 * agreed to; the one-tap login needs the network allowed as well.
 */
public class FeatureSwitch extends privacy.FeatureSwitch {

    public static boolean isUploadAllowed() {
        return isAgreePrivacy();
    }

    public static boolean isSystemEventBreadcrumbsEnabled() {
        return isAgreePrivacy();
    }

    public static boolean isEnabled() {
        return isAgreePrivacy();
    }

    public static boolean isFastLoginEnabled() {
        return isAgreePrivacy() && isAllowNetConnect();
    }
}
