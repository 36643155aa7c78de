package com.torbedor.iReader.read.TtsNew.floatView;

/**
 * The floating player of a listening session (the small view over the app's pages). The full
 * player page hides it while it is open; isVisible tells whether it may show.
 */
public class FloatViewManager {

    private static final FloatViewManager INSTANCE = new FloatViewManager();

    private volatile boolean visible = true;

    private FloatViewManager() {
    }

    public static FloatViewManager getInstance() {
        return INSTANCE;
    }

    /** The floating player may show (true) or is hidden. */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** The book the continue-reading float leads back to. */
    private final FloatBookInfo floatBook = new FloatBookInfo();
    /** The float's layout (margins) is set up for this launch. */
    private boolean layoutReady;
    /** The float shows its short form (ContinueReadSimpleFloatingView) rather than the full one. */
    private boolean shortView;

    /**
     * The cold start has set the float's margins (FloatingLayout); skipShelf: the launch opens the
     * book without the shelf, so the float starts short.
     */
    public void initLayout(boolean skipShelf) {
        layoutReady = true;
        shortView = skipShelf;
    }

    /** The continue-reading float now leads back to book. */
    public void updateBook(com.torbedor.iReader.read.Book.BookItem book) {
        floatBook.bookId = book.mBookID;
        floatBook.bookName = book.mName;
        floatBook.filePath = book.mFile;
        floatBook.bookType = book.mType;
    }

    /** The book is open: the float keeps only its short form. */
    public void switchToShortView() {
        shortView = true;
    }
}
