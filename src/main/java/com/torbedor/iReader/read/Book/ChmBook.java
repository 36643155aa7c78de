/*
 * Reads a CHM archive as a web book. prepare extracts it into the cache directory, loads its index
 * and builds the chapter list from the HHC contents file, and the WebView then fetches every page
 * through serveResource. openBook runs on the open thread, reports loading, error or done to the
 * handler, and passes the saved start path and scroll offsets in a ReadCoreData. Reading position
 * and bookmarks are keyed by the WebView's original URL after normalizeUrl strips the server root;
 * pages whose URL cannot be reduced that way are neither saved nor bookmarked.
 */
package com.torbedor.iReader.read.Book;

import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;

import com.vellelor.cata.zyts.chm.ChmChapter;
import com.vellelor.cata.zyts.chm.DirEntry;
import com.vellelor.cata.zyts.chm.ZytsChmChapterList;
import com.vellelor.cata.zyts.chm.ZytsChmParser;
import com.vellelor.cata.zyts.server.ZytsBookHelper;
import com.vellelor.cata.zyts.server.ZytsStreamUtil;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Core.Class.ReadCoreData;
import com.torbedor.iReader.tools.LOG;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ChmBook extends AbstractReadBook {
    /**
     * Prepended to each HTML page served, so the page loads READERscroll.js from this same server.
     */
    private static String scriptTag = "<script src='READERscroll.js'></script>";

    /**
     * Body served for /READERscroll.js: initialize scrolls the window down 1 pixel every 60 ms
     * until sc clears the timer.
     */
    private static String scrollScript =
            "var currentpos, timer; \r\n"
                    + " function initialize() {\r\n"
                    + " timer = setInterval(\"scrollwindow()\", 60); }\r\n"
                    + "  function sc() {\r\n"
                    + " clearInterval(timer);\r\n }\r\n"
                    + "  function scrollwindow() {\r\n"
                    + "  window.scrollBy(0, 1);\r\n"
                    + "   }\r\n";

    /**
     * True only when the HHC file exists and loaded; prepare uses it to choose between parsing the
     * HHC and keeping the parser's chapters.
     */
    boolean hhcLoaded;

    String startPath;

    DirEntry lastEntry;

    public ZytsChmParser parser;

    public ZytsChmChapterList chapterList;

    protected ChmBook(String filePath) {
        super(filePath);
        parser = new ZytsChmParser();
        chapterList = new ZytsChmChapterList();
        // Type 3 matches getBookType. The book is registered with the shared ZytsBookHelper, whose
        // root path resolveChmPath and normalizeUrl read.
        bookItem.mType = 3;
        ZytsBookHelper.getInstance().register(this, 0);
    }

    /**
     * Turns a relative position into a full path. With root R, both a.htm and /a.htm give R/a.htm,
     * and an empty or null position gives R. Without a root path, chapterList resolves it.
     */
    private String resolveChmPath(String positon) {
        ZytsBookHelper helper = ZytsBookHelper.getInstance();
        if (positon == null || "".equals(positon)) {
            positon = "";
        }
        if (helper.hasRootPath()) {
            if (positon.length() > 0 && positon.charAt(0) != '/') {
                return helper.getRootPath() + "/" + positon;
            } else {
                return helper.getRootPath() + positon;
            }
        } else {
            return chapterList.resolvePath(positon);
        }
    }

    /**
     * True for null or anything still holding a scheme, meaning normalizeUrl could not reduce it
     * to a path inside the book; callers then skip saving or bookmarking.
     */
    private boolean isUrl(final String positon) {
        if (positon == null || positon.contains("://")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isOpen() {
        return openState == STATE_LOADED;
    }

    public String getStartUrl() {
        return chapterList.getDefaultPage();
    }

    /**
     * Deletes the bookmark stored under the current page's relative path. It returns false for a
     * null view, an external URL or a failed delete.
     */
    public boolean removeBookMarkForView(final WebView view) {
        boolean res = false;

        if (view != null) {

            String positon = normalizeUrl(view.getOriginalUrl());

            if (!isUrl(positon)) {

                if (DBAdapter.getInstance().deleteBookMark(bookItem.mID, positon)) {

                    res = true;
                }

            }
        }

        return res;
    }

    /**
     * Synchronized so concurrent requests do not interleave on the shared chapter list and
     * lastEntry. The path is decoded first, so /a%20b.htm looks up /a b.htm. It always returns
     * true; a missing entry is answered with a not-found response.
     */
    @Override
    public synchronized boolean serveResource(final OutputStream os, String path, int reserved0,
                                              int reserved1) throws IOException {
        String filePath = Uri.decode(path);
        DirEntry de = chapterList.findEntry(filePath);
        byte[] bytes = null;
        if ("/READERscroll.js".equals(filePath)) {
            bytes = scrollScript.getBytes(chapterList.getCharset());
            ZytsStreamUtil.writeHeader(os, bytes.length, "application/x-javascript");
            os.write(bytes);
            os.flush();
        } else {
            if (de == null) {
                ZytsStreamUtil.writeNotFound(os, filePath);
            } else {
                String mimeType = ZytsStreamUtil.getMimeType(filePath);

                // HTML gets the script tag written ahead of the entry body, so Content-Length is
                // the entry length plus the tag's byte length in the book charset. A 1000-byte
                // page is therefore sent as 1000 plus the tag length.
                if (mimeType.equals("text/html")) {
                    bytes = scriptTag.getBytes(chapterList.getCharset());
                    ZytsStreamUtil.writeHeader(os, de.length + bytes.length, mimeType);
                    ZytsStreamUtil.writeBytes(os, bytes);
                    chapterList.writeEntry(os, de);
                    lastEntry = de;
                } else {
                    ZytsStreamUtil.writeHeader(os, de.length, mimeType);
                    chapterList.writeEntry(os, de);
                }
            }
        }

        return true;
    }

    /**
     * reload is ignored; the result is the parser's current chapter list.
     */
    @Override
    public ArrayList<ChapterItem> loadChapters(boolean reload) {
        return parser.getChapters();
    }

    /**
     * For a page inside the book, stores title, relative path, scroll offsets and zoom before the
     * base class saves the row. The title falls back to the path only if none was ever stored, and
     * zoom is a percentage, so scale 1.5 saves 150. An external URL only updates read time and
     * order, then returns early. Any exception, such as a view that is not a WebView, is printed
     * and the base save still runs.
     */
    @Override
    public void drawPage(Object view, float offsetX, float offsetY) {
        try {
            WebView wView = (WebView) view;
            if (wView != null) {

                String positon = normalizeUrl(wView.getOriginalUrl());
                if (isUrl(positon)) {
                    bookItem.mReadTime = System.currentTimeMillis();
                    if (bookItem.mID == -1) {
                        DBAdapter.getInstance().insertBook(bookItem);
                    } else {
                        DBAdapter.getInstance().updateBook(bookItem);
                        if (BookSHUtil.isTimeSort()) {
                            DBAdapter.getInstance().pushBookToFirstOrder(bookItem.mID);
                        }
                    }
                    return;
                }
                String s = wView.getTitle();
                if (s != null) {
                    bookItem.mLastPageTitle = s;
                }
                if (bookItem.mLastPageTitle == null) {
                    bookItem.mLastPageTitle = positon;
                }
                bookItem.mReadPosition = positon;
                bookItem.mReadOffsetX = offsetX;
                bookItem.mReadOffsetY = offsetY;
                bookItem.mReadZoom = (int) (wView.getScale() * 100);
                bookItem.setLastDate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.drawPage(view, offsetX, offsetY);
    }

    /**
     * Runs on the open thread. If prepare fails, it posts STATE_REPORT_ERROR and returns -1,
     * leaving openState at preparing. Otherwise an empty saved position resolves to the default
     * page, and openState becomes loaded before the done message is posted, so the receiver
     * already sees isOpen as true.
     */
    @Override
    public int openBook() {
        postEmptyMessage(STATE_REPORT_LOADING);

        try {
            prepare();
        } catch (Exception e) {
            e.printStackTrace();
            postEmptyMessage(STATE_REPORT_ERROR);
            return -1;
        }

        startPath = resolvePosition(bookItem.mReadPosition);
        ReadCoreData data = new ReadCoreData();
        data.chapterPath = startPath;
        data.offsetX = bookItem.mReadOffsetX;
        data.offsetY = bookItem.mReadOffsetY;

        openState = STATE_LOADED;

        Message msg = new Message();
        msg.what = STATE_REPORT_DONE_TEXT;
        msg.obj = data;
        postMessage(msg);

        return 1;
    }

    @Override
    public boolean isBookMarked(Object position) {
        WebView view = (WebView) position;
        if (view != null) {
            String positon = normalizeUrl(view.getOriginalUrl());
            if (isUrl(positon)) {
                return false;
            }
            BookMark mark = new BookMark();
            mark.mBookID = bookItem.mID;
            mark.mPositon = positon;
            return DBAdapter.getInstance()
                    .queryByUniQuecheckBookMarkExsit(mark.mBookID, mark.mPositon);
        }
        return false;
    }

    /**
     * Matches the page path, raw or decoded, against chapter URLs and returns the last chapter of
     * the first run of matches. For URLs a, b, b, c and page b it returns the third entry and
     * stops at c. It returns null for a null view, an external URL or no match.
     */
    @Override
    public ChapterItem getChapterAt(final Object position) {
        WebView view = (WebView) position;
        ChapterItem item = null;
        if (view != null) {
            String positon = normalizeUrl(view.getOriginalUrl());
            if (isUrl(positon)) {
                return null;
            }
            ArrayList<ChapterItem> catalog = loadChapters(true);
            int size = catalog.size();
            for (int i = 0; i < size; i++) {
                ChmChapter chapter = (ChmChapter) catalog.get(i);
                if (positon.equals(chapter.getUrl()) || Uri.decode(positon)
                        .equals(chapter.getUrl())) {
                    item = (ChmChapter) catalog.get(i);
                } else {
                    if (item != null) {
                        break;
                    }
                }
            }
        }
        return item;
    }

    /**
     * A null or empty position means the archive's default page.
     */
    @Override
    public String resolvePosition(String position) {
        if (position == null || "".equals(position)) {
            position = chapterList.getDefaultPage();
        }
        return resolveChmPath(position);
    }

    /**
     * Stores a bookmark at the page's relative path with percent 0 and the current time. It fails
     * for a null view, an external URL, or when the insert returns -1.
     */
    @Override
    public boolean addBookMark(Object position, String summary) {
        WebView view = (WebView) position;
        boolean res = false;

        if (view != null) {
            String positon = normalizeUrl(view.getOriginalUrl());
            if (isUrl(positon)) {
                return false;
            }
            BookMark mark = new BookMark();

            mark.mBookID = bookItem.mID;
            mark.mPositon = positon;
            mark.mPercent = 0;
            mark.mSummary = summary;
            mark.mDate = System.currentTimeMillis();
            if (DBAdapter.getInstance().insertBookMark(mark) != -1) {
                return true;
            }
        }

        return res;
    }

    @Override
    public Positon getPositionAt(final String url) {
        return null;
    }

    /**
     * The archive must be extracted into the cache directory before its index is loaded, and a
     * failed index load throws so that openBook reports an error. The archive charset fills
     * bookItem only when no charset is stored. Chapters come from parsing the HHC when it exists
     * and loads; otherwise the chapter list is given the parser's chapters.
     */
    @Override
    public void prepare() throws IOException {
        String hhcFilePath = PATH.getHHCFilePathName(bookItem.mFile);

        chapterList.extract(bookItem.mFile, PATH.getCacheDir());

        if (!chapterList.isLoaded()) {
            if (!chapterList.loadIndex(false)) {
                throw new IOException("Read Fail");

            }
        }

        if (bookItem.mCharset == null) {
            bookItem.mCharset = chapterList.getCharset();
        }
        if (chapterList.hasHhc()) {
            hhcLoaded = chapterList.loadHhc(hhcFilePath);
        }

        if (chapterList.hasHhc() && hhcLoaded) {
            parser.parseHhc(hhcFilePath, chapterList.getCharset());
        } else {
            chapterList.setChapters(parser.getChapters());
        }
    }

    /**
     * Closes the parser and the extracted chapter list before the base class resets the open state
     * and detaches the handler.
     */
    @Override
    public void onResume() {
        if (parser != null) {
            parser.close();
        }
        if (chapterList != null) {
            LOG.E("LOG", "CHM CLOSE");
            chapterList.close();
        }
        super.onResume();
    }

    @Override
    public boolean isWebBook() {
        return true;
    }

    @Override
    public String normalizeUrl(String url) {
        if (url == null) {
            return url;
        }
        String root = ZytsBookHelper.getInstance().getRootPath();
        String prefix = chapterList.getRootPrefix();
        int pos = url.indexOf(prefix);
        if (-1 != pos) {
            url = url.substring(pos + chapterList.getRootPrefixLength());
        } else {
            pos = url.indexOf(root);
            if (-1 != pos) {
                url = url.substring(pos + root.length() + 1);
            }
        }
        return url;
    }

    @Override
    public void addIdea(LocalIdeaBean idea, String selected) {

    }

    @Override
    public int getBookType() {
        return 3;
    }

    @Override
    public void addHighlight(BookHighLight Plugin, int start) {

    }

    @Override
    public int getChapterTotal() {
        return 0;
    }

    @Override
    public long getOffsetAt(String url, int offset) {
        return 0L;
    }

    @Override
    public void removeIdea(LocalIdeaBean idea) {

    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void onReload() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public boolean isLoaded() {
        return false;
    }

}
