/*
 * Decides when to show a recommended-book popup and supplies it with books. From the library page,
 * onFragmentShown checks the stored cold-start date, the daily limit and the login, then asks the
 * server for yesterday's reading time and loads books only if it was under the minimum.
 * showRecBookDialogFrom checks only the daily limit before loading. loadRecommendBooks replaces
 * the shared static book list, resets the rotation index and posts showRecBookDialog to the UI
 * thread. The dialog shows one book at a time and cycles through the list. dialogSource, recBooks
 * and nextBookIndex are static, so every caller shares them.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vellelor.cata.zyts.util.UrlParamUtil;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.RecBookDialog;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ConfigCallback;
import com.torbedor.iReader.read.task.RecommendBookFetcher;
import com.torbedor.iReader.sign.SignHelper;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecBookDialogManager {

    public static final String TAG = "RecBookDialog";

    public static int dialogSource = 0;// 弹窗入口，传给 RecBookDialog
    public static final ArrayList<RecBook> recBooks = new ArrayList<>();
    private static final int MIN_TOTAL_READ_TIME = 20; // 最小总阅读时长
    private static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * Position of the next book to show; it is reset to 0 whenever a new list is loaded.
     */
    private static int nextBookIndex = 0;

    /**
     * 轮询获取下一本书的索引，列表翻完时从头开始
     */
    private static int pollNextBookIndex() {
        int index;
        // With three books, successive calls return 0, 1 and 2; the fourth call finds the index at
        // 3, returns 0 and sets it to 1. On an empty list this returns 0, so callers must check
        // for emptiness first.
        if (nextBookIndex < recBooks.size()) {
            index = nextBookIndex;
            nextBookIndex = index + 1;
        } else {
            nextBookIndex = 1;
            index = 0;
        }
        return index;
    }


    /**
     * 请求前一天阅读时间
     */
    private static void requestYesterdayReadTime(Activity activity) {
        Map<String, String> params = new HashMap<>();
        // The fixed timestamp minus 24 hours, formatted as yyyy-MM-dd, gives yesterday's date.
        String timeDate = Util.getTimeFormatStr(new Date(DATE.getFixedTimeStamp() - ONE_DAY_MILLIS), "yyyy-MM-dd");
        params.put("usr", Account.getInstance().getUserName());
        params.put("date", timeDate);
        params.put("actions", "reading");
        try {
            String url = PluginRely.appendURLParam(URL.URL_READ_TIME_DAY_INFO);
            // The parameter is added only when the appended URL does not already carry it, so it
            // is never duplicated.
            if (!url.contains("&p29=")) {
                url = url + "&p29=" + "zy30096f";
            }
            // Signing runs before buildQuery, so the query appended next is built from params
            // after signing.
            BaseAccountHandler.signUrlParams(url, params);
            url += "&" + UrlParamUtil.buildQuery(params, "usr");
            PluginRely.getUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(int tag, Object msg, Object... args) {
                    // Only responses with tag 5 are parsed; any other tag is ignored.
                    if (tag == 5) {
                        try {
                            LOG.D(TAG, "前一天阅读时间结果：" + msg);
                            JSONObject resultJson = new JSONObject((String) msg);
                            int code = resultJson.optInt("code");
                            if (0 == code) {
                                JSONObject body = resultJson.optJSONObject("body");
                                if (body != null) {
                                    int total_time = body.optInt("total_time");
                                    // A missing total_time reads as 0 through optInt, which also
                                    // passes this check and loads the books.
                                    if (total_time < MIN_TOTAL_READ_TIME) {
                                        loadRecommendBooks(activity);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            LOG.e(e);
                        }
                    }
                }
            }, null);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 今天是否与记录的冷启动日期不同
     */
    private static boolean isColdDateChanged() {
        // A missing stored date reads as an empty string, which never equals today, so the check
        // passes.
        return !SignHelper.getTodayDate().equalsIgnoreCase(SPHelperTemp.getInstance().getString("sp_key_rec_book_dialog_cold_date", ""));
    }


    public static class RecBook {
        public int bookId;
        public String bookName;
        public String picUrl;
        public String desc;
        public String url;
        public String author;
        public String txtUrl;
        public ChapterPreview preview;
        public String bookRating;


        public static RecBook fromJson(JSONObject json) {
            RecBook item = new RecBook();
            item.bookId = json.optInt("id");
            item.bookName = json.optString("bookName");
            item.picUrl = json.optString("picUrl");
            item.desc = json.optString("desc");
            item.url = json.optString("url");
            item.author = json.optString("author");
            item.txtUrl = json.optString("txtUrl");
            // When the key is absent, preview stays null and the dialog gets a book without
            // chapter data.
            if (json.has("preview")) {
                item.preview = ChapterPreview.fromJson(json.optJSONObject("preview"));
            }

            item.bookRating = json.optString("bookRating");
            return item;
        }
    }

    public static class ChapterPreview {

        public String firstChapterUrl;
        public String nextChapterEnc;

        public static ChapterPreview fromJson(JSONObject json) {
            ChapterPreview item = new ChapterPreview();
            item.nextChapterEnc = json.optString("nextChapterEncStr");
            item.firstChapterUrl = json.optString("firstChapterUrl");
            return item;
        }
    }

    /**
     * Holds minimum and maximum reading times, an intercept count and an interval as plain values.
     */
    public static class ReadTimeConfig {
        public int maxReadTime; // 最长阅读时间
        public int minReadTime; // 最短阅读时间
        public int interceptCount; // 拦截次数
        public int interceptIntervalTime; // 拦截间隔时间

        @NonNull
        @Override
        public String toString() {
            return "minReadTime:" + minReadTime + " maxReadTime:" + maxReadTime + " interceptCount:" + interceptCount + " interceptIntervalTime:" + interceptIntervalTime;
        }
    }

    public static boolean canShowToday() {
        int count = AdUtil.getTodayCount("sp_key_rec_book_dialog_count");
        // Allows at most one display per day, counted by the same key that showRecBookDialog
        // increments.
        return count < 1;
    }

    /**
     * 显示推荐书籍提升弹窗
     */
    public static void showRecBookDialog(Activity context, OnDialogActionListener listener) {
        // An empty list can happen if a fetch failed or returned no books; showing nothing avoids
        // calling get on an empty list.
        if (Util.isEmpty(recBooks)) {
            return;
        }
        RecBookDialog recBookDialog = new RecBookDialog(context);
        // This local variable hides the static field of the same name. It holds the index just
        // taken, which is passed to the dialog together with the book.
        int nextBookIndex = pollNextBookIndex();
        recBookDialog.setDialogSource(dialogSource);
        recBookDialog.setBook(recBooks.get(nextBookIndex), nextBookIndex);
        recBookDialog.setOnActionListener(new RecBookDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                // Quick repeated taps are dropped so one tap does not fire the listener twice.
                if (Util.inQuickClick())
                    return;
                if (listener != null) {
                    listener.onDialogClick();
                }
            }

            @Override
            public void onNextBook(RecBookDialog dialog) {
                if (Util.inQuickClick())
                    return;
                int nextBookIndex = pollNextBookIndex();
                // Reuses the open dialog with the next book in the rotation instead of opening a
                // new one.
                dialog.setBook(recBooks.get(nextBookIndex), nextBookIndex);
            }
        });
        recBookDialog.show();
        // The daily count goes up only after show, so an empty list or an early return does not
        // use up the day's display.
        AdUtil.setTodayCount("sp_key_rec_book_dialog_count");
    }


    public static void loadRecommendBooks(final Activity activity) {
        if (activity == null) {
            return;
        }
        // If the exit-app dialog has already been shown today, no books are fetched and this popup
        // is not shown.
        int count = AdUtil.getTodayCount("sp_exit_app_dialog_show_count");
        if (count >= 1) {
            return;
        }
        RecommendBookFetcher fetcher = new RecommendBookFetcher();
        fetcher.fetchRecommendBooks("power_up_recommend_v3", new ConfigCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A missing code defaults to -1 and counts as failure. The exception thrown
                    // here is caught below and logged, and recBooks is left unchanged.
                    int code = response.optInt("code", -1);
                    if (code != 0) {
                        throw new JSONCodeException(code, response.optString("msg"));
                    }
                    final JSONArray books = response.getJSONObject("body").getJSONArray("books");
                    // The old list is cleared and the index reset before refilling, so the first
                    // book shown is the first one returned. If an entry fails to parse, the list
                    // stays partly filled and no dialog is shown.
                    recBooks.clear();
                    nextBookIndex = 0;
                    for (int i = 0; i < books.length(); i++) {
                        RecBook book = RecBook.fromJson(books.getJSONObject(i));
                        recBooks.add(book);
                    }
                    // The dialog is created inside a Runnable posted to the UI thread, not
                    // directly in the callback.
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null listener means confirming in this path only passes the
                            // quick-click check and does nothing else.
                            showRecBookDialog(activity, null);
                        }
                    });
                } catch (Exception e) {
                    LOG.e(e);
                }
            }

            @Override
            public void onFail() {

            }
        }, null);
    }

    /**
     * 提供外部的调用方法
     *
     * @param activity 弹窗所在页面
     * @param source   弹窗入口
     */
    public static void showRecBookDialogFrom(final Activity activity, int source) {
        if (!canShowToday()) {
            return;
        }
        // The source is stored in a static field and read when the dialog is built, so the latest
        // call to set it decides the value passed on.
        RecBookDialogManager.dialogSource = source;
        loadRecommendBooks(activity);
    }

    public static void showRecBookDialogDefault(final Activity activity) {
        // The default entry uses source 2; the library-page path uses 1.
        showRecBookDialogFrom(activity, 2);
    }

    /**
     * 页面展示时检查是否弹窗
     *
     * @param activity     弹窗所在页面
     * @param fragmentName 展示的页面名称
     */
    public static void onFragmentShown(Activity activity, String fragmentName) {
        // Any other page name returns without doing anything.
        if ("BookLibraryFragment".equals(fragmentName)) {
            if (!isColdDateChanged()) {
                return;
            }
            if (!canShowToday()) {
                return;
            }

            // Yesterday's reading time is requested per user name, so users who are not logged in
            // are skipped.
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                return;
            }
            dialogSource = 1;
            requestYesterdayReadTime(activity);
        }
    }

    public interface OnDialogActionListener {
        void onDialogClick();
    }
}
