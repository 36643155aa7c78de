package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;

import java.io.File;

/**
 * Reads a shelf item's read type as a cartoon type: a cartoon read type is one of the cartoon
 * book types (CartoonHelper.isCartoon); anything else is no cartoon (0). Also the book record and
 * read position ("chapter,page") of a cartoon that the reader (CartoonBook) keeps, and its paths.
 */
public class CartoonHelper2 {

    /** Fee types of a chapter: 0 free, FEE_TYPE_CHAPTER sold by chapter, FEE_TYPE_BOOK sold with the book. */
    public static final int FEE_TYPE_CHAPTER = 1;
    public static final int FEE_TYPE_BOOK = 2;

    public static int getCartoonType(int readType) {
        return CartoonHelper.isCartoon(readType) ? readType : 0;
    }

    /** Whether a book row with this downloaded total is a cartoon's (CartoonUtil.isCartoonBook). */
    public static boolean isCartoon(int downTotalSize) {
        return CartoonUtil.isCartoonBook(downTotalSize);
    }

    /** Whether chapters of this fee type are paid for (a token is needed to read them). */
    public static boolean isPayType(int feeType) {
        return feeType == FEE_TYPE_CHAPTER || feeType == FEE_TYPE_BOOK;
    }

    /**
     * The book record of cartoon bookId: the stored one, or a new online cartoon stored now (its
     * name is the id until the chapter list gives one). A chapter of 1 or more moves its read
     * position to chapterIndex,pageIndex.
     */
    public static BookItem insert(String bookId, int chapterIndex, int pageIndex) {
        int id = Integer.parseInt(bookId);
        BookItem book = DBAdapter.getInstance().queryBookID(id);
        if (book == null) {
            book = new BookItem();
            book.mBookID = id;
            book.mName = bookId;
            book.mType = BookItem.TYPE_CARTOON_ONLINE;
            book.mDownTotalSize = CartoonUtil.CARTOON_DOWN_SIZE;
            book.mFile = PATH.getCartoonDir(bookId);
            book.mReadPosition = Math.max(chapterIndex, 1) + "," + Math.max(pageIndex, 0);
            DBAdapter.getInstance().insertBook(book);
        } else if (chapterIndex >= 1) {
            updatePosition(book, chapterIndex, pageIndex);
        }
        return book;
    }

    public static void saveBook(BookItem book) {
        if (book != null) {
            DBAdapter.getInstance().updateBook(book);
        }
    }

    /** A read position "chapter,page" as {chapter, page} (CartoonHelper.parseReadPosition). */
    public static int[] parsePosition(String position) {
        return CartoonHelper.parseReadPosition(position);
    }

    public static void updatePosition(BookItem book, int chapterIndex, int pageIndex) {
        if (book == null) {
            return;
        }
        book.mReadPosition = chapterIndex + "," + pageIndex;
        book.mReadTime = System.currentTimeMillis();
        saveBook(book);
    }

    /**
     * The unpacked image of page pageIndex (0-based) of chapter chapterIndex; dirPath is the book's
     * id or its cartoon folder (as PATH takes it). It is in the chapter's folder that
     * j7.CartoonPaths names.
     */
    public static String buildPaintPath(String dirPath, int chapterIndex, int pageIndex) {
        String folder = new File(PATH.getPaintPath(dirPath, String.valueOf(chapterIndex))).getParent();
        return folder + "/" + chapterIndex + "/" + pageIndex;
    }

    /**
     * The folder that pages of chapter paintId read online are kept in; doNew: make it when it is
     * not there.
     */
    public static String getCachePath(String bookId, int paintId, boolean doNew) {
        String path = CartoonCacheManager.getInstance().getCacheDir(bookId) + "/" + paintId + "/";
        if (doNew) {
            new File(path).mkdirs();
        }
        return path;
    }
}
