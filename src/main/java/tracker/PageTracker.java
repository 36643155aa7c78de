package tracker;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * Page-level tracking of the first-launch pages: endPage reports that the page left the screen.
 */
public class PageTracker {

    private static final PageTracker INSTANCE = new PageTracker();

    public static PageTracker getInstance() {
        return INSTANCE;
    }

    public void endPage() {
        BEvent.event("page_end");
    }
}
