package q4;

import com.torbedor.iReader.Entrance.EntranceNavigator;

/**
 * Opens a page by its address from the current screen (a web page in the page container).
 */
public class BookReaderLauncher {

    public static void openUrl(String url) {
        EntranceNavigator.openUrl(url);
    }
}
