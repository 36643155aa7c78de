/*
 * Manages the app's dynamic launcher shortcuts on Android 7.1 and later: shortcuts for clearing
 * cache, a welfare gift, book recommendation and removing the desktop widget. Each shortcut opens
 * WelcomeActivity through a VIEW intent whose data URI carries a host naming the action and query
 * parameters such as the label. setDefaultShortcuts adds whichever default entries are missing.
 * fetchDesktopMenu and the publish methods later rewrite the welfare and book entries in place.
 * Those rewrites go through ShortcutManager.updateShortcuts, which only changes shortcuts that
 * already exist, so the defaults must be added first.
 */
package com.torbedor.iReader.widget;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.vellelor.cata.zyts.R;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;
import com.torbedor.widge.widget.WidgetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：支持动态添加的Shortcut，只在 Android 7.1 及以上支持
 */
public class ShortcutHelper {
    /**
     * Log tag shared by every debug-only log call in this class.
     */
    public static final String TAG = "dj_shortcut";

    /**
     * Fixed shortcut ids; setDefaultShortcuts and the publish methods reuse the same id so a later
     * publish replaces the default entry instead of adding a second one.
     */
    public static final String ID_CLEAR_CACHE = "shortcut_id_1";
    public static final String ID_WELFARE = "shortcut_id_2";
    public static final String ID_RECOMMEND_BOOK = "shortcut_id_3";
    public static final String ID_REMOVE_COMPONENT = "shortcut_id_4";

    /**
     * Default labels, used when no server content or book name is available.
     */
    public static final String LABEL_CLEAR_CACHE = "手机内存不足";
    public static final String LABEL_WELFARE = "阅读领礼包";
    public static final String LABEL_RECOMMEND_BOOK = "最热内容推荐";
    public static final String LABEL_REMOVE_COMPONENT = "移除桌面组件";

    /**
     * Holds the welfare shortcut settings parsed from the server's desktop menu body; only content
     * and url reach the shortcut, jumpType is stored but not read by this class.
     */
    public static class WelfareConfig {
        public static int JUMP_TYPE_DEFAULT = 1;
        public static int JUMP_TYPE_ALT = 2;

        private String content;
        private int jumpType;
        private String url;

        public WelfareConfig(String content, int jumpType, String url) {
            this.content = content;
            this.jumpType = jumpType;
            this.url = url;
        }

        /**
         * Returns null when data or its "withdrawConf" object is missing, and
         * publishWelfareShortcut then falls back to its built-in default. Missing fields become
         * content "" (optString's default), jumpType 1 and url "welfare".
         */
        public static WelfareConfig parse(JSONObject data) {
            if (null != data) {
                JSONObject withdrawConf = data.optJSONObject("withdrawConf");
                if (null != withdrawConf) {
                    String content = withdrawConf.optString("content");
                    int jumpType = withdrawConf.optInt("jumpType", 1);
                    String url = withdrawConf.optString("url", "welfare");
                    return new WelfareConfig(content, jumpType, url);
                }
            }
            return null;
        }

        public String getContent() {
            return content;
        }

        public int getJumpType() {
            return jumpType;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setJumpType(int jumpType) {
            this.jumpType = jumpType;
        }

        public String getUrl() {
            return url;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * 后台添加快捷键
     */
    public static void fetchDesktopMenu() {
        // Requests the desktop menu config asynchronously; the listener below is the only place
        // the response is handled, so nothing is returned to the caller.
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent httpEvent, int what, Object data) {
                // Only two event codes are acted on: 0 is logged as an error and 5 delivers the
                // response text; every other code is ignored.
                switch (what) {
                    case 0: {
                        if (PluginRely.isDebuggable())
                            LOG.I(TAG, "http:EVENT_ON_ERROR");
                        break;
                    }

                    case 5: {
                        if (null != data) {
                            try {
                                // data is cast to String here, so the channel must deliver the
                                // response body as text for this event.
                                JSONObject dataJson = new JSONObject((String) data);
                                int code = dataJson.optInt("code");
                                // A nonzero code or a missing body leaves the current welfare
                                // shortcut untouched; only a successful body triggers a republish.
                                if (code == 0) {
                                    JSONObject body = dataJson.optJSONObject("body");
                                    if (null != body) {
                                        if (PluginRely.isDebuggable())
                                            LOG.I(TAG, "http:body：" + body.toString());
                                        //使用body更新,快捷方式展示
                                        publishWelfareShortcut(WelfareConfig.parse(body));

                                    } else {
                                        if (PluginRely.isDebuggable())
                                            LOG.I(TAG, "http:body是null");
                                    }
                                } else {
                                    if (PluginRely.isDebuggable())
                                        LOG.I(TAG, "http:code：" + code);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (PluginRely.isDebuggable())
                                    LOG.I(TAG, "http:data转换JSONObject异常");
                            }
                        } else {
                            if (PluginRely.isDebuggable())
                                LOG.I(TAG, "http:data是null");
                        }
                        break;
                    }
                }
            }
        });
        // The request is signed with the current user name via addHashSignature before being
        // encoded into the query string.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("usr", PluginRely.getUserName());
        BaseAccountHandler.addHashSignature(hashMap);
        String param = Util.getUrledParamStr(hashMap);
        httpChannel.getUrlString(URL.appendURLParamNoSign(URL.URL_DESKTOP_MENU + param));
    }

