package com.torbedor.iReader.online.ui.booklist.Comment;

/**
 * The comment that came with a book a reader added to a book list (BeanReplenishBook2); the
 * detail page keeps one per added book and reads nothing from it yet.
 */
public class CommentInfo {
}
