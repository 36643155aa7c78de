package category;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;

/**
 * Behaviour events of the first-launch picker: the page shown, and what was tapped on it.
 */
public class StatLogger {

    public static void logPageEnter(String page) {
        HashMap<String, String> values = new HashMap<>();
        values.put("page", page);
        BEvent.event("select_category_enter", values);
    }

    public static void logClick(String page, String action) {
        HashMap<String, String> values = new HashMap<>();
        values.put("page", page);
        values.put("action", action);
        BEvent.event("select_category_click", values);
    }
}
