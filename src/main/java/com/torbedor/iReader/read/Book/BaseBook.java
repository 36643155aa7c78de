package com.torbedor.iReader.read.Book;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.util.ChapterFooterAdLoader;
import com.vellelor.cata.zyts.server.CatalogBook;

import java.util.ArrayList;

/**
 * A book read through the engine (the core): the file is opened with openBookIfNeeded, then
 * initBook (openWithProperty) stores what the file says about itself and goes to the saved
 * position. Pages are drawn and turned by the layout core; bookmarks and highlights are rows of
 * the shelf database; onRelease saves where reading stands.
 */
public abstract class BaseBook extends ReadBook {

    /** A scroll offset within the saved position (paged text has none). */
    protected float readOffset;
    protected ChapterFooterAdLoader chapterFooterAdLoader;

    protected BaseBook(String filePath) {
        super(filePath);
        bookPath = filePath;
    }

    /** Opens the file in the core; returns the core's open result (core.OPEN_OK when open). */
    protected int openBookFile() {
        return core.openBook(bookItem.mFile, null);
    }

    @Override
    protected int openBook() {
        return openBookFile();
    }

    /** Opens the file if it is not open yet. */
    protected void prepareCore() {
        openBookIfNeeded();
    }

    /** Stored page offsets of an earlier layout: the Java engine lays pages out as it shows them. */
    protected void loadPageOffsets() {
    }

    /** After the file is open: goes to the saved position. Returns false without a core. */
    public boolean initBook() {
        return openWithProperty();
    }

    /** Stores what the file says about itself, loads the highlights, goes to the saved position. */
    public boolean openWithProperty() {
        if (core == null) {
            return false;
        }
        prepareCore();
        getBookProperty2();
        loadPageOffsets();
        loadHighlights();
        return core.openPosition(readPosition, readOffset);
    }

    /** The text of a few chapters that identifies the book (see TxtBook2); none by default. */
    protected ArrayList<String> getPreviewPages() {
        return null;
    }

    public boolean isMagazine() {
        return bookItem.isMagazine();
    }

    public boolean isZYEpub() {
        return false;
    }

    public boolean isEpubTrail() {
        return false;
    }

    /** The handler serving the book's resources to the reader's views, null when it has none. */
    public CatalogBook getCataHandler() {
        return null;
    }

    /** How many times the chapter list was fetched (store books). */
    public int getChapListPvs() {
        return 0;
    }

    /** The version of the chapter list (store books). */
    public int getChapListVersion() {
        return 0;
    }

    /** Fetches the chapters after startChapId ahead of reading (store books only). */
    public void downloadChaptersByCache(int startChapId) {
    }

    /** The text size or line height changed: the layout core lays the book out anew. */
    public void onLayoutChanged(float fontsize, float lineHeight) {
        if (isLayoutCore()) {
            getLayoutCore().onRefreshPage(true);
        }
    }

    public ArrayList<ChapterItem> getChapterListLive(boolean refresh, MsgLiveData<ArrayList<ChapterItem>> msgLiveData) {
        return getChapterList(refresh);
    }

    @Override
    public ArrayList<ChapterItem> getChapterList(boolean userCache) {
        if (core == null) {
            return new ArrayList<>();
        }
        if (!userCache || chapterList == null || chapterList.size() != core.getCatalogCount()) {
            chapterList = core.getCatalog();
        }
        return new ArrayList<>(chapterList);
    }

    /** The index of the chapter being read. */
    public int getCurrentChapterIndex() {
        return getChapterIndex();
    }

