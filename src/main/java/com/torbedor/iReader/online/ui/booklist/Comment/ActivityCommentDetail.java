package com.torbedor.iReader.online.ui.booklist.Comment;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The page of one comment of a book list with its replies. Only its type is in this build: the book-list
 * views (ViewReplenishContainer) check whether they sit on it. The page itself is not written
 * (not in the manifest); see the README.
 */
public class ActivityCommentDetail extends ActivityBase {
}
