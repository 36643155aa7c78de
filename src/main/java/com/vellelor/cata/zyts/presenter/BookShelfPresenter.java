package com.vellelor.cata.zyts.presenter;

import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.Platform.msg.channel.ChannelConfig;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfSyncManager;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.sign.ReadTimeHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.callbacks.ClickCallback;
import com.vellelor.cata.zyts.shelfsign.ShelfSignFetcher;
import com.vellelor.cata.zyts.shelfsign.SignCallback;
import com.vellelor.cata.zyts.shelfsign.SignInfo;

import bookshelf.ShelfRecFetcher;
import com.torbedor.iReader.bookshelf.rec.bean.ShelfRecBookData;

import java.util.ArrayList;

/**
 * The logic behind the shelf screen: it loads and reloads the shelf's books, puts synced books
 * back on the shelf, fetches the sign-in state and today's reading time, the shelf's
 * recommendations, and downloads a shelf book whose file is gone. Results go to the screen on
 * the main thread. It also takes the taps on the edit bars: a button's Integer tag is the action
 * (1 delete, 2 move to a folder), and the top bar's "move to folder" is action 2.
 */
public class BookShelfPresenter extends FragmentPresenter<BookShelfFragment>
        implements ClickCallback, View.OnClickListener {

    /** The channel key of the title bar's extra entry (its page URL). */
    public static final String KEY_MENU_ENTRY = "shelf_menu_entry";

    /** The title bar's extra entry: the page it opens. */
    public static class MenuEntry {
        public final String url;

        MenuEntry(String url) {
            this.url = url;
        }
    }

    private final ShelfSignFetcher signFetcher = new ShelfSignFetcher();
    private ShelfRecFetcher recFetcher;
    private final ArrayList<ShelfRecBookData.BooksBean> recBooks = new ArrayList<>();
    private boolean needRefresh;
    /** A recommendation fetch is running; its answer counts only while this is set. */
    private boolean recFetching;

    public BookShelfPresenter(BookShelfFragment view) {
        super(view);
    }

    /** Loads the shelf (reads it from the database if not read yet) and shows it. */
    public void loadShelf() {
        BookshelfManager.getInstance().ensureLoaded();
        showShelf();
    }

    /** Reads the shelf from the database again and shows it. */
    public void refreshShelfData() {
        BookshelfManager.getInstance().markDirty();
        BookshelfManager.getInstance().ensureLoaded();
        showShelf();
    }

    public void refreshBooks() {
        refreshShelfData();
    }

    /** Puts the books opened from elsewhere back on the shelf; reload: read the shelf again. */
    public void syncBooks(boolean reload) {
        ShelfManager.getInstance().setSyncing(true);
        try {
            ShelfSyncManager.getInstance().syncToShelf(reload);
        } finally {
            ShelfManager.getInstance().setSyncing(false);
        }
        if (reload) {
            showShelf();
        }
    }

    /** What comes with the shelf besides its books: sign-in state and recommendations. */
    public void refreshShelfExtras() {
        refreshSignState();
        reloadRecommendData();
    }

    /** The shelf should be read again the next time it shows. */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
        BookshelfManager.getInstance().setNeedRefresh(needRefresh);
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    private void showShelf() {
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached()) {
                    mView.refreshAdapter();
                }
            }
        });
    }

    /** Fetches the sign-in state and tells the screen (onSignReceived). */
    public void requestSignInfo() {
        signFetcher.fetch(new SignCallback() {
            @Override
            public void onSignInfoLoaded(final SignInfo info) {
                ReadTimeHelper.getInstance().updateReadTime(info.readTime);
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            mView.onSignReceived(info);
                        }
                    }
                });
            }
        }, true);
    }

    /** The user signed in (or the state changed elsewhere): fetches it anew (onSignChanged). */
    public void refreshSignState() {
        signFetcher.fetch(new SignCallback() {
            @Override
            public void onSignInfoLoaded(final SignInfo info) {
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            mView.onSignChanged(info);
                        }
                    }
                });
            }
        }, false);
    }

    /** Fetches today's reading time; ReadTimeHelper broadcasts a change, which the title bar shows. */
    public void refreshReadTime() {
        signFetcher.fetch(new SignCallback() {
            @Override
            public void onSignInfoLoaded(SignInfo info) {
                ReadTimeHelper.getInstance().updateReadTime(info.readTime);
            }
        }, false);
    }

    /** Fetches the shelf's recommended books anew. */
    public void reloadRecommendData() {
        if (recFetcher == null) {
            recFetcher = new ShelfRecFetcher();
            recFetcher.setListener(new ShelfRecFetcher.ShelfRecListener() {
                @Override
                public void onBooks(ArrayList<ShelfRecBookData.BooksBean> books) {
                    if (!recFetching) {
                        return;
                    }
                    recFetching = false;
                    recBooks.clear();
                    if (books != null) {
                        recBooks.addAll(books);
                    }
                }

                @Override
                public void onEmpty() {
                    if (recFetching) {
                        recFetching = false;
                        recBooks.clear();
                    }
                }

                @Override
                public void onFail() {
                    recFetching = false;
                }
            });
        }
        recFetching = true;
        recFetcher.fetchRecBooks();
    }

    public ArrayList<ShelfRecBookData.BooksBean> getRecBooks() {
        return recBooks;
    }

    /** Downloads again the file of a shelf book that is gone (its first chapter, as the shelf opens it). */
    public void downloadBook(ShelfItem item) {
        if (item == null || item.bookId <= 0 || TextUtils.isEmpty(item.filePath)) {
            return;
        }
        DownloadManager manager = DownloadManager.getInstance();
        if (manager.isDownloading(item.filePath)) {
            return;
        }
        Download download = new Download();
        download.init(URL.appendURLParam(Util.getBookChapTmpDownloadURL(item.bookId, 1)), item.filePath, 0, true);
        if (manager.addDownload(download)) {
            manager.startDownload(item.filePath);
        }
    }

    /** The add-books entry was tapped: the book store tab opens. */
    public void openBookStore(String from) {
        SensorsTracker.trackClickPageItem("bookshelf_click", "书架", from);
        if (isViewAttached()) {
            mView.switchMainTab();
        }
    }

    /** The search entry was tapped (from: its label). */
    public void onSearchEntry(String from) {
        BehaviorTracker.trackMenuItem("search");
        SensorsTracker.trackClick("bookshelf_click", "书架", from);
    }

    public void trackButtonClick(String button) {
        SensorsTracker.trackClick("bookshelf_click", "书架", button);
    }

    /** The title bar's extra entry, when the channel hands one down; null otherwise. */
    public MenuEntry getMenuEntry() {
        String url = ChannelConfig.getInstance().getValue(KEY_MENU_ENTRY);
        return TextUtils.isEmpty(url) ? null : new MenuEntry(url);
    }

    /** Whether a recommendation fetch is still running (the back key then stops it first). */
    public boolean hasPendingOperation() {
        return recFetching;
    }

    /** Drops the running recommendation fetch: its answer, when it comes, is ignored. */
    public void cancelPendingOperation() {
        recFetching = false;
    }

    /** A tap on an edit bar's button: its action goes to the screen (onBottomMenuClick). */
    @Override
    public void onClick(View v) {
        if (!isViewAttached() || v == null) {
            return;
        }
        if (v.getId() == R.id.Id_edit_move_folder) {
            mView.onBottomMenuClick(2);
            return;
        }
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            mView.onBottomMenuClick((Integer) tag);
        }
    }
}
