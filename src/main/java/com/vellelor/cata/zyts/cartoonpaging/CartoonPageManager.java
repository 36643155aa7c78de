/*
 * Keeps cartoon pages shown in a list or pager container in step with the current chapter, the
 * display mode, the paused flag and the zoom level, pushing each change into every attached
 * CartoonPageView's ZoomImageView. setContainer must come first: it starts a background
 * HandlerThread that applies the danmu setting from ConfigMgr to list items as they are queued,
 * and it schedules an image reset and a visibility pass. release frees every page held by the list
 * and pager adapters and stops that thread. The static helpers post and remove fixed message codes
 * on the app's current handler.
 */
package com.vellelor.cata.zyts.cartoonpaging;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.ui.CartoonListAdapter;
import com.torbedor.iReader.cartoon.ui.CartoonPagerAdaper;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.cartoon.view.ZoomImageView;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.read.Config.ConfigMgr;

import java.util.List;

public class CartoonPageManager {
    /**
     * Message code for the background handler; obj carries an adapter position, and handleMessage
     * acts on no other code.
     */
    private static final int MSG_LOAD_ITEM = 272;
    public static final int MODE_PAGE = 2;
    public static final int MODE_SCROLL = 1;
    public static final int MODE_NONE = -1;
    /**
     * Window used by updateAfterHold when measuring how long ago lastUpdateTime was.
     */
    public static final long HOLD_DURATION_MS = 5000L;
    private CartoonPaintHead.ChapterTag currentPage;
    /**
     * paused starts false and displayMode starts 0; applyMode only does work when one of them
     * changes.
     */
    private boolean paused;
    private int displayMode;
    private Handler handler;
    private HandlerThread handlerThread;
    private ViewGroup container;
    private int zoomLevel = 0;
    private int pendingState;
    private long lastUpdateTime;
    private GuideHelper guideHelper;
    public CartoonPageManager() {
    }
    /**
     * Clears all four codes first so repeated calls leave one pending pair, then fires the first
     * at the long-press timeout and the second 200 ms later, e.g. 500 ms and 700 ms.
     */
    public static void scheduleDelayedMessages() {
        resetMessages();
        APP.getCurrHandler().sendEmptyMessageDelayed(920027, (long)ViewConfiguration.getLongPressTimeout());
        APP.getCurrHandler().sendEmptyMessageDelayed(920029, (long)(ViewConfiguration.getLongPressTimeout() + 200));
    }

    public static void cancelDelayedMessages() {
        APP.getCurrHandler().removeMessages(920027);
        APP.getCurrHandler().removeMessages(920029);
    }

    /**
     * Removes both the delayed and the immediate pairs.
     */
    public static void resetMessages() {
        cancelDelayedMessages();
        removeImmediateMessages();
    }

    /**
     * Resets first so a pending delayed pair cannot fire after the immediate pair.
     */
    public static void sendImmediateMessages() {
        resetMessages();
        APP.getCurrHandler().sendEmptyMessage(920028);
        APP.getCurrHandler().sendEmptyMessage(920030);
    }

    public static void removeImmediateMessages() {
        APP.getCurrHandler().removeMessages(920028);
        APP.getCurrHandler().removeMessages(920030);
    }
    
    /**
     * Dismisses the progress dialog even when there is no current page to cancel.
     */
    public void cancelLoading() {
        APP.cancelProgressDialog();
        if (this.currentPage != null)
            this.currentPage.cancelLoad();
    }

    public CartoonPaintHead.ChapterTag getCurrentPage() {
        return this.currentPage;
    }

    /**
     * Waits 300 ms, then resets the image of every CartoonPageView child and reruns the visibility
     * pass over all children.
     */
    public void refreshPagesDelayed() {
        if (this.container != null) {
            this.container.postDelayed(new Runnable() {
                public void run() {
                    for(int i = 0; i < CartoonPageManager.this.container.getChildCount(); ++i) {
                        if (CartoonPageManager.this.container.getChildAt(i) instanceof CartoonPageView) {
                            ((CartoonPageView)CartoonPageManager.this.container.getChildAt(i)).resetImage();
                        }
                    }
                    CartoonPageManager.this.updateVisibleItems(CartoonPageManager.this.container.getChildCount());
                }
            }, 300L);
        }
    }

    public void setCurrentText(String currentText) {
        if (this.currentPage != null)
            this.currentPage.updateText(currentText);
    }

