package privacy;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;

/**
 * What the user has allowed: whether the privacy policy is agreed to, and whether the app may go
 * on the network (the network notice was accepted). The answers are the ones PrivacyDialogHelper
 * keeps.
 */
public class FeatureSwitch {

    public static boolean isAgreePrivacy() {
        return PrivacyDialogHelper.isPrivacyAgreed();
    }

    public static boolean isAllowNetConnect() {
        return PrivacyDialogHelper.isNetWarnShown();
    }
}
