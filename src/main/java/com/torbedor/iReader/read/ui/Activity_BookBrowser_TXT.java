package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.vellelor.cata.zyts.R;

import java.io.File;

/**
 * The reader screen. It is opened with the book in its extras (KEY_FILE_PATH or KEY_BOOK_PATH,
 * the chapter, the reading position, where it was opened from) and holds the reading view
 * (BookBrowserFragment) in R.id.book_browser_container.
 */
public class Activity_BookBrowser_TXT extends ActivityBase {
    public static final String KEY_FILE_PATH = "FilePathName";
    public static final String KEY_BOOK_PATH = "BookPathName";
    public static final String KEY_CHAP_INDEX = "ChapIndex";
    public static final String KEY_CHAPTER_INDEX = "ChapterIndex";
    public static final String KEY_READ_POSITION = "ReadPosition";
    public static final String KEY_FROM = "From";
    public static final String KEY_FORMAT = "Format";
    public static final String KEY_OPEN_FLAG = "OpenFlag";
    public static final String KEY_OPEN_TYPE = "OpenType";
    public static final String KEY_OPEN_SUB_TYPE = "OpenSubType";
    public static final String KEY_OPEN_SOURCE = "OpenSource";
    public static final String KEY_OPEN_EXTRA = "OpenExtra";
    public static final String KEY_DOWN_TYPE = "DownType";
    public static final String KEY_IS_COLD_REC = "IsColdRec";
    public static final String KEY_BOOK_ID = "BookId";

    /** Set by the app's message handler just before it opens a book, read once by the reader. */
    public static boolean sIsOpenFromHandler;

    private String bookPath;
    private int bookId;
    private BookBrowserFragment browserFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_browser_txt);
        sIsOpenFromHandler = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookPath = extras.getString(KEY_FILE_PATH);
            if (TextUtils.isEmpty(bookPath)) {
                bookPath = extras.getString(KEY_BOOK_PATH);
            }
            bookId = extras.getInt(KEY_BOOK_ID, 0);
        }
        TextView title = findViewById(R.id.book_browser_title);
        if (!TextUtils.isEmpty(bookPath)) {
            title.setText(new File(bookPath).getName());
        }
        browserFragment = (BookBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.book_browser_container);
        if (browserFragment == null) {
            browserFragment = BookBrowserFragment.newInstance(extras == null ? new Bundle() : extras);
            getSupportFragmentManager().beginTransaction().add(R.id.book_browser_container, browserFragment).commitNow();
        }
    }

    /** The reading view. */
    public BookBrowserFragment getBrowserFragment() {
        return browserFragment;
    }

    /** The store id of the book open, 0 for a local book. */
    public int getCurrentBookId() {
        return bookId;
    }

    /** The path of the book open, or null. */
    public String getBookPath() {
        return bookPath;
    }

    /** Leaves the reader. */
    public void exitBookBrowser() {
        finish();
    }
}
