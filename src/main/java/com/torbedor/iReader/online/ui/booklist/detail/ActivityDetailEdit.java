package com.torbedor.iReader.online.ui.booklist.detail;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The edit page of the user's own book list. Only its type is in this build: the detail page
 * (BookListDetailFragment) checks whether it is hosted by it. The page itself (AbsActivityDetail's
 * subclass) is not written (not in the manifest); see the README.
 */
public class ActivityDetailEdit extends ActivityBase {
}
