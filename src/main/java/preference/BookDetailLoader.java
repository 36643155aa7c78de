package preference;

/**
 * The reading-preference page as ReaderPreferenceManager drives it (SelectBookOldActivity): show
 * the loading state, move or fire the load timeout, add the shortcuts and close the page.
 */
public interface BookDetailLoader {

    /** Fires the load timeout now. */
    void triggerTimeout();

    /** Closes the page. */
    void closePage();

    /** Shows the loading state and arms the load timeout. */
    void showLoading();

    /** Moves the load timeout to the given delay from now. */
    void delayTimeout(long delay);

    /** Adds the app's launcher shortcuts. */
    void createShortcuts();
}
