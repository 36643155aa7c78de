package preference;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * Keeps the reading preference a new user gives on the preference page (or that the book delivery
 * picks for them) and drives that page through its BookDetailLoader while it is open.
 */
public class ReaderPreferenceManager {

    /** The category the user confirmed (SelectCategoryOldFragment's bits). */
    public static final String KEY_CATEGORY = "reader_preference_category";
    /** The preference value the page or the delivery gave last. */
    public static final String KEY_PREFERENCE = "reader_preference_value";
    /** The value sent for "all" and skip: every category bit. */
    public static final int VALUE_ALL = 31;

    private static ReaderPreferenceManager instance;

    private BookDetailLoader listener;

    public static synchronized ReaderPreferenceManager getInstance() {
        if (instance == null) {
            instance = new ReaderPreferenceManager();
        }
        return instance;
    }

    public void setListener(BookDetailLoader listener) {
        this.listener = listener;
    }

    public BookDetailLoader getListener() {
        return listener;
    }

    /** The page is gone: nothing is driven any more. */
    public void release() {
        listener = null;
    }

    public void saveCategory(int category) {
        SPHelper.getInstance().setInt(KEY_CATEGORY, category);
        markSet();
    }

    public int getCategory() {
        return SPHelper.getInstance().getInt(KEY_CATEGORY, 0);
    }

    /**
     * A value picked on the page. "All" and skip (VALUE_ALL) have no confirm step, so the page goes
     * straight to its loading state.
     */
    public void onPreferenceValue(int value) {
        SPHelper.getInstance().setInt(KEY_PREFERENCE, value);
        markSet();
        if (value == VALUE_ALL && listener != null) {
            listener.showLoading();
        }
    }

    public int getPreference() {
        return SPHelper.getInstance().getInt(KEY_PREFERENCE, 0);
    }

    /** The book delivery settled on a preference (1 male, 2 female): the page need not wait. */
    public void selectPreference(int preference) {
        SPHelper.getInstance().setInt(KEY_PREFERENCE, preference);
        markSet();
        if (listener != null) {
            listener.triggerTimeout();
        }
    }

    /** The wait is over: the shortcuts are added and the page closes. */
    public void onLoadTimeout() {
        if (listener == null) {
            return;
        }
        listener.createShortcuts();
        listener.closePage();
    }

    private void markSet() {
        PluginRely.setSPBoolean("has_show_select_guide", true);
    }
}
