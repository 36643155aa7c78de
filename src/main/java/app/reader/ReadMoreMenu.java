/*
 * Builds and shows the reader's "more" menu window and turns each picked item into an action. A
 * constructor fixes the book, which is given directly, looked up by id, or taken from a window
 * manager. Then show, showMenu or showWindow is called; the first two only pass their flags on to
 * showWindow, which sets up a WindowReadMoreMenu, hides the navigation bar and shows the window.
 * When an item is picked, the site listener notifies the optional share listener and closes the
 * windows. It then forwards a code to the ListenerMenuBar or opens a share or book-list dialog,
 * and finally reports a click event with the stored extras.
 */
package app.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.util.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.IWindowControl;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerSite;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowReadMoreMenu;

import com.torbedor.iReader.tools.BitmapUtil;

import app.menu.MenuWindowManager;

import app.path.PathUtil;

import cb.BookShareStat;

import org.json.JSONObject;

import v4.BindPhoneHelper;

import v4.ReadEventStat;

public class ReadMoreMenu {
    /**
     * Extra event fields sent with every item-click report; null unless setExtras was called
     * before a pick.
     */
    public JSONObject extras;
    /**
     * Set by showWindow; shareBookWithWatermark uses it for resources and as the share host.
     */
    public Activity activity;
    /**
     * Book the menu acts on; showWindow reads its mBookID without a null check, so it must be set.
     * The window-manager constructor leaves it null when given null.
     */
    public BookItem bookItem;
    /**
     * Page image for the watermarked share (item 19); when BitmapUtil reports it empty, no image
     * file is written and only the share panel opens.
     */
    public Bitmap bitmap;
    public ListenerMenuBar menuBarListener;
    public MenuWindowManager windowManager;
    /**
     * Optional observer set through setOnShareListener and told of every pick.
     */
    public ListenerSite shareListener;


    public ReadMoreMenu(BookItem item) {
        this.bookItem = item;
    }

    public ReadMoreMenu(int bookId) {
        bookItem = DBAdapter.getInstance().queryBookID(bookId);
    }

    /**
     * Null is accepted: the manager field stays null and bookItem is not set.
     */
    public ReadMoreMenu(MenuWindowManager windowManager) {
        this.windowManager = windowManager;
        if (windowManager != null) {
            bookItem = windowManager.getBookItem();
        }
    }

    public void show(Activity activity, IWindowControl windowControl, ListenerMenuBar listenerMenuBar,
                     boolean isDistribution, boolean isDark, boolean isLandScape, boolean isGalleryShow, int themeColor,
                     int textColor, Bitmap menuBitmap, boolean isFace, boolean isNight, boolean welfareSign) {
        // The menu bitmap is stored after the window is shown; it is read only when item 19 is
        // picked, so it is in place by then.
        this.showMenu(activity, windowControl, listenerMenuBar, isDistribution, isDark, isLandScape, isGalleryShow,
                themeColor, textColor, isFace, isNight, welfareSign);
        bitmap = menuBitmap;
    }



    public void showMenu(Activity activity, IWindowControl windowControl, ListenerMenuBar listenerMenuBar,
                         boolean isDistribution, boolean isDark, boolean isLandScape, boolean isGalleryShow,
                         int themeColorId, int textColorId, boolean isNight, boolean isOverseaApp,
                         boolean welfareSign) {

        // Passes null as the book-info manager, so setBookInfo receives null.
        this.showWindow(activity, windowControl, listenerMenuBar, isDistribution, isDark, isLandScape,
                isGalleryShow, themeColorId, textColorId, isNight, false, isOverseaApp, welfareSign, null);

    }