    /**
     * 设置默认的动态快捷方式
     */
    public static void setDefaultShortcuts() {
        // Below Android 7.1 the method does nothing, since ShortcutManager does not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            if (PluginRely.isDebuggable())
                LOG.I(TAG, "设置默认信息");
            ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            // Stays null if the service is unavailable; containsShortcut treats null as empty, so
            // every default would be built but then not added at the final null check.
            List<ShortcutInfo> dynamicShortcuts = null;
            if (null != shortcutManager) {
                dynamicShortcuts = shortcutManager.getDynamicShortcuts();
            }

            if (PluginRely.isDebuggable()) {
                if (!Util.isEmpty(dynamicShortcuts)) {
                    for (ShortcutInfo shortcut : dynamicShortcuts) {
                        String message = "setDefaultShortcut: " + shortcut.getId() + ",toString:" + shortcut;
                    }
                }

                // In debuggable builds only, removes the dynamic shortcut with this fixed id
                // before the app's own defaults are added.
                if (containsShortcut(dynamicShortcuts, "com.squareup.leakcanary.dynamic_shortcut")) {
                    removeDynamicShortcuts(Arrays.asList("com.squareup.leakcanary.dynamic_shortcut"));
                }
            }

            List<ShortcutInfo> shortcutInfoList = new ArrayList<>();

            // Each default is added only when its id is missing, so a label already set by
            // publishBookShortcut or publishWelfareShortcut is not reset to the default on every
            // call.
            if (!containsShortcut(dynamicShortcuts, ID_CLEAR_CACHE)) {
                String shortcutLabel = LABEL_CLEAR_CACHE;
                ShortcutInfo clearCacheShortcut = createShortcut(ID_CLEAR_CACHE, shortcutLabel, createLaunchIntent("clear_cache", shortcutLabel), R.drawable.shortcut_icon_clear_cache);
                shortcutInfoList.add(clearCacheShortcut);
            }

            if (!containsShortcut(dynamicShortcuts, ID_WELFARE)) {
                String shortcutLabel = LABEL_WELFARE;
                ShortcutInfo task = createShortcut(ID_WELFARE, shortcutLabel, createLaunchIntent("welfare", shortcutLabel), R.drawable.shortcut_icon_gift);
                shortcutInfoList.add(task);
            }


            if (!containsShortcut(dynamicShortcuts, ID_RECOMMEND_BOOK)) {
                String shortcutLabel = LABEL_RECOMMEND_BOOK;
                ShortcutInfo task = createShortcut(ID_RECOMMEND_BOOK, shortcutLabel, createLaunchIntent("recommend_book", shortcutLabel), R.drawable.shortcut_icon_recommend_book);
                shortcutInfoList.add(task);
            }

            // The remove-widget shortcut is added only while a desktop widget is currently placed,
            // according to WidgetUtil.curHasAddWidget.
            ShortcutInfo removeComponent = createRemoveComponentShortcut();
            if (null != removeComponent
                    && WidgetUtil.curHasAddWidget() && !containsShortcut(dynamicShortcuts, removeComponent.getId())) {
                shortcutInfoList.add(removeComponent);
            }

            // The list is submitted once in a single call, and skipped when every shortcut already
            // exists.
            if (null != shortcutManager && !shortcutInfoList.isEmpty()) {
                shortcutManager.addDynamicShortcuts(shortcutInfoList);
            }
        }
    }

    /**
     * 创建移除桌面快捷方式组件信息
     */
    public static ShortcutInfo createRemoveComponentShortcut() {
        String shortcutLabel = LABEL_REMOVE_COMPONENT;
        return createShortcut(ID_REMOVE_COMPONENT, shortcutLabel, createLaunchIntent("remove_component", shortcutLabel), R.drawable.shortcut_icon_remove_component);
    }


