package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.app.AlertDialog;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.task.RedEnvelopesDataManager;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.vellelor.cata.zyts.R;

import java.util.ArrayList;

/**
 * The reading view of the reader screen. It opens the book named in its arguments
 * (Activity_BookBrowser_TXT.KEY_FILE_PATH) in the layout core at KEY_READ_POSITION, or else where
 * it was last left (the book's shelf row, which is made on the first open and gets the reading
 * position, chapter and progress whenever the screen is left), and shows its pages: a tap on the
 * left third turns back, on the right third forward, in the middle it opens or closes the menu bar
 * (catalog, add a bookmark, the bookmarks, previous and next chapter, smaller and larger text); a
 * fling turns pages too. After the rest reminder time of the settings (minutes, 0 for never) of reading
 * without a break, it shows the rest reminder (Activity_RestMinder).
 */
public class BookBrowserFragment extends BaseFragment {

    /** Text sizes the menu steps through, px. */
    private static final int FONT_STEP = 3;
    private static final int FONT_MIN = 18;
    private static final int FONT_MAX = 120;

    public LayoutCore layoutCore;
    public RenderView renderView;
    private View menuBar;
    private String bookPath;
    /** The book's shelf row; null while the book is not open. */
    private BookItem bookItem;
    /** The open result of the book (core.OPEN_OK when it is open). */
    private int openResult = core.OPEN_ERROR_FILE;
    private final Runnable restReminder = this::showRestReminder;

    public static BookBrowserFragment newInstance(Bundle extras) {
        BookBrowserFragment fragment = new BookBrowserFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_book_browser, container, false);
        renderView = root.findViewById(R.id.read_render_view);
        menuBar = root.findViewById(R.id.read_menu_bar);
        root.findViewById(R.id.read_menu_catalog).setOnClickListener(v -> showCatalog());
        root.findViewById(R.id.read_menu_prev_chapter).setOnClickListener(v -> gotoChapter(layoutCore.getChapIndexCur() - 1));
        root.findViewById(R.id.read_menu_next_chapter).setOnClickListener(v -> gotoChapter(layoutCore.getChapIndexCur() + 1));
        root.findViewById(R.id.read_menu_bookmark_add).setOnClickListener(v -> APP.showToast(addBookMark()
                ? R.string.read_bookmark_added : R.string.read_bookmark_exists));
        root.findViewById(R.id.read_menu_bookmarks).setOnClickListener(v -> showBookMarks());
        root.findViewById(R.id.read_menu_font_smaller).setOnClickListener(v -> changeFontSize(-FONT_STEP));
        root.findViewById(R.id.read_menu_font_larger).setOnClickListener(v -> changeFontSize(FONT_STEP));