    public void showWindow(final Activity activity, final IWindowControl windowControl, ListenerMenuBar listenerMenuBar,
                           boolean isDistribution, boolean isDark, boolean isLandScape, boolean isGalleryShow,
                           int themeColorId, int textColorId, boolean isNight, boolean resetDistribution,
                           boolean isOverseaApp, boolean welfareSign, MenuWindowManager bookInfo) {
        this.menuBarListener = listenerMenuBar;
        this.activity = activity;
        // The navigation bar stays hidden while the menu is up; onClosed below brings it back.
        SystemBarUtil.closeNavigationBar(activity);
        final WindowReadMoreMenu readMoreMenu = new WindowReadMoreMenu(APP.getAppContext());
        // The gallery flag and the two after it are on only for a positive book id. For example,
        // mBookID 0 turns all three off and gives a circle count of -1, while mBookID 57 with
        // isGalleryShow false gives false, true, true.
        readMoreMenu.resetMenuStatus(isDistribution, isDark, isLandScape, bookItem.mBookID > 0 && isGalleryShow,
                bookItem.mBookID > 0, bookItem.mBookID > 0, isNight, getCircleRecentCount(bookItem.mBookID),
                isOverseaApp, welfareSign);
        readMoreMenu.setBookInfo(bookInfo);
        readMoreMenu.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int id) {

            }

