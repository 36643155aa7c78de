package com.torbedor.iReader.online.ui.booklist;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The page of the user's book lists (own and favourite). Only the part other pages use is in this
 * build: sBookListChanged, set when a list was changed elsewhere (favourite, like) so the page
 * reloads its lists. The page itself is not written (not in the manifest); see the README.
 */
public class ActivityMyBookList extends ActivityBase {
    public static boolean sBookListChanged;
}
