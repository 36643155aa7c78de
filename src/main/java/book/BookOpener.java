package book;

import android.content.Intent;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

import reading.ReadingState;

/**
 * Opens a book in the reader with everything the open request carries (the application's message
 * 110 arrives here). While the reader is starting, ReadingState reports busy, so a repeated
 * request opens it only once.
 */
public class BookOpener {

    /**
     * @param unused the caller passes false; it selects nothing here.
     */
    public static void openBook(String bookPath, int bookId, int chapId, boolean onlineRead, boolean unused,
                                boolean fromWeb, boolean startShelf, boolean openFlag, int openType,
                                int openSubType, String openSource, int downType, String format, String extra) {
        ReadingState.onOpenStarted();
        Intent intent = new Intent(APP.getAppContext(), Activity_BookBrowser_TXT.class);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH, bookPath);
        intent.putExtra("BookId", bookId);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, chapId);
        intent.putExtra("OnlineRead", onlineRead);
        intent.putExtra("FromWeb", fromWeb);
        intent.putExtra("startShelef", startShelf);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_OPEN_FLAG, openFlag);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_OPEN_TYPE, openType);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_OPEN_SUB_TYPE, openSubType);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_OPEN_SOURCE, openSource);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_DOWN_TYPE, downType);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_FORMAT, format);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_OPEN_EXTRA, extra);
        APP.startActivity(intent);
    }
}
