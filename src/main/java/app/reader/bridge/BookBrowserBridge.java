/*
 * Wraps each reader-feature request in an Android Bundle keyed by a command string and hands it to
 * a BookBrowserProxy obtained from ProxyFactory, turning the reply into a Bundle, a boolean or
 * nothing. Every method first asks the factory for a proxy and returns a neutral result (null,
 * false or no action) when none is available, so callers never deal with a missing proxy. Each
 * request stores its command name under TRANSACT_COMMAND and any arguments under other keys from
 * BookBrowserCommands. Boolean queries read PARAM_BOOL from the reply and fall back to false when
 * the reply is null.
 */
package app.reader.bridge;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.ad.IPluginView;
import com.torbedor.iReader.module.proxy.BookBrowserProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

public class BookBrowserBridge {

    /**
     * Returns the proxy's reply as is, so the result is null either when no proxy exists or when
     * the proxy answers null; callers must check for null.
     */
    public static Bundle getReadTaskInfo() {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null)
            return null;
        Bundle result = null;
        Bundle bundle = new Bundle();
        bundle.putString(BookBrowserCommands.TRANSACT_COMMAND, BookBrowserCommands.READ_TASK_INFO);
        result = proxy.transact(bundle, null);
        return result;
    }

    public static void clearChapterReward() {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null)
            return;
        Bundle requestBundle = new Bundle();
        requestBundle.putString(BookBrowserCommands.TRANSACT_COMMAND, BookBrowserCommands.CHAPTER_REWARD_CLEAR);
        proxy.transact(requestBundle, null);
    }

    /**
     * The three boolean queries share one pattern: a null reply gives false, and a reply without
     * PARAM_BOOL also gives false because Bundle.getBoolean defaults to false.
     */
    public static boolean isInRewardTime() {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null)
            return false;
        Bundle bundle = new Bundle();
        bundle.putString(BookBrowserCommands.TRANSACT_COMMAND, BookBrowserCommands.CHAPTER_REWARD_IS_IN_TIME);
        Bundle outBundle = proxy.transact(bundle, null);
        if (outBundle != null) {
            return outBundle.getBoolean(BookBrowserCommands.PARAM_BOOL);
        }
        return false;
    }


    /**
     * Book id, chapter id and the date string go in as separate entries; formdate is passed
     * through unchanged, including null, and the reply is ignored.
     */
    public static void setChapterRead(String formdate, int chapterId, int bookId) {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null)
            return;
        Bundle requestBundle = new Bundle();
        requestBundle.putString(BookBrowserCommands.TRANSACT_COMMAND, BookBrowserCommands.CHAPTER_REWARD_SET_CHAPTER_READ);
        requestBundle.putInt(BookBrowserCommands.PARAM_BOOK_ID, bookId);
        requestBundle.putInt(BookBrowserCommands.PARAM_CHAPTER_ID, chapterId);
        requestBundle.putString(BookBrowserCommands.PARAM_FORMAT_DATE, formdate);
        proxy.transact(requestBundle, null);
    }

    public static boolean isChapterRewardShowing() {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null)
            return false;
        Bundle requestBundle = new Bundle();
        requestBundle.putString(BookBrowserCommands.TRANSACT_COMMAND, BookBrowserCommands.CHAPTER_REWARD_IS_SHOWING);
        Bundle outBundle = proxy.transact(requestBundle, null);
        if (outBundle != null) {
            return outBundle.getBoolean(BookBrowserCommands.PARAM_BOOL);
        }
        return false;
    }

    public static boolean isReadAwardStartRecord() {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null)
            return false;
        Bundle bundle = new Bundle();
        bundle.putString(BookBrowserCommands.TRANSACT_COMMAND, BookBrowserCommands.READ_AWARD_IS_START_RECORD);
        Bundle outBundle = proxy.transact(bundle, null);
        if (outBundle != null) {
            return outBundle.getBoolean(BookBrowserCommands.PARAM_BOOL);
        }
        return false;
    }

    public static void clearReadAward() {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null)
            return;
        Bundle requestBundle = new Bundle();
        requestBundle.putString(BookBrowserCommands.TRANSACT_COMMAND, BookBrowserCommands.READ_AWARD_CLEAR);
        proxy.transact(requestBundle, null);
    }

    /**
     * The request is delivered through pview's transact, so pview must not be null; when the
     * factory returns no proxy, nothing is sent.
     */
    public static void sendReadAwardAction(IPluginView pview, int action) {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null)
            return;
        Bundle requestBundle = new Bundle();
        requestBundle.putString(BookBrowserCommands.TRANSACT_COMMAND, BookBrowserCommands.READ_AWARD_ON_ACTION);
        requestBundle.putInt(BookBrowserCommands.PARAM_ON_READ_AWARD_ACTION, action);
        pview.transact(requestBundle, null);
    }

    /**
     * The flag travels under PARAM_IS_REQUEST_REPORT_DATA; the reply is not read.
     */
    public static void requestEntranceInfo(boolean isrequestreportdata) {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null)
            return;
        Bundle requestBundle = new Bundle();
        requestBundle.putString(BookBrowserCommands.TRANSACT_COMMAND, BookBrowserCommands.READ_AWARD_REQUEST_ENTRANCE_INFO);
        requestBundle.putBoolean(BookBrowserCommands.PARAM_IS_REQUEST_REPORT_DATA, isrequestreportdata);
        proxy.transact(requestBundle, null);
    }

}