    public int getDisplayMode() {
        return this.displayMode;
    }

    public void onPageSelected(Activity activity, View view, int position) {
    }

    /**
     * Releases each non-null page in both adapters; either adapter or its data may be null and is
     * then skipped.
     */
    public void release(CartoonListAdapter adapter, CartoonPagerAdaper gallery) {
        List data;
        int size;
        int i;
        CartoonPaintHead.ChapterTag page;
        if (adapter != null) {
            data = adapter.getData();
            size = data == null ? 0 : data.size();

            for(i = 0; i < size; ++i) {
                page = (CartoonPaintHead.ChapterTag)data.get(i);
                if (page != null) {
                    page.release();
                }
            }
        }

        if (gallery != null) {
            data = gallery.getData();
            size = data == null ? 0 : data.size();

            for(i = 0; i < size; ++i) {
                page = (CartoonPaintHead.ChapterTag)data.get(i);
                if (page != null) {
                    page.release();
                }
            }
        }

        if (this.handler != null) {
            this.handler.removeCallbacks((Runnable)null);
            this.handler = null;
        }

        // Clearing handlerThread lets a later setContainer create a fresh thread; sends after this
        // are skipped because handler is null.
        if (this.handlerThread != null) {
            this.handlerThread.quit();
            this.handlerThread = null;
        }
    }

    /**
     * When active, the refresh waits out the rest of the hold window: updated 2000 ms ago gives
     * 5000 - 2000 = 3000 ms, updated 7000 ms ago gives -2000, clamped to 0.
     */
    public void updateAfterHold(boolean active) {
        if (active) {
            long remaining = HOLD_DURATION_MS - (System.currentTimeMillis() - this.lastUpdateTime);
            if (remaining < 0L) {
                remaining = 0L;
            }
            this.scheduleRefresh(remaining);
        } else {
            this.scheduleRefresh(0L);
        }

    }

    public void updateNow() {
        this.scheduleRefresh(0L);
    }

    public void scheduleRefresh(long delay) {
    }

    /**
     * Does nothing when enableCommentary is false or the container is neither a CartoonListView
     * nor a CartoonViewPager.
     */
    public void preloadVisibleItems(boolean enableCommentary) {
        if (enableCommentary) {
            if (this.container instanceof CartoonListView) {
                int start = ((CartoonListView)this.container).getFirstVisiblePosition();
                int count = this.container.getChildCount();

                // Queues one load per attached child, numbered from the first visible adapter
                // position: first visible 10 with 3 children queues 10, 11 and 12.
                for(int i = start; i < start + count; ++i) {
                    Message msg = Message.obtain();
                    msg.what = MSG_LOAD_ITEM;
                    msg.obj = i;
                    if (this.handler != null) {
                        this.handler.sendMessage(msg);
                    }
                }
            } else if (this.container instanceof CartoonViewPager) {
                // In pager mode only the adapter's current position is preloaded, with currentPage
                // passed along.
                CartoonPagerAdaper adapter = (CartoonPagerAdaper)((CartoonViewPager)this.container).getCartoonAdapter();
                if (adapter != null) {
                    adapter.preloadItem(this.currentPage, adapter.getCurrentPosition());
                }
            }
        }

    }

    /**
     * Ignores a missing container or an unchanged level; only children attached now get the new
     * level.
     */
    public void setZoomLevel(int level) {
        if (this.container != null && this.zoomLevel != level) {
            this.zoomLevel = level;

            for(int i = 0; i < this.container.getChildCount(); ++i) {
                if (this.container.getChildAt(i) instanceof CartoonPageView) {
                    ZoomImageView img = (ZoomImageView)this.container.getChildAt(i).findViewById(R.id.cartoon_viewpager_item_iv);
                    if (img != null) {
                        img.setZoomLevel(this.zoomLevel);
                    }
                }
            }
        }

    }

    /**
     * Keeps the current paused flag; applyMode decides whether anything changes.
     */
    public void setDisplayMode(final int mode) {
        this.applyMode(mode, this.paused);
    }