        Bundle args = getArguments();
        String position = null;
        if (args != null) {
            bookPath = args.getString(Activity_BookBrowser_TXT.KEY_FILE_PATH);
            if (bookPath == null) {
                bookPath = args.getString(Activity_BookBrowser_TXT.KEY_BOOK_PATH);
            }
            position = args.getString(Activity_BookBrowser_TXT.KEY_READ_POSITION);
        }
        layoutCore = new LayoutCore();
        openResult = layoutCore.openBook(bookPath, null);
        if (openResult == core.OPEN_OK) {
            bookItem = loadBookItem();
            layoutCore.openPosition(position != null ? position : bookItem.mReadPosition, false);
        } else {
            APP.showToast(openResult == core.OPEN_ERROR_FORMAT ? R.string.read_open_format_unsupported
                    : R.string.read_open_failed);
        }
        renderView.setLayoutCore(layoutCore);

        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (velocityX < 0) {
                        nextPage();
                    } else {
                        prevPage();
                    }
                    return true;
                }
                return false;
            }
        });
        renderView.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        int minutes = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        if (minutes > 0 && isBookOpened()) {
            getHandler().postDelayed(restReminder, minutes * 60_000L);
        }
    }

    @Override
    public void onPause() {
        getHandler().removeCallbacks(restReminder);
        saveReadPosition();
        super.onPause();
    }

    /** The book's shelf row, made (first on the shelf, in the current folder) on the first open. */
    private BookItem loadBookItem() {
        BookItem item = DBAdapter.getInstance().queryBook(bookPath);
        if (item == null) {
            item = new BookItem(bookPath);
            item.mType = layoutCore.getBookInfo().mBookType;
            item.mName = layoutCore.getBookInfo().mBookName;
            item.mAuthor = layoutCore.getBookInfo().mBookAuthor;
            item.mBookSrc = 4;
            item.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
            DBAdapter.getInstance().insertBook(item);
        }
        return item;
    }

    /** Stores where reading stands (position, chapter, progress, time) in the book's shelf row. */
    public void saveReadPosition() {
        if (bookItem == null) {
            return;
        }
        bookItem.mReadPosition = layoutCore.getPosition();
        bookItem.mCurChapIndex = layoutCore.getChapIndexCur();
        bookItem.mCurChapName = layoutCore.getChapterNameByPosition(bookItem.mReadPosition);
        bookItem.mLastPageTitle = bookItem.mCurChapName;
        bookItem.mTotalChapCount = layoutCore.getCatalogCount();
        bookItem.mReadPercent = layoutCore.getPositionPercent();
        bookItem.mHasRead = 1;
        bookItem.mReadTime = System.currentTimeMillis();
        DBAdapter.getInstance().updateBook(bookItem);
    }

    /**
     * Adds a bookmark on the page shown, its summary the page's first words. Returns false when
     * the book is not open or there is a bookmark at this place already.
     */
    public boolean addBookMark() {
        if (bookItem == null) {
            return false;
        }
        String position = layoutCore.getPosition();
        if (DBAdapter.getInstance().queryByUniQuecheckBookMarkExsit(bookItem.mID, position)) {
            return false;
        }
        BookMark mark = new BookMark();
        mark.mBookID = bookItem.mID;
        mark.mPositon = position;
        String text = layoutCore.getPageContent().replace('\n', ' ').trim();
        mark.mSummary = text.length() > 40 ? text.substring(0, 40) : text;
        mark.mPercent = layoutCore.getPositionPercent();
        mark.mDate = System.currentTimeMillis();
        return DBAdapter.getInstance().insertBookMark(mark) != -1;
    }

    /** The book's bookmarks, newest first: picking one goes to its page and closes the menu. */
    public AlertDialog showBookMarks() {
        final ArrayList<BookMark> marks = bookItem == null ? new ArrayList<>()
                : DBAdapter.getInstance().queryBookMarksA(bookItem.mID);
        if (marks.isEmpty()) {
            APP.showToast(R.string.read_bookmarks_none);
            return null;
        }
        CharSequence[] items = new CharSequence[marks.size()];
        for (int i = 0; i < items.length; i++) {
            String chapter = layoutCore.getChapterNameByPosition(marks.get(i).mPositon);
            items[i] = (chapter == null ? "" : chapter + "\n") + marks.get(i).mSummary;
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.read_menu_bookmarks)
                .setItems(items, (d, which) -> {
                    layoutCore.onGotoPosition(marks.get(which).mPositon);
                    renderView.invalidate();
                    menuBar.setVisibility(View.GONE);
                })
                .create();
        dialog.show();
        return dialog;
    }

    /** Shows the rest reminder for the book being read. */
    void showRestReminder() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), Activity_RestMinder.class);
        intent.putExtra("bname", layoutCore.getBookInfo() == null ? null : layoutCore.getBookInfo().mBookName);
        Bundle args = getArguments();
        intent.putExtra("bid", args == null ? 0 : args.getInt(Activity_BookBrowser_TXT.KEY_BOOK_ID, 0));
        startActivity(intent);
    }

    /** A tap at x: the left third turns back, the right third forward, the middle toggles the menu. */
    void onTap(float x) {
        int width = renderView.getWidth();
        if (isMenuShowing()) {
            menuBar.setVisibility(View.GONE);
        } else if (x < width / 3f) {
            prevPage();
        } else if (x > width * 2 / 3f) {
            nextPage();
        } else {
            menuBar.setVisibility(View.VISIBLE);
        }
    }

    public boolean isMenuShowing() {
        return menuBar.getVisibility() == View.VISIBLE;
    }

    /** The book is open and shown. */
    public boolean isBookOpened() {
        return openResult == core.OPEN_OK;
    }

    public String getBookPath() {
        return bookPath;
    }

    /** Where reading stands, in written form. */
    public String getReadPosition() {
        return layoutCore.getPosition();
    }

    public boolean nextPage() {
        boolean turned = layoutCore.onNextPage(0, 0);
        renderView.invalidate();
        return turned;
    }

    public boolean prevPage() {
        boolean turned = layoutCore.onPrevPage(0, 0);
        renderView.invalidate();
        return turned;
    }

    /** Goes to the start of a chapter; false when there is no such chapter. */
    public boolean gotoChapter(int chapIndex) {
        boolean moved = layoutCore.onGotoChap(chapIndex);
        renderView.invalidate();
        return moved;
    }

    /** The chapter list: picking a chapter goes to its start and closes the menu. */
    public AlertDialog showCatalog() {
        ArrayList<ChapterItem> items = layoutCore.getCatalog();
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).mName;
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.read_catalog_title)
                .setItems(titles, (d, which) -> {
                    gotoChapter(items.get(which).mId);
                    menuBar.setVisibility(View.GONE);
                })
                .create();
        dialog.show();
        return dialog;
    }

    // What the chapter-end loader (read.util.ChapterFooterAdLoader) asks of the reading view. This
    // view lays out no ad, gift-reward or time-challenge pages and has no listening (TTS) mode.

    /** The open book's property; null while no book is open. */
    public Book_Property getBookProperty() {
        return isBookOpened() ? layoutCore.getBookProperty() : null;
    }

    public int getChapterCount() {
        return isBookOpened() ? layoutCore.getCatalogCount() : 0;
    }

    /** Chapters known beyond those in the file (a book still downloading): none in this view. */
    public int getTempChapterCount() {
        return 0;
    }

    /** The open book is a store book (it has an online book id). */
    public boolean hasValidBook() {
        return bookItem != null && bookItem.mBookID > 0;
    }

    /** The book has its shelf row (made on the first open). */
    public boolean isAddedToShelf() {
        return bookItem != null && bookItem.mID > 0;
    }

    /** Pages turn without an effect (effect mode 0). */
    public boolean isNoPageAnim() {
        return ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 0;
    }

    public boolean isNotInBookEnd() {
        return !layoutCore.isLastPage();
    }

    public int getPageHeight() {
        return renderView == null ? 0 : renderView.getHeight();
    }

    public boolean isGiftRewardAvailable() {
        return false;
    }

    public int getGiftRewardHeight() {
        return 0;
    }

    public void refreshGiftRewards() {
    }

    /** Pages scroll by themselves or turn by sliding (effect mode 3). */
    public boolean isPageTurnMode() {
        return layoutCore.mIsAutoScrolling || ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3;
    }

    public boolean shouldShowTimeChallenge() {
        return false;
    }

    public long getBookId2() {
        return bookItem == null ? 0 : bookItem.mBookID;
    }

    public boolean isShowPageAd(int chapterIndex) {
        return false;
    }

    public int getBottomAdHeight() {
        return 0;
    }

    /** The chapter-end red envelope (type 31) when one may show. */
    public RedEnvelopesTask getRedEnvelopeTask(int chapterIndex) {
        GoldTasknd task = RedEnvelopesDataManager.getInstance().getTask(31, false);
        return task instanceof RedEnvelopesTask ? (RedEnvelopesTask) task : null;
    }

    public boolean isShowChapterAd() {
        return false;
    }

    public int getAdViewHeight() {
        return 0;
    }

    public boolean isInTtsMode() {
        return false;
    }

    /** Makes the text larger or smaller by delta px (within limits), stored for later reading. */
    public void changeFontSize(int delta) {
        RenderConfig config = renderView.getRenderConfig();
        int size = Math.max(FONT_MIN, Math.min(FONT_MAX, config.getFontSize() + delta));
        ConfigMgr.getInstance().getReadConfig().changeFontSizeTo(size);
        renderView.setRenderConfig(ConfigMgr.getInstance().getReadConfig().buildRenderConfig());
    }
}
