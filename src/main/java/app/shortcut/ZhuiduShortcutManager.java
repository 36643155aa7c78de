/*
 * Maintains the app's dynamic launcher shortcuts on Android O and later: a sign shortcut, a
 * settings shortcut and a read shortcut, each opening WelcomeActivity with its own action.
 * createShortcuts builds the sign and settings entries and keeps them in fields, then calls
 * refreshShortcuts. refreshShortcuts picks a shelf book through findNewChapterBook and passes a
 * label to pushReadShortcut, which replaces the whole dynamic set. Calling refreshShortcuts before
 * createShortcuts pushes only the read shortcut, because the two stored entries are still null.
 * getBookPathById walks the shelf with the same filters to map a book id to its file path.
 */
package app.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.vellelor.cata.zyts.R;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.tools.LOG;

import com.torbedor.iReader.tools.FeatureSwitch;
import com.torbedor.iReader.DB.DBAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import bookshelf.ShelfBookLoader;

public class ZhuiduShortcutManager {

    /**
     * Filled lazily by getInstance and shared by every caller, so signShortcut and settingShortcut
     * survive between refreshes.
     */
    public static ZhuiduShortcutManager instance;
    public static final String TAG = "ZDShortcutManager";
    public static final String ACTION_SIGN = "com.torbedor.iReader.shortcut.action.sign";
    public static final String ACTION_READ = "com.torbedor.iReader.shortcut.action.read";
    public static final String ACTION_SETTING = "com.torbedor.iReader.shortcut.action.setting";
    public static final String DEFAULT_BOOK_NAME = "绝世武魂";
    public static final String DEFAULT_BOOK_ID = "11302933";
    /**
     * Read shortcuts carry the book id and name in the query of a URI built on this prefix, with
     * the app package as host.
     */
    public static final String SHORTCUT_URI_PREFIX = "zhuidushortcut" + "://" + APP.getPackageName() + "/";

    /**
     * Ranks set the order in the launcher's list (setting first, sign next, read last), whatever
     * order the shortcuts are added in pushReadShortcut.
     */
    public static final int RANK_SETTING = 1;
    public static final int RANK_SIGN = 2;
    public static final int RANK_READ = 3;

    /**
     * Built by createShortcuts and reused by each later pushReadShortcut call; null until
     * createShortcuts has run on O or later.
     */
    public ShortcutInfo signShortcut;
    public ShortcutInfo settingShortcut;

    /**
     * Static, so the count is shared across the process rather than held by the singleton; in this
     * class only the getter and setter below touch it.
     */
    public static int pendingCount = 0;

    /**
     * The class lock makes the null check and the creation one step, so concurrent first calls
     * still get a single instance.
     */
    public static ZhuiduShortcutManager getInstance() {
        synchronized (ZhuiduShortcutManager.class) {
            if (instance != null) {
                return instance;
            }
            instance = new ZhuiduShortcutManager();
            return instance;
        }
    }