    /**
     * Every child below count must be a CartoonPageView, since the cast here has no instanceof
     * check; a null child is skipped.
     */
    public void updateVisibleItems(int count) {
        if (this.container != null && count > 0) {
            for(int i = 0; i < count; ++i) {
                CartoonPageView childView = (CartoonPageView)this.container.getChildAt(i);
                if (childView != null) {
                    // A child counts as visible if it overlaps the container's vertical bounds
                    if ((childView.getTop() + childView.getImageOffset() <= this.container.getTop() || childView.getTop() + childView.getImageOffset() > this.container.getBottom()) && (childView.getTop() >= this.container.getBottom() || childView.getTop() < this.container.getTop()) && (childView.getTop() > this.container.getTop() || childView.getTop() + childView.getImageOffset() < this.container.getBottom())) {
                        // Taken when the child lies wholly outside the container: with container
                        // top 0 and bottom 1000, a child at top 1200 fails every overlap test and
                        // is unlocked.
                        childView.setZoomLocked(false);
                    } else {
                        // A child at top -200 with image offset 300 ends at 100, inside 0..1000,
                        // so it is locked and, in a list, queued for loading.
                        childView.setZoomLocked(true);
                        // Loading is queued only for a list with an adapter and only while
                        // displayMode is 0; i is offset by the first visible position to get the
                        // adapter position.
                        if (this.container instanceof CartoonListView && ((CartoonListView)this.container).getAdapter() != null && this.displayMode == 0) {
                            int start = ((CartoonListView)this.container).getFirstVisiblePosition();
                            Message msg = Message.obtain();
                            msg.what = MSG_LOAD_ITEM;
                            msg.obj = start + i;
                            if (this.handler != null) {
                                this.handler.sendMessage(msg);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Keeps the current display mode and changes only the paused flag.
     */
    public void setPaused(boolean paused) {
        this.applyMode(this.displayMode, paused);
    }

    /**
     * Repeated calls reuse the thread and handler created by the first call; only the container
     * reference is replaced.
     */
    public void setContainer(ViewGroup container) {
        this.container = container;
        if (this.handlerThread == null) {
            this.handlerThread = new HandlerThread("handler-thread");
            this.handlerThread.start();
            // handleMessage runs on the background thread and reads the container at the time the
            // message is handled, not when it was sent.
            this.handler = new Handler(this.handlerThread.getLooper()) {
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_LOAD_ITEM && CartoonPageManager.this.container instanceof CartoonListView && ((CartoonListView)CartoonPageManager.this.container).getAdapter() != null) {
                        int itemIndex = (Integer)msg.obj;
                        CartoonPaintHead.ChapterTag page = (CartoonPaintHead.ChapterTag)((CartoonListView)CartoonPageManager.this.container).getAdapter().getItem(itemIndex);
                        if (page != null) {
                            // Each queued page gets the current danmu setting from the read
                            // config.
                            boolean danmuOpened = ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened();
                            page.setDanmuOpened(danmuOpened);
                        }
                    }

                    super.handleMessage(msg);
                }
            };
        }

        this.refreshPagesDelayed();
        // Forces paused to true; if it was already true and the mode is unchanged, applyMode does
        // nothing.
        this.applyMode(this.displayMode, true);
        if (this.container != null) {
            // The 700 ms pass runs after the 300 ms image reset, so children are measured once
            // layout has settled.
            this.container.postDelayed(new Runnable() {
                public void run() {
                    CartoonPageManager.this.updateVisibleItems(CartoonPageManager.this.container.getChildCount());
                }
            }, 700L);
        }

    }

    public void setCurrentPage(CartoonPaintHead.ChapterTag page) {
        this.currentPage = page;
    }

    /**
     * Stores both values before touching children, so a missing container still records the new
     * state; pending delayed messages are cancelled on every effective change.
     */
    public void applyMode(int newMode, boolean newPaused) {
        if (this.displayMode != newMode || this.paused != newPaused) {
            this.displayMode = newMode;
            this.paused = newPaused;
            if (this.container != null) {
                cancelDelayedMessages();

                for(int i = 0; i < this.container.getChildCount(); ++i) {
                    if (this.container.getChildAt(i) instanceof CartoonPageView) {
                        ZoomImageView img = (ZoomImageView)this.container.getChildAt(i).findViewById(R.id.cartoon_viewpager_item_iv);
                        if (img != null) {
                            // Lock is enabled for MODE_SCROLL and MODE_PAGE but not for 0 or
                            // MODE_NONE; the second argument is true while not paused.
                            boolean enableLock = this.displayMode != 0 && this.displayMode != MODE_NONE;
                            img.updateMode(enableLock, !this.paused);
                        }
                    }
                }

            }
        }
    }
}
