/*
 * Shared base for books whose pages are fetched through handleRequest. Opening runs on a
 * background thread that reports progress to a Handler, and reading progress is saved to the
 * database whenever the view is sized or drawn. startOpen must come first, since it installs the
 * handler that postMessage and postEmptyMessage use; onResume later resets the state and detaches
 * the handler, so later messages are dropped. Most other members return neutral defaults (false,
 * null or zero) that subclasses override.
 */
package com.torbedor.iReader.read.Book;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.vellelor.cata.zyts.server.CatalogBook;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class AbstractReadBook extends ReadBook implements CatalogBook {

    protected Thread openThread;

    /**
     * Open progress: STATE_IDLE, STATE_PREPARING or STATE_LOADED. It is set by startOpen, by a
     * subclass when opening finishes, and by onResume.
     */
    protected int openState;

    /**
     * Receiver of open-progress messages. It is null before startOpen and after onResume, and
     * posts are dropped while it is null.
     */
    protected Handler handler;

    private static final int STATE_IDLE = 0;

    private static final int STATE_PREPARING = 1;

    protected static final int STATE_LOADED = 3;

    /**
     * Message codes sent as the handler's what field, separate from the openState values: loading
     * started, error, and done with the start data.
     */
    protected static final int STATE_REPORT_LOADING = 400;

    protected static final int STATE_REPORT_ERROR = 402;

    protected static final int STATE_REPORT_DONE_TEXT = 401;

    protected AbstractReadBook(String filePath) {
        super(filePath);
    }

    /**
     * Sends msg only while a handler is attached. With none it is silently discarded, so
     * background opening can finish after the reader has detached.
     */
    protected final void postMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    protected final void postEmptyMessage(int msg) {
        if (handler != null) {
            handler.sendEmptyMessage(msg);
        }
    }

    @Override
    public boolean hasCover() {
        return false;
    }

    @Override
    public boolean isPreloaded() {
        return false;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public String getBookName() {
        return bookItem.mName;
    }

    @Override
    public ArrayList<BookMark> getBookMarks() {
        return DBAdapter.getInstance().queryBookMarksA(bookItem.mID);
    }

    /**
     * Saves the reading time, but does nothing while the book is not open. A book with mID -1 has
     * no database row yet and is inserted; otherwise it is marked as read and updated.
     */
    @Override
    public void setViewSize(float width, float height) {
        if (!isOpen())
            return;

        bookItem.mReadTime = System.currentTimeMillis();

        if (bookItem.mID == -1) {
            DBAdapter.getInstance().insertBook(bookItem);
        } else {
            bookItem.mHasRead = 1;
            DBAdapter.getInstance().updateBook(bookItem);
        }
    }

    /**
     * Does the same save as setViewSize without setting mHasRead. When the bookshelf sorts by
     * time, the book is also moved to the front of the order.
     */
    @Override
    public void drawPage(Object view, float offsetX, float offsetY) {
        if (!isOpen())
            return;
        bookItem.mReadTime = System.currentTimeMillis();
        if (bookItem.mID == -1) {
            DBAdapter.getInstance().insertBook(bookItem);
        } else {
            // 更新阅读信息
            DBAdapter.getInstance().updateBook(bookItem);
            if (BookSHUtil.isTimeSort()) {
                DBAdapter.getInstance().pushBookToFirstOrder(bookItem.mID);
            }
        }
    }

    @Override
    public String getPositionText(String position) {
        return position;
    }

    @Override
    public ArrayList<LocalIdeaBean> getIdeas() {
        return null;
    }

    @Override
    public boolean onTapText(String name, float x, float y) {
        // hook for all kinds of taps
        return false;
    }

    @Override
    public boolean onLongPressText(String name, float x, float y) {
        // hook for all kinds of long press
        return false;
    }

    @Override
    public CatalogBook getCatalog() {
        return null;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isPaginated() {
        return false;
    }

    @Override
    public boolean isScrolling() {
        return false;
    }

    @Override
    public boolean isLayoutReady() {
        return false;
    }

    @Override
    public boolean isWebBook() {
        return false;
    }

    @Override
    public ArrayList<BookHighLight> getHighlights() {
        return null;
    }

    /**
     * Marks the book as preparing, keeps the handler for progress messages, and runs openBook on a
     * new thread named Thread_OpenParser. The caller returns at once and the results arrive later
     * as handler messages.
     */
    public void startOpen(Handler handler) {
        openState = STATE_PREPARING;
        this.handler = handler;

        openThread = new Thread(new Runnable() {
            @Override
            public void run() {
                openBook();
            }
        });
        openThread.setName("Thread_OpenParser");
        openThread.start();
    }

    /**
     * Resets openState to idle, drops any done message still queued and detaches the handler. If
     * no handler was set, removeMessages throws and the exception is printed, but openState has
     * already been reset.
     */
    @Override
    public void onResume() {
        try {
            openState = STATE_IDLE;
            handler.removeMessages(STATE_REPORT_DONE_TEXT);
            handler = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 删除书签
    @Override
    public boolean removeBookMark(BookMark bookMark) {
        return DBAdapter.getInstance().deleteBookMark(bookMark.mID);
    }

    @Override
    public boolean removeBookMarks(ArrayList<BookMark> bookmarks) {
        return DBAdapter.getInstance().deleteBookMarks(bookmarks);
    }

    @Override
    public ArrayList<ChapterItem> loadChapters(boolean force) {
        return null;
    }

    /** The chapters come from loadChapters; a list not taken from the cache is reloaded. */
    @Override
    public ArrayList<ChapterItem> getChapterList(boolean userCache) {
        return loadChapters(!userCache);
    }

    @Override
    public Positon getPositionAt(final String path) {
        return null;
    }

    /**
     * ChmBook's openBook calls this before anything else and turns a thrown exception into
     * STATE_REPORT_ERROR.
     */
    public abstract void prepare() throws IOException;

    /**
     * Writes the HTTP response for the resource at path (the request's path, still URL-encoded).
     */
    public abstract boolean serveResource(OutputStream os, String path, int reserved0, int reserved1)
            throws IOException;

    /** A request of the local page server: the path of its URL goes to serveResource. */
    @Override
    public boolean handleRequest(OutputStream os, String url, int from, int end) throws IOException {
        return serveResource(os, Uri.parse(url).getEncodedPath(), from, end);
    }

    @Override
    public boolean isAvailable() {
        // Available exactly when isOpen reports true, which for ChmBook means loading has
        // finished.
        return isOpen();
    }

    public boolean isLocked() {
        return false;
    }

    /** A web book scrolls freely, so it never reports being at the end. */
    @Override
    public boolean isAtEnd() {
        return false;
    }

    public abstract ChapterItem getChapterAt(final Object position);

    public abstract String resolvePosition(final String position);

    public abstract String normalizeUrl(final String rawUrl);

    /**
     * Bookmark support is off by default: adding fails and nothing counts as bookmarked.
     */
    public boolean addBookMark(Object position, String summary) {
        return false;
    }

    public boolean isBookMarked(Object position) {
        return false;
    }

    @Override
    public int getPageCount() {
        return 0;
    }

}
