package com.torbedor.iReader.Platform.Collection.behavior;

/**
 * The behaviour tracker under the name the shelf views use; the events themselves are those of
 * BehaviorTracker2.
 */
public class BehaviorTracker extends BehaviorTracker2 {

    /** A promoted book's cover came into view on the shelf. */
    public static void trackBookShow(String bookId, String bookName) {
        trackExposure(bookId, bookName);
    }

    /** An item of the shelf's "more" menu was picked (its key, e.g. "list_style"). */
    public static void trackMenuItem(String item) {
        track(item, "\u4e66\u67b6", "\u4e66\u67b6\u83dc\u5355", "", item, "");
    }

    /** The shelf was shown, as a list (true) or as a grid of covers. */
    public static void trackShown(boolean listType) {
        trackEvent("shelf_show", "\u4e66\u67b6", "", "", showType(listType), "");
    }

    /** The shelf's display type was switched to list (true) or grid. */
    public static void trackShelfShowType(boolean listType) {
        trackEvent("shelf_show_type", "\u4e66\u67b6", "\u4e66\u67b6\u83dc\u5355", "", showType(listType), "");
    }

    /** A click on button with label content, on a shelf shown as a list or a grid; onShelf: on the main shelf. */
    public static void trackClick(String button, String content, boolean listType, boolean onShelf) {
        track(button, "\u4e66\u67b6", onShelf ? "\u4e66\u67b6" : "", showType(listType), content, "");
    }

    /** A tap on one of the shelf's buttons (block: the area it is in). */
    public static void trackButton(String button, String block, boolean listType, boolean onShelf) {
        trackBookshelfClick(button, "\u4e66\u67b6", block, showType(listType), onShelf ? "\u4e66\u67b6" : "", "");
    }

    /** The book recommended in the shelf's header was opened. */
    public static void trackBannerBookClick(String bookName, int bookId) {
        track("banner_book", "\u4e66\u67b6", "\u4e66\u67b6\u9876\u90e8", "", bookName, String.valueOf(bookId));
    }

    /** The header's task entrance (sign or gold) was used, on a shelf shown as a list or a grid. */
    public static void reportTaskEntrance(String entrance, String content, boolean listType) {
        track(entrance, "\u4e66\u67b6", "\u4e66\u67b6\u9876\u90e8", showType(listType), content, "");
    }

    /** A tap on the header's task entrance; onShelf: on the main shelf. */
    public static void reportTaskEntranceClick(String entrance, String content, boolean listType, boolean onShelf) {
        track(entrance, "\u4e66\u67b6", onShelf ? "\u4e66\u67b6" : "", showType(listType), content, "");
    }

    private static String showType(boolean listType) {
        return listType ? "list" : "grid";
    }

    /** A named event with no properties (e.g. "reading_log"). */
    public static void trackEvent(String event) {
        trackEvent(event, "\u4e66\u67b6", "", "", "", "");
    }

    /** An event of a page about one of its items (e.g. the cartoon pay page shown for a book's chapter). */
    public static void track(String event, String page, String itemId, String action, String content) {
        track(event, page, "", action, content, itemId);
    }

    /** A tap on button with label content, on a shelf shown as a list or a grid. */
    public static void track(String button, String content, boolean listType) {
        track(button, "\u4e66\u67b6", "", showType(listType), content, "");
    }
}
