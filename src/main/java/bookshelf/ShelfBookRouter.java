/*
 * Routes a book id to the right opener. Books found in the local database are opened directly,
 * book types 26 and 27 go to the ClubPlayerFragment plugin page, and anything else is fetched from
 * the server as a command for the plugin JavaScript command runner. openBookChapter asks for
 * chapter details and passes the first entry's "encStr" to fetchAndRunCommand, which loads the
 * command for that key and runs it. Failures on the network paths go to
 * BookErrorHandler.onLoadFailed.
 */
package bookshelf;

import com.torbedor.net.HttpEvent;
import http.HttpListener;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.torbedor.iReader.Entrance.BookOpener;
import errors.BookErrorHandler;

public class ShelfBookRouter {

    /**
     * Besides logging, TAG is the "from" value for every command run by runShelfCommands.
     */
    public static final String TAG = "BookShelfProvider";

    /**
     * In openBookByType this value means the caller does not know the type and the stored record's
     * type should be used.
     */
    public static final int DEFAULT_TYPE = 0;

    public static void openClubPlayer(int bookId, int type) {
        try {
            // The page path is the installed plugin's path plus "/ClubPlayerFragment"; any
            // exception here, including from plugin lookup, is only logged.
            String pageName = DynPluginLauncher.getPluginPath("pluginwebdiff_bookstore") + "/ClubPlayerFragment";
            Bundle bundle = new Bundle();
            bundle.putInt("albumId", bookId);
            bundle.putInt("reqType", type);
            Activity activity = APP.getCurrActivity();
            // Without a foreground activity the page is not started and nothing is reported to the
            // caller.
            if (activity != null) {
                DynPluginLauncher.startPage(activity, pageName, bundle);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 阅读相应章节
     */
    public static void openChapter(int bookId, int chapterId) {
        // A book type of -1 skips the local lookup in openBookChapter, so this entry point always
        // goes through the network.
        openBookChapter(bookId, chapterId, -1, "none");
    }

    /**
     * 阅读相应章节
     */
    public static void openChapterInSource(int bookId, int chapterId, int bookType) {
        openBookChapter(bookId, chapterId, bookType, "none");
    }

    /**
     * 阅读相应章节
     */
    public static void openBookChapter(final int bookId, int chapterId, int bookType, String from) {
        // The local lookup needs a concrete type, so -1 sends the call straight to the server
        // request.
        if (bookType != -1) {
            BookItem bookItem = DBAdapter.getInstance().queryBookID(bookId, bookType);
            // A database record alone is not enough: if its file is gone from disk, the method
            // falls through to the network path.
            if (bookItem != null && FILE.isExist(bookItem.mFile)) {
                BookOpener.openChapter(bookItem, false, from);
                return;
            }
        }

        // For example, bookId 1001 and chapterId 3 give "…bid=1001&page=3&size=1", a single entry
        // at page chapterId.
        String urlStr = URL.URL_BOOK_DETAIL_CHAPTER + "bid=" + bookId + "&page=" + chapterId + "&size=1";
        HttpChannel httpChannel = new HttpChannel();
        final String finalFrom = from;
        httpChannel.setListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object message) {
                // What 0 is treated as a network failure, and what 5 carries the response string;
                // other values are ignored.
                switch (what) {
                    case 0:
                        BookErrorHandler.onLoadFailed(bookId, false);
                        APP.showToast(R.string.tip_net_error);
                        break;
                    case 5:
                        try {
                            if (message != null) {
                                String rs = (String) message;
                                JSONObject jsonObject = new JSONObject(rs);
                                String code = jsonObject.optString("code");
                                String msg = jsonObject.optString("msg");
                                // optString turns a numeric 0 into "0", so both numeric and text
                                // codes match here.
                                if ("0".equals(code)) {
                                    JSONObject bodyObj = jsonObject.optJSONObject("body");
                                    if (bodyObj != null) {
                                        // getJSONArray throws when "list" is missing; the catch
                                        // below then reports a load failure.
                                        JSONArray list = bodyObj.getJSONArray("list");
                                        if (list != null && list.length() > 0) {
                                            JSONObject obj = (JSONObject) list.get(0);
                                            String encStr = obj.getString("encStr");
                                            // An empty "encStr" ends the request with no toast and
                                            // no failure report.
                                            if (!TextUtils.isEmpty(encStr)) {
                                                fetchAndRunCommand(bookId, encStr, false, finalFrom);
                                            }
                                        }
                                    }
                                } else {
                                    // A non-zero code shows the server's message instead of
                                    // calling onLoadFailed; an empty message shows nothing.
                                    if (!TextUtils.isEmpty(msg)) {
                                        APP.showToast(msg);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            BookErrorHandler.onLoadFailed(bookId, false);
                        }
                        break;
                }
            }
        });
        // The listener is set before the request is started, so the response cannot arrive before
        // there is a handler for it.
        httpChannel.getUrlString(URL.appendURLParam((urlStr)));
    }

    public static void openBookChapterFrom(int bookId, int chapterId, String from) {
        openBookChapter(bookId, chapterId, -1, from);
    }

    /**
     * 跳转路由
     */
    public static void runShelfCommands(String actionUrl, int bookId, boolean startshelf) {
        // Fetches actionUrl and expects "body" to be an array of objects, each with a "cmd" string
        // that itself holds JSON.
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object message) {
                switch (what) {
                    case 0:
                        BookErrorHandler.onLoadFailed(bookId, false);
                        break;
                    case 5:
                        try {
                            if (message != null) {
                                String rs = (String) message;
                                JSONObject jsonObject = new JSONObject(rs);
                                String code = jsonObject.optString("code");
                                if ("0".equals(code)) {
                                    JSONArray commands = jsonObject.getJSONArray("body");
                                    if (commands != null) {
                                        for (int i = 0; i < commands.length(); i++) {
                                            JSONObject obj = (JSONObject) commands.get(i);
                                            String cmd = obj.getString("cmd");
                                            JSONObject cmdObj = new JSONObject(cmd);
                                            // The flag goes under the key "startShelef", spelled
                                            // exactly as fetchAndRunCommand also writes it, so
                                            // both paths hand the runner the same field.
                                            cmdObj.put("startShelef", startshelf);
                                            String cmdStr = cmdObj.toString();
                                            if (!TextUtils.isEmpty(cmdStr)) {
                                                PluginRely.invokeJavascriptActionDoCommend(cmdStr, TAG);
                                                // This break leaves only the for loop, so at most
                                                // the first command in the array is run; the break
                                                // after the try ends the switch.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            BookErrorHandler.onLoadFailed(bookId, false);
                        }
                        break;
                }
            }
        });
        httpChannel.getUrlString(URL.appendURLParamNoSign(actionUrl));
    }

    /**
     * 获取并执行json指令
     */
    public static void fetchShelfCommand(int sourceImageBookId, String longEncStr, boolean isStartReadActivity) {
        fetchAndRunCommand(sourceImageBookId, longEncStr, isStartReadActivity, "none");
    }

    /**
     * Requests the command stored under longEncStr and runs its "body" object, tagged with the
     * read-activity flag and the caller's "from" value.
     */
    public static void fetchAndRunCommand(final int sourceImageBookId, String longEncStr, final boolean isStartReadActivity, String from) {
        final String finalFrom = from;
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int id, Object callBackData, Object... args) {
                switch (id) {
                    case -1:
                    case 0:
                        // Events -1 and 0 are both handled as failures.
                        BookErrorHandler.onLoadFailed(sourceImageBookId, false);
                        break;
                    case 0x05:
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(callBackData));
                            int code = jsonObject.getInt("code");
                            // A non-zero code, or a success without a "body" object, ends without
                            // running anything and without a failure report.
                            if (code == 0) {
                                JSONObject obj = jsonObject.optJSONObject("body");
                                if (obj != null) {
                                    obj.put("startShelef", isStartReadActivity);
                                    PluginRely.invokeJavascriptActionDoCommend(obj.toString(), finalFrom);
                                }
                            }
                        } catch (JSONException e) {
                            LOG.E(TAG, e.getMessage(), e);
                            BookErrorHandler.onLoadFailed(sourceImageBookId, false);
                        }
                        break;
                }
            }
        };

        // The key is appended after "dk=" exactly as given.
        String actionUrl = PluginRely.URL_BASE_PHP + "/webintf/api/cmd?dk=" + longEncStr;
        // NET_ONLY asks for a fresh network response rather than a cached one.
        PluginRely.getUrlString(HttpChannel.CacheMode.NET_ONLY.getRequstType(), PluginRely.appendURLParam(actionUrl), listener, null);
    }

    /**
     * 打开书籍
     */
    public static void openBook(int bookId, int bookType, String url, boolean isFromRead) {
        // Types 26 and 27 never use the local database; they need a network connection and open
        // the club player page with the type as reqType.
        if (26 == bookType || 27 == bookType) {
            if (Device.getNetType() == DeviceInfor.NET_TYPE_NONE) {
                APP.showToast(R.string.tip_net_error);
                return;
            }
            openClubPlayer(bookId, bookType);
            return;
        }
        // A book found locally opens without any network check; only the server path needs a
        // connection.
        final BookItem bookItem = DBAdapter.getInstance().queryBookID(bookId, bookType);
        if (bookItem != null) {
            BookOpener.openBook(bookItem, isFromRead);
        } else {
            if (Device.getNetType() == DeviceInfor.NET_TYPE_NONE) {
                APP.showToast(R.string.tip_net_error);
                return;
            }
            // With no local record, the book is opened by fetching and running the command behind
            // the given url.
            runShelfCommands(url, bookId, isFromRead);
        }
    }

    public static void openBookByType(int bookId, int type, String url, boolean isFromRead) {
        // For type 0 the record's own mType replaces 0 in openBook, so the 26/27 check sees the
        // stored type; with no record the call goes on with type 0.
        if (type == DEFAULT_TYPE) {
            BookItem item = DBAdapter.getInstance().queryBookID(bookId, type);
            if (item != null) {
                openBook(bookId, item.mType, url, isFromRead);
            } else {
                openBook(bookId, type, url, isFromRead);
            }
        } else {
            openBook(bookId, type, url, isFromRead);
        }

    }
}
