package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.ConfigRead;
import com.vellelor.cata.zyts.R;

/**
 * The reader screen. It is opened with the book in its extras (KEY_FILE_PATH or KEY_BOOK_PATH,
 * the chapter, the reading position, where it was opened from) and holds the reading view
 * (BookBrowserFragment) in R.id.book_browser_container.
 */
public class Activity_BookBrowser_TXT extends ActivityBase {
    public static final String KEY_FILE_PATH = "FilePath";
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
        browserFragment = (BookBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.book_browser_container);
        if (browserFragment == null) {
            browserFragment = BookBrowserFragment.newInstance(extras == null ? new Bundle() : extras);
            getSupportFragmentManager().beginTransaction().add(R.id.book_browser_container, browserFragment).commitNow();
        }
    }

    /** Messages sent through APP to this screen go to the reading view (its orders and DRM answers). */
    @Override
    public boolean handleMessage(android.os.Message msg) {
        return browserFragment != null && browserFragment.handleMessage(msg) || super.handleMessage(msg);
    }

    /** The title bar shows the book's name (the reading view gives it once it knows it). */
    public void showBookName(String name) {
        ((TextView) findViewById(R.id.book_browser_title)).setText(name);
    }

    /** The reading view. */
    public BookBrowserFragment getBrowserFragment() {
        return browserFragment;
    }

    /** What controls the reading (the reading view): told when the idea editor over it closes. */
    public BookBrowserFragment getReadController() {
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

    /** Back leaves the reader unless the reading view holds it with a leaving dialog. */
    @Override
    public void onBackPressed() {
        if (browserFragment == null || !browserFragment.onBackPress()) {
            super.onBackPressed();
        }
    }

    /** Leaves the reader. */
    public void exitBookBrowser() {
        finish();
    }

    /**
     * The screen takes the reading brightness of the settings (night or day), or the system's
     * where auto brightness is on for that mode.
     */
    public void setBrightnessToConfig() {
        ConfigRead config = ConfigMgr.getInstance().getReadConfig();
        boolean night = config.isNightMode();
        if (night ? config.mEnableAutoBrightnessForNight : config.mEnableAutoBrightness) {
            setBrightnessToSystem();
            return;
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = Math.max(0.01f, night ? config.mBrightnessForNight : config.mBrightness);
        getWindow().setAttributes(params);
    }

    /** The screen follows the system's brightness. */
    public void setBrightnessToSystem() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(params);
    }

    /** Reading full screen: the status bar is hidden (while the settings don't show it). */
    public void hideSystemStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Opens the book at path anew (store id bookId) in place of the one shown. */
    public void reopenBook(int bookId, String path) {
        Intent intent = new Intent(this, Activity_BookBrowser_TXT.class);
        intent.putExtra(KEY_FILE_PATH, path);
        intent.putExtra(KEY_BOOK_ID, bookId);
        startActivity(intent);
        finish();
    }
}
