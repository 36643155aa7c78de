package com.torbedor.iReader.cartoon.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.cartoon.CartoonBook;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.view.CartoonPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the chapter being read, one CartoonPageView each, for the page-by-page reader
 * (CartoonViewPager). A page shows its loading state until the book's loader hands its bitmap.
 */
public class CartoonPagerAdaper extends PagerAdapter {
    /** The priority of the page on screen; the ones after it are preloaded at 10 (CartoonBook). */
    static final int PRIORITY_CURRENT = 100;

    private final CartoonBook book;
    private final CartoonPageView.ChapterListener chapterListener;
    private List<CartoonPaintHead.ChapterTag> data = new ArrayList<>();
    private int currentPosition;

    public CartoonPagerAdaper(CartoonBook book, CartoonPageView.ChapterListener chapterListener) {
        this.book = book;
        this.chapterListener = chapterListener;
    }

    public void setData(List<CartoonPaintHead.ChapterTag> pages) {
        data = new ArrayList<>(pages);
        notifyDataSetChanged();
    }

    public List<CartoonPaintHead.ChapterTag> getData() {
        return data;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** Loads the page at position (or page, when position is no page of the list) first. */
    public void preloadItem(CartoonPaintHead.ChapterTag page, int position) {
        CartoonPaintHead.ChapterTag tag = position >= 0 && position < data.size() ? data.get(position) : page;
        if (tag != null && tag.bitmap == null) {
            book.preloadPage(tag, PRIORITY_CURRENT);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CartoonPageView view = new CartoonPageView(container.getContext());
        bindPage(view, data.get(position), book, chapterListener);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentPosition = position;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Shows page tag in view: its bitmap when loaded, else the loading state while the book loads
     * it (the bitmap is handed to the view on its own thread if the view still shows that page).
     */
    static void bindPage(final CartoonPageView view, final CartoonPaintHead.ChapterTag tag, CartoonBook book,
                         CartoonPageView.ChapterListener listener) {
        view.setTag(R.id.tag_key, tag);
        view.setChapterId(tag.paintId);
        view.setChapterListener(listener);
        view.setPageInfo(tag, false);
        tag.setLoadListener(new CartoonPaintHead.ChapterTag.LoadListener() {
            @Override
            public void onLoaded(final CartoonPaintHead.ChapterTag loaded, final Bitmap bitmap) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getTag(R.id.tag_key) == loaded) {
                            view.setPageBitmap(bitmap);
                        }
                    }
                });
            }
        });
        if (tag.bitmap != null) {
            view.setPageBitmap(tag.bitmap);
        } else {
            book.preloadPage(tag, PRIORITY_CURRENT);
        }
    }
}