    /**
     * 用于更新书架快捷方式信息
     */
    public static void updateBookShortcut(BookItem book) {
        // Uses the item's name, id (converted with String.valueOf) and file path; a null item is
        // only logged.
        if (null != book) {
            publishBookShortcut(book.mName, String.valueOf(book.mBookID), book.mFile);
        } else {
            if (PluginRely.isDebuggable())
                LOG.I(TAG, "updateBookInfo:BookItem是空");
        }
    }

    /**
     * Replaces the recommend-book shortcut so it opens the given book. Because updateShortcuts
     * only changes existing shortcuts, this has no effect unless ID_RECOMMEND_BOOK was already
     * added, for example by setDefaultShortcuts.
     */
    public static void publishBookShortcut(String bookName, String bookId, String bookPath) {
        // An empty name or id aborts before anything is built; bookPath is optional.
        if (TextUtils.isEmpty(bookName)) {
            if (PluginRely.isDebuggable())
                LOG.I(TAG, "updateBookInfo:bookName是空");
            return;
        }


        if (TextUtils.isEmpty(bookId)) {
            if (PluginRely.isDebuggable())
                LOG.I(TAG, "updateBookInfo:bookId是空");
            return;
        }


        String shortLabel = TextUtils.isEmpty(bookName) ? LABEL_RECOMMEND_BOOK : bookName;
        HashMap<String, String> params = new HashMap<>();
        params.put("shortcutLabel", shortLabel);
        params.put("bookid", bookId);

        // bookPath is added to the URI only when present, so the receiving activity must handle
        // its absence.
        if (!TextUtils.isEmpty(bookPath)) {
            params.put("bookPath", bookPath);
        }

        if (PluginRely.isDebuggable())
            LOG.I(TAG, "updateBookInfo:" + ",bookName:" + bookName + ",bookId:" + bookId + ",bookPath:" + bookPath);
        ShortcutInfo task = createShortcut(ID_RECOMMEND_BOOK, shortLabel, buildWelcomeIntent("recommend_book", params), R.drawable.shortcut_icon_recommend_book);
        List<ShortcutInfo> shortcutInfoList = new ArrayList<>();
        shortcutInfoList.add(task);
        updateShortcuts(shortcutInfoList);
    }

    /**
     * 后台配置的阅读领礼包快捷方式
     */
    public static void publishWelfareShortcut(WelfareConfig config) {
        // A null config falls back to the default label, JUMP_TYPE_ALT and url "welfare".
        if (null == config) {
            config = new WelfareConfig(LABEL_WELFARE, WelfareConfig.JUMP_TYPE_ALT, "welfare");
        }

        String content = config.getContent();
        // An empty server content keeps the default label, so the shortcut never shows a blank
        // title.
        String shortLabel = TextUtils.isEmpty(content) ? LABEL_WELFARE : content;
        HashMap<String, String> params = new HashMap<>();
        params.put("shortcutLabel", shortLabel);
        String url = config.getUrl();
        if (!TextUtils.isEmpty(url))
            params.put("url", url);

        if (PluginRely.isDebuggable())
            LOG.I(TAG, "updateBookInfo:" + ",shortLabel:" + shortLabel + ",url:" + url);
        // Like the book shortcut, this only updates an existing ID_WELFARE shortcut and adds none.
        ShortcutInfo task = createShortcut(ID_WELFARE, shortLabel, buildWelcomeIntent("welfare", params), R.drawable.shortcut_icon_gift);
        List<ShortcutInfo> shortcutInfoList = new ArrayList<>();
        shortcutInfoList.add(task);
        updateShortcuts(shortcutInfoList);
    }