    /**
     * Returns the first eligible book whose mNewChapter flag is set, else the first eligible book
     * seen, else null. Eligible means non-null, not local, and not matched by isExcludedBook.
     * Folders are expanded in place through getBooksByClass, so a folder's books are checked at
     * the folder's shelf position. Example: for a shelf of [local book L, folder {B without new
     * chapter, C with new chapter}, D with new chapter], L is skipped, B becomes the fallback, and
     * C is returned before D is reached.
     */
    private BookHolder findNewChapterBook(boolean fromJump) {

        CopyOnWriteArrayList<BookshelfManager.ShelfBean> shelfData = null;
        // With fromJump the shelf is read through a fresh ShelfBookLoader; otherwise the list
        // already held by BookshelfManager is used.
        if (fromJump) {
            ShelfBookLoader loader = new ShelfBookLoader();
            loader.load();
            shelfData = loader.getShelfList();
        } else {
            shelfData = BookshelfManager.getInstance().getShelfList();
        }
        BookshelfManager.ShelfBean shelfBean = null;
        BookHolder firstBook = null;

        if (shelfData != null && shelfData.size() > 0) {
            for (int i=0; i < shelfData.size(); i++) {
                shelfBean = shelfData.get(i);
                if (BookshelfManager.isFolder(shelfBean)) {
                    CopyOnWriteArrayList<BookHolder> books = BookshelfManager.getInstance().getBooksByClass(
                            shelfBean.shelfItem.bookName);
                    int nCount = books == null ? 0 : books.size();
                    for (int j = 0; j < nCount; j++) {
                        BookHolder bookHolder = books.get(j);
                        if (bookHolder == null//
                                || bookHolder.isLocalBook() || isExcludedBook(bookHolder)) {
                            continue;
                        }
                        // The first eligible book is remembered so that a result exists even when
                        // no book has a new chapter.
                        if (firstBook == null) {
                            firstBook = bookHolder;
                        }
                        if (bookHolder.mNewChapter) {
                            return bookHolder;
                        }
                    }
                } else {
                    // Non-folder entries are read again from the database by id, which gives a
                    // full BookHolder with its type and new-chapter flag.
                    BookHolder bookHolder = DBAdapter.getInstance().queryBookWithHolder(shelfBean.book.id);
                    if (bookHolder.isLocalBook() || isExcludedBook(bookHolder)) {
                        continue;
                    }
                    if (firstBook == null) {
                        firstBook = bookHolder;
                    }

                    if (bookHolder.mNewChapter) {
                        return bookHolder;
                    }
                }
            }
        } else {
            // An empty or null shelf leaves firstBook null, and refreshShortcuts then falls back
            // to DEFAULT_BOOK_ID and DEFAULT_BOOK_NAME.
            LOG.E(TAG, "书架里一本书都没有 显示绝世武魂这本书");
        }

        int n = shelfData == null ? 0 : shelfData.size();
        return firstBook;
    }

    /**
     * Types listed here are skipped both when choosing the read shortcut's book and when looking
     * up a path; every other type, including 0, is accepted.
     */
    private boolean isExcludedBook(BookHolder holder) {
        int type = holder.mBookType;
        switch (type) {
            case 3:
            case 4:
            case 12:
            case 29:
            case 26:
            case 27:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                return true;
        }
        return false;
    }

