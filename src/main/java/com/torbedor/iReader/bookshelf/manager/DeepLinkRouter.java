/*
 * Routes incoming deep-link URIs to screens, book openers, plugins or main-page tabs, and sends
 * analytics events for most actions it takes. handleUri is the entry point. It first dispatches on
 * the exact URI path to one private handler, then separately matches the last path segment against
 * shortcut and widget actions, so both stages run for every URI that has a path. The handlers
 * share appendTraceParams, which forwards trace, source and page ids onto target URLs, and
 * schemeVersion, which tags events. The public helpers let callers test a scheme, read the path or
 * query safely, and record how the app was started.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.cache.CacheManager;
import com.vellelor.cata.zyts.history.ReadHistoryManager;
import com.vellelor.cata.zyts.book.BookPathUtil;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.EntranceNavigator;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.serializedEpub.bean.OrderExt;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.ClearCacheFragment;
import com.torbedor.widge.widget.WidgetUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkRouter {
    /**
     * Path constants are compared exactly with Uri.getPath() in handleUri, so the leading slash is
     * part of the match.
     */
    private static final String OPEN_URL_PATH = "/openurl";
    private static final String SHOW_DETAIL_PATH = "/showdetail";
    private static final String DOWNLOAD_BOOK_PATH = "/downloadbook";
    private static final String OPEN_AD_GAME_PATH = "/openadgame";
    private static final String PVER_PARAM = "pver";
    private static final String TAB_PATH = "/tab";
    private static final String ADD_SHELF_PARAM = "addshelf";
    /**
     * Query parameter names read from incoming links with Uri.getQueryParameter, which matches
     * names case-sensitively.
     */
    public static final String URL_PARAM = "url";
    public static final String TOKEN_PARAM = "token";
    public static final String USER_TOKEN_PARAM = "userToken";
    public static final String FROM_PARAM = "from";
    public static final String BOOK_ID_PARAM = "bookid";
    public static final String TRACE_ID_PARAM = "traceid";
    public static final String BOOK_NAME_PARAM = "bookname";
    public static final String BOOK_PATH_PARAM = "bookPath";
    public static final String LAUNCH_TYPE_PARAM = "launchType";
    public static final String SHORTCUT_LABEL_PARAM = "shortcutLabel";
    public static final String ORIGIN_PARAM = "origin";
    public static final String SCENE_CODE_PARAM = "sceneCode";
    public static final String FROM_SOURCE_PARAM = "fromSource";
    public static final String CLOSE_BACK_PARAM = "closeback";
    public static final String BACK_FROM_PARAM = "backfrom";
    public static final String CHAP_ID_PARAM = "chapid";
    public static final String TYPE_PARAM = "type";
    public static final String PAGE_ID_PARAM = "pageid";
    public static final String IS_TTS_PARAM = "isTTS";
    public static final String CHAPTER_INDEX_PARAM = "chapterIndex";
    public static final String READ_POSITION_PARAM = "readPosition";
    /**
     * These values are compared with Uri.getLastPathSegment() in handleUri, not with the URI host.
     */
    public static final String WIDGET_READ_BOOK_HOST = "widgetreadbook";
    public static final String RECOMMEND_BOOK_HOST = "recommend_book";
    public static final String WELFARE_HOST = "welfare";
    public static final String CLEAR_CACHE_HOST = "clear_cache";
    public static final String TAB_HOST = "tab";
    public static final String REMOVE_COMPONENT_HOST = "remove_component";
    public static final String READ_BOOK_PATH = "/readbook";
    /**
     * Schemes accepted by isKnownScheme; SCHEME_TF equals the second entry.
     */
    public static final String[] SCHEME_NAMES = new String[]{"ireader", "djireadertf"};
    public static final String SCHEME_TF = "djireadertf";


    /**
     * 判断协议是否已知
     *
     * @param scheme 待验证协议名称
     * @return {@code true} 已知协议
     * {@code false} otherwise
     */
    public static boolean isKnownScheme(String scheme) {
        // Null and empty names return false before the loop; otherwise the match is exact and
        // case-sensitive, so "IReader" is not known.
        boolean is = false;
        if (TextUtils.isEmpty(scheme)) {
            return is;
        }
        for (int i = 0; i < SCHEME_NAMES.length; i++) {
            if (SCHEME_NAMES[i].equals(scheme)) {
                is = true;
                break;
            }
        }
        return is;
    }

    /**
     * Returns "" for a null Uri so callers such as putStartSource can compare without a null
     * check; a non-null Uri may still give null from getPath.
     */
    public static String getUriPath(Uri uri) {
        if (uri == null) {
            return "";
        }
        return uri.getPath();
    }

    /**
     * A null Uri yields "", but a parameter absent from a non-null Uri yields null from
     * getQueryParameter, so callers must handle both.
     */
    public static String getQueryParam(Uri uri, String name) {
        if (uri == null) {
            return "";
        }
        return uri.getQueryParameter(name);
    }

    /**
     * 查询是否有 Activity 能响应一个空 action 的 Intent；参数未被使用
     */
    public static boolean isActivityAvailable(String context) {
        boolean isAvailable = false;
        Context appContext = APP.getAppContext();
        PackageManager packageManager = appContext.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(new Intent(""), 0);
        if (activities != null && activities.size() > 0)
            isAvailable = true;
        else
            isAvailable = false;
        return isAvailable;
    }


    /**
     * The target URL arrives percent-encoded inside the url parameter and is decoded once here,
     * before trace parameters are appended.
     */
    private static void handleOpenUrl(Uri uri) {

        String url = uri.getQueryParameter(URL_PARAM);
        url = Uri.decode(url);

        String traceId = uri.getQueryParameter(TRACE_ID_PARAM);
        String from = uri.getQueryParameter(FROM_PARAM);
        String pageid = uri.getQueryParameter(PAGE_ID_PARAM);

        if (!TextUtils.isEmpty(url)) {
            url = appendTraceParams(traceId, from, pageid, url);
        }

        boolean closeBack = uri.getBooleanQueryParameter(CLOSE_BACK_PARAM, false);
        boolean backFrom = uri.getBooleanQueryParameter(BACK_FROM_PARAM, false);

        // Empty URLs and either back-stack flag go through EntranceNavigator.openUrl, which
        // receives the flags; only a plain non-empty URL is loaded into the current activity.
        if (TextUtils.isEmpty(url) || closeBack || backFrom) {
            EntranceNavigator.openUrl(url, closeBack, backFrom, from, false);
        } else { // try to open in the current activity
            Activity activity = APP.getCurrActivity();
            EntranceNavigator.openUrlInActivity(activity, url);
        }

        // The scm_bkstore event is sent whichever branch ran, including when url was empty.
        HashMap<String, String> map = new HashMap<>();
        map.put("traceId", traceId);
        map.put(FROM_PARAM, from);
        map.put(PAGE_ID_PARAM, pageid);
        map.put("schemeVersion", schemeVersion());
        BEvent.event("scm_bkstore", map);
    }

    private static void handleShowDetail(Uri uri) {
        String bookid = uri.getQueryParameter(BOOK_ID_PARAM);
        String traceId = uri.getQueryParameter(TRACE_ID_PARAM);
        String from = uri.getQueryParameter(FROM_PARAM);
        String pageid = uri.getQueryParameter(PAGE_ID_PARAM);
        boolean closeBack = uri.getBooleanQueryParameter(CLOSE_BACK_PARAM, false);
        boolean backFrom = uri.getBooleanQueryParameter(BACK_FROM_PARAM, false);
        // Without a book id nothing is opened or tracked; the id is appended directly to the
        // detail base URL.
        if (!TextUtils.isEmpty(bookid)) {
            String url = URL.URL_BOOK_ONLINE_DETAIL3 + bookid;
            url = appendTraceParams(traceId, from, pageid, url);
            EntranceNavigator.openUrl(url, closeBack, backFrom, from, false);
            HashMap<String, String> map = new HashMap<>();
            map.put(BOOK_ID_PARAM, bookid);
            map.put("traceId", traceId);
            map.put(FROM_PARAM, from);
            map.put(PAGE_ID_PARAM, pageid);
            map.put("schemeVersion", schemeVersion());
            BEvent.event("scm_detail", map);
        }
    }

    private static void handleDownloadBook(Uri uri) {
        int netWorkType = Device.getNetType();
        // A net type of -1 shows the network error toast and returns before the event is sent or
        // anything is added.
        if (netWorkType == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        String bookId = uri.getQueryParameter(BOOK_ID_PARAM);
        String traceId = uri.getQueryParameter(TRACE_ID_PARAM);
        String from = uri.getQueryParameter(FROM_PARAM);
        String pageid = uri.getQueryParameter(PAGE_ID_PARAM);
        HashMap<String, String> map = new HashMap<>();
        map.put("traceId", traceId);
        map.put(FROM_PARAM, from);
        map.put(BOOK_ID_PARAM, bookId);
        map.put(PAGE_ID_PARAM, pageid);
        map.put("schemeVersion", schemeVersion());
        // The event is sent before the id is parsed, so a non-numeric id is still tracked; the
        // NumberFormatException is then caught below and the shelf is left unchanged.
        BEvent.event("scm_dlbook", map);
        if (!TextUtils.isEmpty(bookId)) {
            try {
                PluginRely.addToBookShelf(Integer.parseInt(bookId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void handleReadBook(Uri uri) {
        try {
            String bookId = uri.getQueryParameter(BOOK_ID_PARAM);
            String bookName = uri.getQueryParameter(BOOK_NAME_PARAM);
            String chapId = uri.getQueryParameter(CHAP_ID_PARAM);
            String traceId = uri.getQueryParameter(TRACE_ID_PARAM);
            String from = uri.getQueryParameter(FROM_PARAM);
            String pageid = uri.getQueryParameter(PAGE_ID_PARAM);
            String type = uri.getQueryParameter(TYPE_PARAM);
            String addShelf = uri.getQueryParameter(ADD_SHELF_PARAM);
            // Links whose from is exactly "rta" are ignored entirely: nothing opens and no event
            // is sent.
            if (TextUtils.equals(from, "rta")) {
                return;
            }
            // A missing or non-numeric bookid or type throws here; the outer catch swallows it, so
            // the book is not opened and scm_rdbook is not sent.
            int id = Integer.valueOf(bookId);
            int mediaType = Integer.parseInt(type);
            if (TextUtils.isEmpty(chapId)) {
                chapId = "1";
            }
            // Example: bookid=123 with no chapid gives URL_BUTTONINFO +
            // "?source=toufang&bid=123&cid=1", then appendTraceParams adds &appkey, &traceid and
            // &pageid when present.
            String buttonDetailUrl = URL.URL_BUTTONINFO + "?source=toufang&bid=" + bookId + "&cid=" + chapId;
            String url = appendTraceParams(traceId, from, pageid, buttonDetailUrl);
            Bundle bundle = new Bundle();
            bundle.putString(Activity_BookBrowser_TXT.KEY_OPEN_SOURCE, "toufang");
            bundle.putString(OrderExt.INTENT_EXTRA_FROM, from);
            bundle.putString(OrderExt.INTENT_EXTRA_TRACE, traceId);
            bundle.putString(OrderExt.INTENT_EXTRA_PAGE, pageid);
            // Only an addshelf value of exactly "1" asks readBook to add the book to the shelf;
            // the bundle marks the open source and carries the trace fields.
            ShelfDataManager.readBook(id, bookName, mediaType, url, "1".equals(addShelf), bundle);

            HashMap<String, String> map = new HashMap<>();
            map.put("traceId", traceId);
            map.put(FROM_PARAM, from);
            map.put(BOOK_ID_PARAM, bookId);
            map.put(PAGE_ID_PARAM, pageid);
            map.put("schemeVersion", schemeVersion());
            BEvent.event("scm_rdbook", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理点击widget直接打开书籍的事件
     */
    private static void handleWidgetReadBook(Activity context, Uri uri) {
        try {
            String bookId = uri.getQueryParameter(BOOK_ID_PARAM);
            String bookName = uri.getQueryParameter(BOOK_NAME_PARAM);
            String chapId = uri.getQueryParameter(CHAP_ID_PARAM);
            String from = uri.getQueryParameter(FROM_PARAM);
            String type = uri.getQueryParameter(TYPE_PARAM);
            String isTTS = uri.getQueryParameter(IS_TTS_PARAM);
            String launchType = uri.getQueryParameter(LAUNCH_TYPE_PARAM);
            String chapterIndexStr = uri.getQueryParameter(CHAPTER_INDEX_PARAM);
            String readPosition = uri.getQueryParameter(READ_POSITION_PARAM);
            String bookPath = uri.getQueryParameter(BOOK_PATH_PARAM);
            int chapterIndex = 0;

            // A missing or malformed chapterIndex leaves index 0 instead of aborting the whole
            // widget action.
            try {
                chapterIndex = Integer.parseInt(chapterIndexStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Unlike chapterIndex, a bad bookid or type aborts everything through the outer catch,
            // even on the TTS path, because mediaType is parsed before isTTS is checked.
            int id = Integer.valueOf(bookId);
            int mediaType = Integer.parseInt(type);
            if (TextUtils.isEmpty(chapId)) {
                chapId = "1";
            }

            // Tracking failures are swallowed so they never stop the book from opening.
            try {
                JSONObject object = new JSONObject();
                object.put("position", "系统桌面");
                object.put("content", "点击推书组件");
                object.put("button", launchType);
                object.put("book_id", bookId);
                object.put("item_id", bookId);
                SensorsTracker.track("click_Item", object);
            } catch (Exception e) {

            }

            // A non-positive id opens the bookstore tab unless the shelf guide flag is set, in
            // which case nothing happens.
            if (id <= 0) {
                if (!GlobalFieldRely.isShowShelfGuide) {
                    PluginRely.jumpToMainPage(context, MineRely.parseTabIndex("bookstore"));
                }
            } else {
                if ("true".equals(isTTS)) {
                    // Speech starts directly only when the book record exists and its file is on
                    // disk; the cover uses the local cover path when cached, otherwise the cover
                    // URL for this id.
                    BookItem bookItem = DBAdapter.getInstance().queryBookID(id, 24);
                    if (bookItem != null && FILE.isExist(bookItem.mFile)) {
                        String bookCoverPath = PATH.getBookCoverPath(bookItem.mFile);
                        if (TextUtils.isEmpty(bookCoverPath) || !CacheManager.isCached(bookCoverPath)) {
                            bookCoverPath = BookshelfManager.getCoverUrl(0, id);
                        }
                        TTSSaveBean ttsSaveBean = TtsUtils.createTtsBean(bookItem.mBookID, bookItem.mFile, bookItem.mReadPosition,
                                bookItem.mCurChapIndex, bookItem.mCurChapName, false, bookCoverPath);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
                        bundle.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true);
                        bundle.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, bookItem.mReadTime);
                        TtsHelper.startTts(ttsSaveBean, true, true, bundle);
                    } else {
                        // Without a local file the book is opened normally, and this static flag
                        // asks the reader to start speech once opening succeeds.
                        WidgetUtil.needOpenTTSOnOpenBookSuccess = true;
                        Bundle bundle = new Bundle();
                        // bookPath is passed only when BookPathUtil accepts it; chapter index and
                        // read position are always passed.
                        if (BookPathUtil.isValidPath(bookPath)) {
                            bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, bookPath);
                        }
                        bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAPTER_INDEX, chapterIndex);
                        bundle.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, readPosition);
                        com.torbedor.iReader.Entrance.BookOpener.openBook(id, bundle);
                    }
                } else if (26 == mediaType) {
                    Intent intent = new Intent(context, ClubPlayerActivity.class);
                    intent.putExtra("reqType", mediaType);
                    intent.putExtra("albumId", id);
                    intent.putExtra("isPlay", true);
                    intent.putExtra("plugin_version", 0);
                    intent.putExtra("FilePath", bookPath);
                    intent.putExtra("newActivity", true);
                    String pluginUrl = DynPluginLauncher.getPluginPath("pluginwebdiff_djbookstore");
                    DynPluginLauncher.launch(context,
                            pluginUrl + "/ClubPlayerFragment", intent.getExtras());
                } else {
                    Bundle bundle = new Bundle();
                    if (BookPathUtil.isValidPath(bookPath)) {
                        bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, bookPath);
                    }
                    bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAPTER_INDEX, chapterIndex);
                    bundle.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, readPosition);
                    com.torbedor.iReader.Entrance.BookOpener.openBook(id, bundle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Renders the integer schemeVersion meta-data as a string, so a missing key or package gives
     * "-1".
     */
    private static String schemeVersion() {
        return getMetaDataInt("com.vellelor.cata.zyts", "schemeVersion") + "";
    }

    /**
     * Returns -1 when the package is not found or its meta-data lacks the key; per Bundle.getInt,
     * a key holding a non-int value returns 0.
     */
    public static int getMetaDataInt(String pkgName, String key) {
        try {
            PackageManager pm = APP.getAppContext().getPackageManager();
            Bundle bundle = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA).metaData;

            if (bundle != null && bundle.containsKey(key)) {
                return bundle.getInt(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }
        return -1;
    }

    /**
     * Sends a desktop-shortcut click event with property as the button value; null becomes "" so
     * the field is present, and a JSONException leaves whatever fields were already put.
     */
    public static void trackShortcutClick(String property) {
        if (property == null) {
            property = "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("position", "系统桌面");
            jsonObject.put("content", "系统桌面长按图标");
            jsonObject.put("button", property);
        } catch (JSONException e) {
        }
        LOG.E("test_cym", jsonObject.toString());
        MineRely.sensorsTrack("click_Item", jsonObject);
    }

    /**
     * Appends appkey, traceid and pageid in that order, each only when non-empty and each prefixed
     * with '&', e.g. url "a?x=1", from "f", pageid "p" gives "a?x=1&appkey=f&pageid=p".
     */
    private static String appendTraceParams(String traceId, String from,
                                            String pageid, String url) {
        if (!TextUtils.isEmpty(from)) {
            url += "&appkey=" + from;
        }

        if (!TextUtils.isEmpty(traceId)) {
            url += "&traceid=" + traceId;
        }

        if (!TextUtils.isEmpty(pageid)) {
            url += "&pageid=" + pageid;
        }
        return url;
    }

    /**
     * The activity that received the link is used for tab jumps, plugin launches and fragments;
     * the open-URL and ad-game handlers use APP.getCurrActivity() instead.
     */
    public static void handleUri(Activity activity, Uri uri) {

        String path = uri.getPath();
        // A URI without a path returns here, so shortcut actions must appear in the path, such as
        // "/welfare", rather than only as the host.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Exact comparison, so "/readbook/" or "/ReadBook" match no handler.
        if (path.equals(OPEN_URL_PATH)) {
            handleOpenUrl(uri);
        } else if (path.equals(SHOW_DETAIL_PATH)) {
            handleShowDetail(uri);
        } else if (path.equals(DOWNLOAD_BOOK_PATH)) {
            handleDownloadBook(uri);
        } else if (path.equals(READ_BOOK_PATH)) {
            handleReadBook(uri);
        } else if (path.equals(OPEN_AD_GAME_PATH)) {
            // The whole raw query string is passed on as the target to open in the current
            // activity.
            PluginRely.startActivityOrFragment(APP.getCurrActivity(), uri.getQuery(), null);
        } else if (path.equals(TAB_PATH) && TextUtils.equals(uri.getLastPathSegment(), TAB_HOST)) {
            String tab = uri.getQueryParameter("tab");
            LOG.I("换量", "scheme 协议拦截 --> tab  : " + tab);
            String tabToken = buildConvertParams(uri);
            // Only the logged copy has the user_token value replaced with ***; the unmasked string
            // goes into the bundle, and an empty result jumps to the tab without a bundle.
            LOG.I("换量", "scheme 协议拦截 --> 拼接后参数  : " + tabToken.replaceAll("user_token=[^&]*", "user_token=***"));
            if (!TextUtils.isEmpty(tabToken)) {
                Bundle bundle = new Bundle();
                bundle.putString("param_welfare_page_token", tabToken);
                PluginRely.jumpToMainPage(activity, bundle, MineRely.parseTabIndex(tab));
            } else {
                PluginRely.jumpToMainPage(activity, MineRely.parseTabIndex(tab));
            }
        }

        // This second dispatch runs after the path dispatch, not instead of it, and matches only
        // the last segment, so a path such as "/x/welfare" reaches the welfare branch.
        String lapth = uri.getLastPathSegment();
        String shortcutLabel = uri.getQueryParameter(SHORTCUT_LABEL_PARAM);
        if (TextUtils.equals(lapth, RECOMMEND_BOOK_HOST)) {
            String bookPath = uri.getQueryParameter(BOOK_PATH_PARAM);
            String bookId = uri.getQueryParameter(BOOK_ID_PARAM);
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", "recommend_book," + "bookId:" + bookId + ",bookPath:" + bookPath);
            }
            // Order of preference: a read-history entry for the id, then an existing local file,
            // then opening by id, and finally the bookstore tab when no id was given.
            ReadHistoryModel model = null;
            if (!TextUtils.isEmpty(bookId)) {
                model = ReadHistoryManager.getInstance()
                        .queryByBookId(bookId);
            }
            if (model != null) {
                PluginRely.openBook(model);
            } else if (!TextUtils.isEmpty(bookPath) && FILE.isExist(bookPath)) {
                PluginRely.openBook(bookPath, true);
            } else {
                if (!TextUtils.isEmpty(bookId)) {
                    com.torbedor.iReader.Entrance.BookOpener.openBookById(bookId, null);
                } else {
                    PluginRely.jumpToMainPage(activity, MineRely.parseTabIndex("bookstore"));
                }
            }
            trackShortcutClick(shortcutLabel);
        } else if (TextUtils.equals(lapth, WELFARE_HOST)) {
            String url = uri.getQueryParameter(URL_PARAM);
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", "welfare,url:" + url);
            }
            // A url equal to "welfare" is treated like no url and opens the welfare tab.
            if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, WELFARE_HOST)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("newActivity", true);
                DynPluginLauncher.launch(activity, url, bundle);
            } else {
                PluginRely.jumpToMainPage(activity, MineRely.parseTabIndex("welfare"));
            }
            trackShortcutClick(shortcutLabel);
        } else if (TextUtils.equals(lapth, CLEAR_CACHE_HOST)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", "clear_cache");
            }
            // The cache-clearing fragment opens only from an ActivityBase, but the click is
            // tracked either way.
            if (activity instanceof ActivityBase) {
                ((ActivityBase) activity)
                        .getCoverFragmentManager()
                        .startFragment(new ClearCacheFragment());
            }
            trackShortcutClick(shortcutLabel);
        } else if (TextUtils.equals(lapth, WIDGET_READ_BOOK_HOST)) {//书架推书组件处理逻辑
            // Widget taps skip trackShortcutClick; handleWidgetReadBook sends its own click_Item
            // event.
            handleWidgetReadBook(activity, uri);
        } else if (TextUtils.equals(lapth, REMOVE_COMPONENT_HOST)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", "remove_component");
            }
            Bundle bundle = new Bundle();
            PluginRely.startActivityOrFragment(activity, URL.URL_HOW_TO_REMOVE_COMPONENT, bundle);
            trackShortcutClick(shortcutLabel);
        }

    }

    /**
     * 校验及拼接换量相关参数
     */
    private static String buildConvertParams(Uri uri) {
        // Builds an '&'-prefixed fragment from origin, sceneCode and userToken, e.g. sceneCode=s1
        // and userToken=abc give "&convert_tag=s1&user_token=abc"; with none present it is empty.
        // origin contributes only for the one literal value checked.
        StringBuilder convertParams = new StringBuilder();

        String originParam = uri.getQueryParameter(ORIGIN_PARAM);
        if (!TextUtils.isEmpty(originParam)) {
            if ("alipay".equals(originParam)) {

                LOG.I("换量", "scheme 协议拦截 --> 协议含有alipays:// 新增  &fromSource=alipay_convert");
                convertParams.append("&fromSource=alipay_convert");
            }
        }

        String sceneCodeParam = uri.getQueryParameter(SCENE_CODE_PARAM);
        if (!TextUtils.isEmpty(sceneCodeParam)) {
            LOG.I("换量", "scheme 协议拦截 --> sceneCode ： " + sceneCodeParam);
            convertParams.append("&convert_tag=").append(sceneCodeParam);
        }

        String tokenParam = uri.getQueryParameter(USER_TOKEN_PARAM);
        if (!TextUtils.isEmpty(tokenParam)) {
            LOG.I("换量", "scheme 协议拦截 --> userToken ： ***");
            convertParams.append("&user_token=").append(tokenParam);
        }

        return convertParams.toString();
    }


    /**
     * Sets start_source on the given analytics object from the launching intent; a null data Uri
     * gives an empty path and the active-start label.
     */
    public static void putStartSource(JSONObject jsonObject, Intent intent) throws JSONException {
        Uri uri = intent.getData();
        String path = DeepLinkRouter.getUriPath(uri);
        if (DeepLinkRouter.READ_BOOK_PATH.equals(path)) {
            String bookId = DeepLinkRouter.getQueryParam(uri, DeepLinkRouter.BOOK_ID_PARAM);

            String chapId = DeepLinkRouter.getQueryParam(uri, DeepLinkRouter.CHAP_ID_PARAM);

            String launchType = DeepLinkRouter.getQueryParam(uri, DeepLinkRouter.LAUNCH_TYPE_PARAM);

            jsonObject.put("item_id", bookId);
            jsonObject.put("chapters_id", chapId);
            // A null or unrecognised launchType falls to the link label, while values beginning
            // with "tf_" are stored as they are.
            if ("qr".equals(launchType)) {
                jsonObject.put("start_source", "二维码启动");
            } else if (launchType != null && launchType.startsWith("tf_")) {
                jsonObject.put("start_source", launchType);
            } else {
                jsonObject.put("start_source", "链接启动");
            }
        } else {
            jsonObject.put("start_source", "主动启动");
        }
    }
}