    /**
     * 创建ShortcutInfo 只在 Android 7.1 及以上支持
     *
     * @param shortLabel 显示的label名称
     * @param intent     参数
     */
    public static ShortcutInfo createShortcut(String id, String shortLabel, Intent intent, int icon) {
        // Returns null below Android 7.1; callers that can run on older versions must check for
        // null before using the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // The same text is used for both the short and the long label.
            return new ShortcutInfo.Builder(APP.getAppContext(), id)
                    .setShortLabel(shortLabel)
                    .setLongLabel(shortLabel)
                    .setIcon(Icon.createWithResource(APP.getAppContext(), icon))
                    .setIntent(intent)
                    .build();
        }
        return null;
    }

    /**
     * 更新或替换所有动态快捷方式
     *
     * @param shortcutInfoList
     */
    public static void replaceDynamicShortcuts(List<ShortcutInfo> shortcutInfoList) {
        // Removes every dynamic shortcut first, so an empty or null list leaves the launcher with
        // no dynamic shortcuts at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            if (null != shortcutManager) {
                shortcutManager.removeAllDynamicShortcuts();
                if (!Util.isEmpty(shortcutInfoList)) {
                    shortcutManager.addDynamicShortcuts(shortcutInfoList);
                } else {
                    if (PluginRely.isDebuggable())
                        LOG.I(TAG, "shortcutInfoList是空");
                }
            } else {
                if (PluginRely.isDebuggable())
                    LOG.I(TAG, "没有获取到ShortcutManager");
            }
        } else {
            if (PluginRely.isDebuggable())
                LOG.I(TAG, "本版本不支持，Android7.1及以上才支持！");
        }
    }


    /**
     * 移除所有动态快捷方式
     */
    public static void clearDynamicShortcuts() {
        // Unlike the other ShortcutManager helpers, this one logs nothing when the version or the
        // service is unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            if (PluginRely.isDebuggable()) {
                LOG.I(TAG, "removeAllDynamicShortcuts");
            }

            if (null != shortcutManager) {
                shortcutManager.removeAllDynamicShortcuts();
            }
        }
    }

    /**
     * 更新已有的快捷方式
     */
    private static void updateShortcuts(List<ShortcutInfo> info) {
        // ShortcutManager.updateShortcuts only changes shortcuts whose ids already exist; ids that
        // are not present are ignored, and nothing new is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            if (null != shortcutManager) {
                if (!Util.isEmpty(info)) {
                    shortcutManager.updateShortcuts(info);
                } else {
                    if (PluginRely.isDebuggable())
                        LOG.I(TAG, "shortcutInfoList是空");
                }
            } else {
                if (PluginRely.isDebuggable())
                    LOG.I(TAG, "没有获取到ShortcutManager");
            }
        } else {
            if (PluginRely.isDebuggable())
                LOG.I(TAG, "本版本不支持，Android7.1及以上才支持！");
        }
    }

    /**
     * 创建参数提供给Activity
     *
     * @param params 参数
     * @return 组装参数
     */
    private static Intent buildWelcomeIntent(String host, Map<String, String> params) {
        // An explicit class target plus ACTION_VIEW means only WelcomeActivity receives the
        // shortcut, and it reads the action from the URI host and parameters.
        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), WelcomeActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = buildShortcutUri(host, params);
        intent.setData(uri);
        return intent;
    }

    /**
     * 创建参数提供给Activity
     *
     * @param host  host
     * @param label 提示名称
     * @return 组装参数
     */
    private static Intent createLaunchIntent(String host, String label) {
        // Default shortcuts carry only their label; the book and welfare shortcuts add more
        // parameters through buildWelcomeIntent directly.
        HashMap<String, String> params = new HashMap<>();
        params.put("shortcutLabel", label);
        return buildWelcomeIntent(host, params);
    }

    /**
     * Returns false below Android 7.1 or for a null or empty list. Null entries are skipped, and
     * TextUtils.equals also accepts a null id.
     */
    public static boolean containsShortcut(List<ShortcutInfo> shortcutInfos, String id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return false;
        }

        if (Util.isEmpty(shortcutInfos)) {
            return false;
        }

        for (ShortcutInfo shortcutInfo : shortcutInfos) {
            if (null != shortcutInfo) {
                if (TextUtils.equals(id, shortcutInfo.getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Removes only the listed dynamic ids; an empty or null list is logged and ignored.
     */
    public static void removeDynamicShortcuts(List<String> shortcutIds) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            if (null != shortcutManager) {
                if (!Util.isEmpty(shortcutIds)) {
                    shortcutManager.removeDynamicShortcuts(shortcutIds);
                } else {
                    if (PluginRely.isDebuggable())
                        LOG.I(TAG, "shortcutIds是空");
                }
            } else {
                if (PluginRely.isDebuggable())
                    LOG.I(TAG, "没有获取到ShortcutManager");
            }
        } else {
            if (PluginRely.isDebuggable())
                LOG.I(TAG, "本版本不支持，Android7.1及以上才支持！");
        }
    }

    /**
     * Reads the live dynamic shortcut list from the system on every call, rather than from any
     * list a caller holds.
     */
    public static boolean hasDynamicShortcut(String id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return false;
        }

        ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
        if (null == shortcutManager) {
            return false;
        }

        List<ShortcutInfo> shortcutInfos = shortcutManager.getDynamicShortcuts();
        return containsShortcut(shortcutInfos, id);
    }

    private static Uri buildShortcutUri(String host, Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("djireadertf");
        builder.authority("com.vellelor.cata.zyts");
        builder.appendPath(host);
        if (!Util.isEmpty(params)) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return builder.build();
    }

}
