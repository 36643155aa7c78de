package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the comment pages.
 */
public class CommentEntrance {
    static final String BOOKLIST_COMMENT = "com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment";

    /** Opens the comments of book list bookListId; canAdd "yes" lets the reader add books in them. */
    public static void startBookListComment(Activity activity, String bookListId, String bookListName, String canAdd) {
        Intent intent = new Intent();
        intent.setClassName(activity, BOOKLIST_COMMENT);
        intent.putExtra("bookListId", bookListId);
        intent.putExtra("bookListName", bookListName);
        intent.putExtra("canAdd", canAdd);
        activity.startActivity(intent);
    }
}
