package com.torbedor.iReader.plugin;

/**
 * App-wide flags that screens set while they show something over the bookshelf or the app, so
 * that others hold back their own pop-ups meanwhile.
 */
public class GlobalFieldRely {

    /**
     * A pop-up dialog of the app is showing.
     */
    public static boolean isShowingGlobalDialog;
    /**
     * The bookshelf's guide is showing.
     */
    public static boolean isShowShelfGuide;
    /**
     * The bookshelf's sync tip is showing.
     */
    public static boolean isShowShelfSync;

    public static boolean isShowingDialogOnBookshelf() {
        return isShowingGlobalDialog || isShowShelfGuide || isShowShelfSync;
    }
}
