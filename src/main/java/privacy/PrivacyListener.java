package privacy;

/**
 * Told when the user ticks or unticks the privacy agreement box of the login screen
 * (LoginPrivacyView).
 */
public interface PrivacyListener {
    void onCheckedChange();
}