            @Override
            public void onClosed(int id) {
                // Uses whichever activity is current when the menu closes, not the one passed in.
                SystemBarUtil.openNavigationBarForShowMenu(APP.getCurrActivity());
            }
        });
        readMoreMenu.setListenerSite(new ListenerSite() {

            @Override
            public void onSite(MenuItem item) {
                // The share listener hears of the pick before the windows close and before the
                // action runs.
                if (shareListener != null) {
                    shareListener.onSite(item);
                }
                // Both window ids are dismissed and the menu itself is closed at once, before any
                // action runs.
                windowControl.dissmiss(900000001);
                windowControl.dissmiss(900000000);
                readMoreMenu.closeWithoutAnimation();
                // Each item id maps to a code passed as the second onMenuBar argument; the other
                // three arguments are 0 in every case, and ids with no case do nothing here.
                switch (item.mId) {
                    case 16:
                        menuBarListener.onMenuBar(0, 43, 0, 0);
                        break;
                    case 19:
                        // Writes the watermarked image and opens the share panel, then reports the
                        // event and forwards code 11.
                        shareBookWithWatermark();
                        if (bookItem != null) {
                            BindPhoneHelper.report("reading", bookItem.mName, bookItem.mBookID + "",
                                    "share", "分享", "window", "查看更多弹窗", null);
                        }
                        menuBarListener.onMenuBar(0, 11, 0, 0);
                        break;
                    case 20:
                        menuBarListener.onMenuBar(0, 2, 0, 0);
                        break;
                    case 21:
                        menuBarListener.onMenuBar(0, 3, 0, 0);
                        break;
                    case 23:
                        // The add-to-book-list dialog opens only for a positive book id; otherwise
                        // the pick goes no further than the closing steps and the final report.
                        if (bookItem.mBookID > 0) {
                            ArrayMap<String, String> arrayMap = new ArrayMap<>();
                            arrayMap.put("page", "2");
                            BEvent.event("bklistPlus_click", arrayMap);
                            String[] bookIds = new String[1];
                            bookIds[0] = String.valueOf(bookItem.mBookID);
                            APP.showAdd2BookListDialog(bookIds, null);
                        }
                        break;
                    case 24:
                        menuBarListener.onMenuBar(0, 21, 0, 0);
                        break;
                    case 25:
                        menuBarListener.onMenuBar(0, 12, 0, 0);
                        break;
                    case 26:
                        menuBarListener.onMenuBar(0, 14, 0, 0);
                        break;
                    case 27:
                        menuBarListener.onMenuBar(0, 15, 0, 0);
                        break;
                    case 28:
                        menuBarListener.onMenuBar(0, 16, 0, 0);
                        break;
                    case 29:
                        menuBarListener.onMenuBar(0, 17, 0, 0);
                        break;
                    case 30:
                        menuBarListener.onMenuBar(0, 22, 0, 0);
                        break;
                    case 32:
                        menuBarListener.onMenuBar(0, 8, 0, 0);
                        break;
                    case 33:
                        menuBarListener.onMenuBar(0, 42, 0, 0);
                        break;
                    case 34:
                        menuBarListener.onMenuBar(0, 44, 0, 0);
                        break;
                    case 35:
                        // Cases 35 to 37 differ only in the channel string passed to shareBook;
                        // each also records the share and reports the same reader event.
                        Share.getInstance().shareBook(activity, String.valueOf(bookItem.mBookID), "", ShareUtil.getTypeBook(), ShareUtil.getPosReadingMenu(), "weixin", null);
                        BookShareStat.recordShare(String.valueOf(bookItem.mBookID), bookItem.mName);
                        ReadEventStat.reportEvent("阅读器", "readMachineClickShare", "1");
                        break;
                    case 36:
                        Share.getInstance().shareBook(activity, String.valueOf(bookItem.mBookID), "", ShareUtil.getTypeBook(), ShareUtil.getPosReadingMenu(), "weixin_friend", null);
                        BookShareStat.recordShare(String.valueOf(bookItem.mBookID), bookItem.mName);
                        ReadEventStat.reportEvent("阅读器", "readMachineClickShare", "1");
                        break;
                    case 37:
                        Share.getInstance().shareBook(activity, String.valueOf(bookItem.mBookID), "", ShareUtil.getTypeBook(), ShareUtil.getPosReadingMenu(), "other", null);
                        BookShareStat.recordShare(String.valueOf(bookItem.mBookID), bookItem.mName);
                        ReadEventStat.reportEvent("阅读器", "readMachineClickShare", "1");
                        break;
                    default:
                        break;
                }
                // Runs after the action for every pick, including ids with no case.
                ReadEventStat.reportEventWithExtras("click_Readpage_FunctionBox_Content", "功能盒子", item.mName, extras);
            }

        });
        // Shown under the same id that onSite dismisses first.
        windowControl.show(900000001, readMoreMenu);
    }

    // Saves the current page with the share watermark, then opens the share panel
    private void shareBookWithWatermark() {
        // Skipped for an empty bitmap, but the share call below runs in both cases.
        if (!BitmapUtil.isEmpty(bitmap)) {
            // The path depends on the read position; any earlier file there is deleted before the
            // new one is written.
            String path = PathUtil.getSharePath(bookItem.mReadPosition);
            FILE.delete(path);
            Bitmap bmp;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Same size as the page but in RGB_565, so no alpha is kept.
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bmp);
            Bitmap ic = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_mark_w);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // The watermark sits at the bottom-left corner: for a 1080x1920 page and a
            // 150-pixel-high mark it is drawn at (0, 1770).
            canvas.drawBitmap(ic, 0, h - ic.getHeight(), null);
            // Saved at quality 50; the copy is recycled after saving, while the page bitmap stays
            // in the field for later shares.
            BitmapUtil.saveToFile(bmp, path, 50);
            bmp.recycle();
        }
        // Uses a shorter shareBook overload with no channel or type, unlike items 35 to 37.
        Share.getInstance().shareBook(activity, String.valueOf(bookItem.mBookID), ShareUtil.getPosReadingMenu(), null);
    }

    /** Told of every pick in the menu (before it is carried out). */
    public void setOnShareListener(ListenerSite listener) {
        this.shareListener = listener;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    /**
     * Reads the stored count under "circle_recent_count" plus the id, with a default of 0; id 0
     * returns -1 without a lookup. For example, id 42 reads "circle_recent_count42".
     */
    public static int getCircleRecentCount(int bookId) {
        if (bookId == 0) return -1;
        String key = "circle_recent_count" + bookId;
        return SPHelper.getInstance().getInt(key, 0);
    }
}
