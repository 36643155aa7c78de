package com.torbedor.iReader.read.history.model;

import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * One entry of the reading history: the book, where reading (or listening) stopped, and when.
 * As a BookEvent it carries what the history list's exposure and click reports say about it.
 */
public class ReadHistoryModel extends BookEvent {
    /** Book type codes of audio books: an album and a listened book. */
    public static final int TYPE_ALBUM = 26;
    public static final int TYPE_TING = 27;

    public String bookId;
    public String bookName;
    public String bookPath;
    /** Book type code (see FileItem; 26 and 27 for audio). */
    public int type;
    public int chapIndex;
    public String chapterName;
    /** Reading position, in the reader core's position format. */
    public String readposition;
    /** When the entry was last updated (ms). */
    public long updateTime;
    /** "true" when the book was last being read aloud. */
    public String isLastReadStatusTTS;
    public String kocValue;
    /** Row of the entry in the history table. */
    public int mDbPosition;
    /** Position in the list shown (as the click reports carry it). */
    public String position;
    /** Kind of list row (an entry, a header ...). */
    public int uiType;
    /** The book is being downloaded. */
    public boolean isDowning;
    /** The entry was opened at a cold start. */
    public boolean isColdOpen;

    public ReadHistoryModel() {
    }

    /** The entry of an audio chapter played; type: the book type code. */
    public ReadHistoryModel(ChapterBean chapter, int type) {
        this.bookId = String.valueOf(chapter.mBookId);
        this.bookName = chapter.mBookName;
        this.bookPath = chapter.mFilePath;
        this.type = type;
        this.chapIndex = chapter.mPosition;
        this.chapterName = chapter.mChapterName;
        this.updateTime = System.currentTimeMillis();
    }

    /** The entry of a book read. */
    public static ReadHistoryModel create(BookItem book) {
        return create(book, book.mType);
    }

    /** The entry of a book read, as book type type. */
    public static ReadHistoryModel create(BookItem book, int type) {
        ReadHistoryModel model = new ReadHistoryModel();
        model.bookId = String.valueOf(book.mBookID);
        model.bookName = book.mName;
        model.bookPath = book.mFile;
        model.type = type;
        model.chapIndex = book.mCurChapIndex;
        model.chapterName = book.mCurChapName;
        model.readposition = book.mReadPosition;
        model.updateTime = System.currentTimeMillis();
        return model;
    }

    /** bookId as a number; 0 when it isn't one. */
    public int getBookIdInt() {
        try {
            return Integer.parseInt(bookId);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getChapterName() {
        return chapterName;
    }

    /** The row's place in the list, as the resource id the tracking events carry. */
    public void setResId(int resId) {
        setResId(String.valueOf(resId));
    }

    /** An audio book (album or listened book). */
    public boolean isTingOrAlbum() {
        return type == TYPE_ALBUM || type == TYPE_TING;
    }
}
