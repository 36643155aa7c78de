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

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.vellelor.cata.zyts.R;

import java.util.ArrayList;

/**
 * The reading view of the reader screen. It opens the book named in its arguments
 * (Activity_BookBrowser_TXT.KEY_FILE_PATH, at KEY_READ_POSITION) in the layout core and shows its
 * pages: a tap on the left third turns back, on the right third forward, in the middle it opens
 * or closes the menu bar (catalog, previous and next chapter, smaller and larger text); a fling
 * turns pages too. After the rest reminder time of the settings (minutes, 0 for never) of reading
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
            layoutCore.openPosition(position, false);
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
        super.onPause();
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

    /** Makes the text larger or smaller by delta px (within limits), stored for later reading. */
    public void changeFontSize(int delta) {
        RenderConfig config = renderView.getRenderConfig();
        int size = Math.max(FONT_MIN, Math.min(FONT_MAX, config.getFontSize() + delta));
        ConfigMgr.getInstance().getReadConfig().changeFontSizeTo(size);
        renderView.setRenderConfig(ConfigMgr.getInstance().getReadConfig().buildRenderConfig());
    }
}