    private void pushReadShortcut(Context context, String newBookId, String newBookName) {
        // ShortcutManager and ShortcutInfo exist only from API 26, so on older devices this
        // returns before touching them.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        String newName = newBookName;
        // Only for this channel id, labels longer than 10 characters are cut to their first 10
        // characters plus "..."; for example, a 14-character label is shown as 10 characters
        // followed by "...". Only the visible label is cut, and the URI below keeps the full text.
        if ("321003".equals(Device.getChannelId())
                && !TextUtils.isEmpty(newBookName)
                && newBookName.length() > 10) {
            newName = newBookName.substring(0, 10) + "...";
        }

        // The bookName parameter holds the same label string that was passed in, which
        // refreshShortcuts has already decorated. Uri.encode escapes it so that characters such as
        // & or spaces cannot break the query apart.
        Uri data = Uri.parse(SHORTCUT_URI_PREFIX + "?" + "bookId=" + newBookId + "&" + "bookName=" + Uri.encode(newBookName));
        Intent readIntent = new Intent(ACTION_READ);
        readIntent.setClassName(context.getPackageName(), WelcomeActivity.class.getCanonicalName());
        readIntent.setData(data);
        // CLEAR_TASK together with NEW_TASK starts WelcomeActivity in a fresh task and drops any
        // activities left from an earlier launch.
        readIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The fixed id "read" means each push replaces the same shortcut instead of adding another
        // one.
        ShortcutInfo readShortcut = new ShortcutInfo.Builder(context, "read")
                .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_free_read))
                .setIntent(readIntent)
                .setRank(RANK_READ)
                .setShortLabel(newName)
                .setLongLabel(newName)
                .build();

        List<ShortcutInfo> shortcutsList = new ArrayList<>();
        // The sign shortcut is left out while FeatureSwitch.isEnabled() returns true, even when it
        // has been built.
        if (signShortcut != null && !FeatureSwitch.isEnabled()) {
            shortcutsList.add(signShortcut);
        }
        shortcutsList.add(readShortcut);
        if (settingShortcut != null) {
            shortcutsList.add(settingShortcut);
        }

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        // Removing everything first makes the list below the complete dynamic set, so a sign
        // shortcut dropped by the switch does not linger from an earlier push.
        shortcutManager.removeAllDynamicShortcuts();
        shortcutManager.addDynamicShortcuts(shortcutsList);
    }

    /**
     * Must run before refreshShortcuts for the sign and settings entries to appear. Each call
     * rebuilds both entries and then pushes the full set through refreshShortcuts.
     */
    public void createShortcuts(Context context, boolean fromJump) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        String packageName = context.getPackageName();
        String className = WelcomeActivity.class.getCanonicalName();

        Intent signIntent = new Intent(ACTION_SIGN);
        signIntent.setClassName(packageName, className);
        signIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The action string is also set as the data URI; apart from that, the sign and settings
        // intents differ only in their action.
        signIntent.setData(Uri.parse(ACTION_SIGN));
        signShortcut = new ShortcutInfo.Builder(context, "sign")
                .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_free_sign))
                .setIntent(signIntent)
                .setRank(RANK_SIGN)
                .setShortLabel(APP.getString(R.string.shortcut_sign))
                .setLongLabel(APP.getString(R.string.shortcut_sign))
                .build();

        Intent settingIntent = new Intent(ACTION_SETTING);
        settingIntent.setClassName(packageName, className);
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        settingIntent.setData(Uri.parse(ACTION_SETTING));
        settingShortcut = new ShortcutInfo.Builder(context, "setting")
                .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_free_setting))
                .setIntent(settingIntent)
                .setRank(RANK_SETTING)
                .setShortLabel(APP.getString(R.string.shortcut_setting))
                .setLongLabel(APP.getString(R.string.shortcut_setting))
                .build();

        refreshShortcuts(context, fromJump);
    }


    /**
     * Always reloads the shelf with ShelfBookLoader, whatever BookshelfManager currently holds,
     * and compares ids as strings, so book id 42 matches "42" but not "042". Local and excluded
     * books are skipped just as in findNewChapterBook, so their paths are never returned. Returns
     * "" when nothing matches or the shelf is empty.
     */
    public String getBookPathById(String bookId) {

            ShelfBookLoader loader = new ShelfBookLoader();
            loader.load();
            CopyOnWriteArrayList<BookshelfManager.ShelfBean>  shelfData = loader.getShelfList();

            BookshelfManager.ShelfBean shelfBean;
            if (shelfData != null && shelfData.size() > 0) {
                for (int i=0; i < shelfData.size(); i++) {
                    shelfBean = shelfData.get(i);
                    if (BookshelfManager.isFolder(shelfBean)) {
                        CopyOnWriteArrayList<BookHolder> books = BookshelfManager.getInstance().getBooksByClass(
                                shelfBean.shelfItem.bookName);
                        int nCount = books == null ? 0 : books.size();
                        for (int j = 0; j < nCount; j++) {
                            BookHolder bookHolder = books.get(j);
                            if (bookHolder == null//
                                    || bookHolder.isLocalBook() || isExcludedBook(bookHolder)) {
                                continue;
                            }

                            if (String.valueOf(bookHolder.mBookId).equals(bookId)) {
                                return bookHolder.mBookPath;
                            }
                        }
                    } else {
                        BookHolder bookHolder = DBAdapter.getInstance().queryBookWithHolder(shelfBean.book.id);
                        if (bookHolder.isLocalBook() || isExcludedBook(bookHolder)) {
                            continue;
                        }
                        if (String.valueOf(bookHolder.mBookId).equals(bookId)) {
                            return bookHolder.mBookPath;
                        }
                    }
                }
            }

        return "";
    }



    public int getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(int count) {
        pendingCount = count;
    }

    /**
     * The API check here also skips the shelf scan in findNewChapterBook on devices below O.
     */
    public void refreshShortcuts(Context context, boolean fromJump) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        String newBookId = "";
        String newBookName = "";
        BookHolder book = findNewChapterBook(fromJump);
        if (book == null) {
            newBookId = DEFAULT_BOOK_ID;
            newBookName = DEFAULT_BOOK_NAME;
        } else {
            newBookId = String.valueOf(book.mBookId);
            newBookName = book.mBookName;
        }

        // The result is the name, passed through PATH.getBookNameNoQuotation, inside 《》 with 继续阅读
        // appended; for a book named X this gives 《X》继续阅读. This one string becomes both the
        // shortcut label and the URI's bookName.
        String newName = "《" + PATH.getBookNameNoQuotation(newBookName) + "》" + "继续阅读";
        pushReadShortcut(context, newBookId, newName);
    }
}
