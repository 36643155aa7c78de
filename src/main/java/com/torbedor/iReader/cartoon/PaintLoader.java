package com.torbedor.iReader.cartoon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torbedor.iReader.JNI.runtime.cartcore;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Loads the bitmaps of cartoon pages (ChapterTag) on two threads, the highest priority first (in
 * the order asked among equal ones). A page comes from the first of: its unpacked image
 * (CartoonHelper2.buildPaintPath), the chapter's archive on the device (through the page core,
 * kept open in CartoonBook.CartCache), the copy fetched earlier for online reading, or its url,
 * fetched into the chapter's cache folder. The page's tag is told the bitmap (null when it failed).
 */
public class PaintLoader {
    private final AtomicLong order = new AtomicLong();
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());

    public PaintLoader() {
        executor.allowCoreThreadTimeOut(true);
    }

    private final class Job implements Runnable, Comparable<Job> {
        final CartoonPaintHead.ChapterTag page;
        final String bookId;
        final int priority;
        final long seq = order.incrementAndGet();

        Job(CartoonPaintHead.ChapterTag page, String bookId, int priority) {
            this.page = page;
            this.bookId = bookId;
            this.priority = priority;
        }

        @Override
        public int compareTo(Job o) {
            return priority != o.priority ? Integer.compare(o.priority, priority) : Long.compare(seq, o.seq);
        }

        @Override
        public void run() {
            if (!page.isCancelled()) {
                load(page, bookId);
            }
        }
    }

    public void loadPage(CartoonPaintHead.ChapterTag page, String bookId, int priority) {
        executor.execute(new Job(page, bookId, priority));
    }

    void load(final CartoonPaintHead.ChapterTag page, String bookId) {
        String unpacked = CartoonHelper2.buildPaintPath(bookId, page.paintId, page.index);
        if (FILE.isExist(unpacked)) {
            page.onLoaded(BitmapFactory.decodeFile(unpacked));
            return;
        }
        String paintPath = PATH.getPaintPath(bookId, String.valueOf(page.paintId));
        if (FILE.isExist(paintPath)) {
            cartcore cart = CartoonBook.CartCache.getCart(paintPath);
            if (cart == null) {
                cart = cartcore.openCart(paintPath);
                CartoonBook.CartCache.putCart(paintPath, cart);
            }
            byte[] data = cart == null ? null : cart.getPageData(page.index);
            if (data != null) {
                page.onLoaded(BitmapFactory.decodeByteArray(data, 0, data.length));
                return;
            }
        }
        final String cached = CartoonBook.CartCache.getCachePath(bookId, page.paintId, true) + page.index;
        if (FILE.isExist(cached)) {
            page.onLoaded(BitmapFactory.decodeFile(cached));
            return;
        }
        if (page.url == null) {
            page.onLoaded(null);
            return;
        }
        // One temp file per download: the same page may be asked twice at once (shown and bound).
        final String tmp = cached + "." + order.incrementAndGet() + ".tmp";
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent e, int eventType, Object data) {
                if (eventType == 7) {
                    Bitmap bitmap = BitmapFactory.decodeFile(tmp);
                    if (!new java.io.File(tmp).renameTo(new java.io.File(cached))) {
                        FILE.delete(tmp);
                    }
                    page.onLoaded(bitmap);
                } else if (eventType == 0) {
                    FILE.delete(tmp);
                    page.onLoaded(null);
                }
            }
        });
        channel.download(page.url, tmp);
    }

    /** Drops the pages asked for that are not loading yet. */
    public void stop() {
        executor.getQueue().clear();
    }

    /** For good (the book is closed): drops what is waiting and stops the threads. */
    public void clear() {
        stop();
        executor.shutdownNow();
    }
}