    /** Goes to the start of a chapter; false when there is no such chapter. */
    public boolean gotoChapter(int chapIndex) {
        return isLayoutCore() && getLayoutCore().onGotoChap(chapIndex);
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
     * Adds a bookmark at the current position, its summary the page's first words. Returns false
     * when there is one at this position already.
     */
    public boolean addBookMark() {
        String position = getPosition();
        if (DBAdapter.getInstance().queryByUniQuecheckBookMarkExsit(bookItem.mID, position)) {
            return false;
        }
        BookMark mark = new BookMark();
        mark.mBookID = bookItem.mID;
        mark.mPositon = position;
        String text = isLayoutCore() ? getLayoutCore().getPageContent().replace('\n', ' ').trim() : "";
        mark.mSummary = text.length() > 40 ? text.substring(0, 40) : text;
        mark.mPercent = isLayoutCore() ? getLayoutCore().getPositionPercent() : 0;
        mark.mDate = System.currentTimeMillis();
        mark.mID = DBAdapter.getInstance().insertBookMark(mark);
        return mark.mID > 0;
    }

    /** Whether there is a bookmark on the page shown. */
    public boolean isCurrentPageMarked() {
        if (!isLayoutCore()) {
            return false;
        }
        for (BookMark mark : getBookMarks()) {
            if (getLayoutCore().isPositionInCurPage(mark.mPositon)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ArrayList<LocalIdeaBean> getIdeas() {
        // Notes are kept and listed by the IdeaManager (setIdeaCallback).
        return null;
    }

    @Override
    public CatalogBook getCatalog() {
        return getCataHandler();
    }

    @Override
    public int getPageCount() {
        return core == null ? 0 : core.getCatalogCount();
    }

    @Override
    public void addIdea(LocalIdeaBean ideaBean, String position) {
        IdeaManager manager = ideaCallback == null ? null : ideaCallback.get();
        if (manager != null) {
            ideaBean.positionS = position;
            manager.backupIdea(ideaBean, false, null);
        }
    }

    @Override
    public void removeIdea(LocalIdeaBean ideaBean) {
        IdeaManager manager = ideaCallback == null ? null : ideaCallback.get();
        if (manager != null) {
            manager.deleteIdea(ideaBean, true, null);
        }
    }

    @Override
    public ArrayList<BookHighLight> getHighlights() {
        return DBAdapter.getInstance().queryHighLightsList(bookItem.mID);
    }

    @Override
    public void addHighlight(BookHighLight highlight, int chpaterIndex) {
        if (core != null) {
            core.addHighlightItem(highlight.id, BookHighLight.getType(highlight.remark), highlight.positionS,
                    highlight.positionE);
        }
    }

    /** The view's size: the layout core lays the book out for it with its render settings. */
    @Override
    public void setViewSize(float width, float height) {
        if (isLayoutCore()) {
            LayoutCore layout = getLayoutCore();
            layout.setLayout((int) width, (int) height, layout.getRenderConfig());
        }
    }

    /** Draws the page shown (background and lines) on a Canvas, moved by x, y. */
    @Override
    public void drawPage(Object canvas, float x, float y) {
        if (!(canvas instanceof Canvas) || !isLayoutCore()) {
            return;
        }
        Canvas c = (Canvas) canvas;
        LayoutCore layout = getLayoutCore();
        c.drawColor(layout.getRenderConfig().getBgColor());
        Paint paint = layout.getPaint();
        paint.setColor(layout.getRenderConfig().getFontColor());
        for (LayoutCore.PageLine line : layout.getPageLines()) {
            c.drawText(line.text, line.x + x, line.baseline + y, paint);
        }
    }

    @Override
    public String getPositionText(String position) {
        return core == null ? null : core.getChapterNameByPosition(position);
    }

    @Override
    public int getChapterTotal() {
        return core == null ? 0 : core.getCatalogCount();
    }

    @Override
    public boolean isLoaded() {
        return isBookOpened();
    }

    @Override
    public boolean isPreloaded() {
        return isBookOpened();
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public boolean isReady() {
        return isBookOpened();
    }

    @Override
    public boolean isPaginated() {
        return isLayoutCore();
    }

    /** Saves where reading stands (position, chapter, progress, time) to the book's row. */
    @Override
    public void onRelease() {
        if (!isBookOpened()) {
            return;
        }
        bookItem.mReadPosition = core.getPosition();
        readPosition = bookItem.mReadPosition;
        bookItem.mCurChapIndex = core.getChapIndexCur();
        bookItem.mCurChapName = core.getChapterNameByPosition(bookItem.mReadPosition);
        bookItem.mLastPageTitle = bookItem.mCurChapName;
        bookItem.mTotalChapCount = core.getCatalogCount();
        if (isLayoutCore()) {
            bookItem.mReadPercent = getLayoutCore().getPositionPercent();
        }
        bookItem.mHasRead = 1;
        bookItem.mReadTime = System.currentTimeMillis();
        DBAdapter.getInstance().updateBook(bookItem);
    }

    @Override
    public boolean isScrolling() {
        return false;
    }

    @Override
    public boolean onTapText(String position, float x, float y) {
        return false;
    }

    /** With no position, as the read menu's bookmark item calls it: adds a bookmark on the page shown. */
    @Override
    public boolean onLongPressText(String position, float x, float y) {
        return position == null && addBookMark();
    }

    /** The offset charCount characters on from a position, in its chapter. */
    @Override
    public long getOffsetAt(String position, int charCount) {
        Positon p = getPositionAt(position);
        return p == null ? -1 : p.mOffset + charCount;
    }

    @Override
    public boolean removeBookMark(BookMark bookMark) {
        return DBAdapter.getInstance().deleteBookMark(bookMark.mID);
    }

    @Override
    public boolean removeBookMarks(ArrayList<BookMark> bookmarks) {
        return DBAdapter.getInstance().deleteBookMarks(bookmarks);
    }

    @Override
    public boolean isAtEnd() {
        return isLayoutCore() && getLayoutCore().isLastPage();
    }

    @Override
    public void onReload() {
        if (isLayoutCore()) {
            getLayoutCore().onRefreshPage(true);
        }
    }

    /** A written position ("chapter,offset") read into its parts; null when it is none. */
    @Override
    public Positon getPositionAt(String position) {
        int chap = com.torbedor.iReader.JNI.core.getPositionChapIndex(position);
        if (chap < 0) {
            return null;
        }
        Positon p = new Positon();
        p.mChapIndex = chap;
        p.mOffset = Math.max(0, com.torbedor.iReader.JNI.core.getPositionOffset(position));
        return p;
    }

    @Override
    public boolean isLayoutReady() {
        return isBookOpened();
    }
}
