package com.torbedor.iReader.cartoon.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.cartoonpaging.CartoonPageManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cartoon.CartoonBook;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.PaintDownloader;
import com.torbedor.iReader.cartoon.SaleInfo;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;

/**
 * The cartoon reading screen; it manages its own navigation bar (SystemBarUtil). It reads book
 * "bookId" from "chapterId" (1-based; 0: the saved position) and "page" (0-based): the book
 * (CartoonBook) loads its chapter list, then opens the chapter, whose pages are shown one by one
 * (CartoonViewPager, CartoonPageManager). Paging on past a chapter's last page opens the next one;
 * a paid chapter that is not bought shows its pay prompt (CartoonSaleView).
 */
public class ActivityCartoon extends ActivityBase implements CartoonPageView.ChapterListener {
    private static final int MSG_LIST_LOADED = 910008;
    private static final int MSG_LIST_FIRST_LOADED = 910009;
    private static final int MSG_PAST_LAST = 910019;
    private static final int MSG_BEFORE_FIRST = 910020;

    private CartoonBook book;
    private String bookId;
    private CartoonViewPager pager;
    private CartoonPagerAdaper adapter;
    private CartoonPageManager pageManager;
    /** Shows the pay prompt, or the retry state, of a chapter that has no pages to show. */
    private CartoonPageView statePage;
    private CartoonPaintHead head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        int id = extras == null ? 0 : extras.getInt("bookId");
        bookId = String.valueOf(id);
        book = new CartoonBook(bookId, extras == null ? 0 : extras.getInt("chapterId"),
                extras == null ? 0 : extras.getInt("page"));

        FrameLayout root = new FrameLayout(this);
        pager = new CartoonViewPager(this);
        adapter = new CartoonPagerAdaper(book, this);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });
        root.addView(pager);
        statePage = new CartoonPageView(this);
        statePage.setChapterListener(this);
        statePage.setVisibility(View.GONE);
        root.addView(statePage);
        setContentView(root);

        pageManager = new CartoonPageManager();
        pageManager.setDisplayMode(CartoonPageManager.MODE_PAGE);
        pageManager.setContainer(pager);
        book.startLoading();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LIST_LOADED:
            case MSG_LIST_FIRST_LOADED:
                if (head == null) {
                    openChapter(Math.max(book.getCurrentChapterIndex(), 1), Math.max(book.getCurrentPageIndex(), 0));
                }
                return true;
            case PaintDownloader.MSG_PAINT_HEAD:
                showChapter((CartoonPaintHead) msg.obj, msg.arg1);
                return true;
            case PaintDownloader.MSG_PAINT_SALE:
                showSale((SaleInfo) msg.obj);
                return true;
            case PaintDownloader.MSG_PAINT_FAIL:
                statePage.setChapterId(msg.arg1);
                statePage.setVisibility(View.VISIBLE);
                statePage.showRefresh();
                return true;
            case MSG_PAST_LAST:
            case MSG_BEFORE_FIRST:
                APP.showToast(Boolean.TRUE.equals(msg.obj) ? R.string.cartoon_book_end_over : R.string.cartoon_book_end_serial);
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    /** Opens chapter (1-based) at page: the book fetches its head, or its pay prompt. */
    private void openChapter(int chapter, int page) {
        CartoonPaint paint = book.getPaint(chapter - 1);
        // Past either end there is no such chapter: the fee type is the one of the chapter shown,
        // by which openPaint tells whether the end is announced.
        book.openPaint(PATH.getPaintPath(bookId, String.valueOf(chapter)), chapter, page,
                paint != null ? paint.mFeeType : head == null ? 0 : head.mFeeType);
    }

    private void showChapter(CartoonPaintHead chapter, int page) {
        head = chapter;
        statePage.setVisibility(View.GONE);
        adapter.setData(chapter.getPages());
        int position = Math.max(0, Math.min(page, chapter.getPageSize() - 1));
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position, false);
        } else {
            onPageShown(position);
        }
    }

    private void onPageShown(int position) {
        if (head == null || head.getPage(position) == null) {
            return;
        }
        CartoonPaintHead.ChapterTag tag = head.getPage(position);
        pageManager.setCurrentPage(tag);
        adapter.preloadItem(tag, position);
        book.setPosition(head.mPaintId, position);
        book.cacheNearbyPages(head, bookId, head.mPaintId, position);
    }

    private void showSale(final SaleInfo sale) {
        statePage.setChapterId(sale.chapterId);
        statePage.setVisibility(View.VISIBLE);
        statePage.showSaleView(sale, new CartoonSaleView.SaleListener() {
            @Override
            public void onVideoClick() {
                openChapter(sale.chapterId, 0);
            }

            @Override
            public void onBuyClick() {
                openChapter(sale.chapterId, 0);
            }
        });
    }

    /** The next page, or the first page of the next chapter after the last one. */
    public void pageForward() {
        if (head == null) {
            return;
        }
        int next = pager.getCurrentItem() + 1;
        if (next < adapter.getCount()) {
            pager.setCurrentItem(next, true);
        } else {
            openChapter(head.mPaintId + 1, 0);
        }
    }

    /** The page before, or the last page of the chapter before the first one. */
    public void pageBack() {
        if (head == null) {
            return;
        }
        int prev = pager.getCurrentItem() - 1;
        if (prev >= 0) {
            pager.setCurrentItem(prev, true);
        } else {
            openChapter(head.mPaintId - 1, Integer.MAX_VALUE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            pageForward();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            pageBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onChapterPay(CartoonPaintHead.ChapterTag tag) {
        openChapter(tag.paintId, tag.index);
    }

    @Override
    public void onChapterFree(int chapterId) {
        openChapter(chapterId, 0);
    }

    @Override
    protected void onDestroy() {
        pageManager.release(null, adapter);
        book.updateChapterProgress();
        book.release();
        super.onDestroy();
    }
}
