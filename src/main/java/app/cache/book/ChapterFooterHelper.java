/*
 * Drives the end-of-chapter recommendation card and the reward or check-in page shown between
 * reading pages. loadRecommendations builds an MD5 cache key from the book id, or the name for
 * local books, and either reads a cache younger than a day on TaskExecutor or calls
 * requestRecommend, which posts to the server, caches covers and JSON, sets recBean and calls
 * notifyChapterChanged. requestInsertPage loads activity data into rewardData on the main handler,
 * and hasRewardData, createRewardView and reportRewardProgress read it; a tap on the reward page
 * runs ChapterLastPageClickListener, then requestChapterGift, then DrawResponseListener. The
 * static helpers write and read links in which each value sits between a start marker and an end
 * token.
 */
package app.cache.book;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import prefs.PrefsStore;

import param.ParamSigner;

import popup.TipPopup;

import book.BookContext;

import reward.ChapterRewardSource;

import executor.TaskExecutor;

import com.torbedor.net.HttpEvent;
import httpchannel.HttpEventListener;

import com.alibaba.fastjson.JSON;
import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.chaprec.ChapterRecLayout;
import com.torbedor.iReader.chaprec.ChapterRewardPageLayout;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.LifecycleAdItem;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import stats.StatsReporter;
import com.torbedor.iReader.BroadcastReceiver.PushBroadcastReceiver;

/**
 * 章尾推荐 + 奖励广告 统一管理类；章节末页签到领书币逻辑。
 */
public class ChapterFooterHelper {
    /**
     * Prefixes hashed together with the book id or name into cache keys, so a store book and a
     * local book whose id and name share the same text still get different keys.
     */
    public static final String BOOK_ID_TYPE = "book_id_";
    public static final String BOOK_NAME_PREFIX = "book_name_";
    /**
     * Marker pairs used in card links: a value is written between a start marker and its end
     * token, as in "&chapterIndex=12chapterIndexEnd", and extractParam cuts out the text between
     * them.
     */
    public static final String CHAPTER_INDEX_PARAM = "&chapterIndex=";
    /**
     * Separates the target URL from the appended marker tail; stripParamTail and getParamTail
     * split a link at this text.
     */
    public static final String PARAM_START_SUFFIX = "&paramStart=paramStart";
    public static final String CHAPTER_INDEX_END = "chapterIndexEnd";
    public static final String FOOTER_TYPE_PARAM = "&bookFooterType=";
    public static final String TAG_NUM_PARAM = "&tagNum=";
    public static final String FOOTER_TYPE_END = "bookFooterTypeEnd";
    public static final String TAG_NUM_END = "tagNumEnd";
    public static final String TYPE_KEY = "type";
    public static final String TYPE_TAG = "type_tag";
    public static final String TYPE_MORE = "type_more";
    public static final String TYPE_DETAIL = "type_detial";
    public static final String TYPE_REC_REASON = "type_rec_reason";
    public static final String TAG_NUM_KEY = "tag_num";
    public static final String CHAPTER_KEY = "chapter";
    public static int NO_CHAPTER = -1;
    /**
     * reportIfFirst sends its insert-page request only while this is null; nothing in this class
     * assigns it.
     */
    public String BOOK_ID_PREFIX = null;
    /**
     * Recommendation data for the open book, set either by requestRecommend's reply or by the
     * cache load on a TaskExecutor thread; null until one finishes, and reset to null when cached
     * JSON fails to parse.
     */
    public ChapterRec.LocalBookRecommendBean recBean;
    /**
     * Activity data from the latest insert-page reply, assigned on the main handler;
     * hasRewardData, createRewardView and reportRewardProgress all stop early while it is null.
     */
    public ChapterActInfo rewardData;
    /**
     * Tip text taken from rewardData and shown in the popup when the reward page's tip view is
     * tapped; it keeps its old value when a new reply has no tip text.
     */
    public String recKey;
    /**
     * Built once by createRecView and reused until clearRecLayout resets it.
     */
    public ChapterRecLayout recLayout;
    /**
     * Built once by createRewardView and reused until clearRewardLayout; requestInsertPage
     * refreshes it in place, and PushDrawNotifier does nothing while it is null.
     */
    public ChapterRewardPageLayout rewardLayout;
    /**
     * Chapter index stored by getPageAdsLate (index going forward, index - 1 going backward);
     * createRecView uses it modulo the book count to choose the first book shown.
     */
    public int adChapterIndex;
    public int bookIndexInRec;
    public String pendingName;
    public String recCacheKey;

    /**
     * Downloads each recommended book's cover to its MD5-named cache path, skipping covers already
     * on disk; download failures are only logged inside downloadCoverIfMissing.
     */
    private void cacheBookCovers(ChapterRec.LocalBookRecommendBean bean) {
        if (bean == null) {
            return;
        }
        List<ChapterRec.LocalBookRecommendBean.BooksBean> bookList = bean.getBooks();
        if (bookList != null) {
            for (int i = 0; i < bookList.size(); i++) {
                downloadCoverIfMissing(bookList.get(i).getUrlCover(), getCoverCachePath(bookList.get(i).getUrlCover()));
            }
        }
    }

    /**
     * Returns a book only for the last chapter of each interval: with interval 5, chapters 4, 9
     * and 14 match, and chapter 9 with 3 books picks books[(9 / 5) % 3] = books[1]. A null
     * recommend, a negative chapter or an interval of 0 or less gives null.
     */
    public static ChapterRec.LocalBookRecommendBean.BooksBean pickBookForChapter(int chapterIndex, ChapterRec.LocalBookRecommendBean recommend) {
        if (recommend == null || chapterIndex < 0) {
            return null;
        }
        int interval = recommend.getChapterInterval();
        List<ChapterRec.LocalBookRecommendBean.BooksBean> books = recommend.getBooks();
        if (interval <= 0) {
            return null;
        }
        if (chapterIndex % interval != interval - 1) {
            return null;
        }
        ChapterRec.LocalBookRecommendBean.BooksBean bookBean = books.get((chapterIndex / interval) % books.size());
        // Stamps the chosen book with the recommendation's book id; buildTemplateParams picks the
        // card title by whether this id is 0.
        if (bookBean != null) {
            //保存父类书籍的id
            bookBean.setParentBookId(recommend.getBookId());
        }
        return bookBean;
    }

    /**
     * Returns 1 when the file already exists, 0 after a successful download and write, and -1 when
     * opening or writing fails; writeStreamToFile returns null on a write error, which also ends
     * as -1.
     */
    public static int downloadCoverIfMissing(String urlString, String filename) {
        File file;
        try {
            if (FILE.isExist(filename)) {
                return 1;
            } else {
                InputStream in = openUrlStream(urlString);
                try {
                    file = writeStreamToFile(filename, in);
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (Exception e) {
            LOG.E("log", "读写数据异常:" + e.getMessage(), e.getCause());
            return -1;
        }
        if (file != null) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * String form of pickBookForChapter: unparsable text, a null recommend or an index of 0 or
     * below give null, and the parent id is not stamped. For example "9" with interval 5 and 3
     * books returns books[1].
     */
    public static ChapterRec.LocalBookRecommendBean.BooksBean pickBookByIndex(String chapterIndex, ChapterRec.LocalBookRecommendBean recommend) {
        int chapterIndexInt;
        try {
            chapterIndexInt = Integer.valueOf(chapterIndex);
            if (recommend == null) {
                return null;
            }
            if (chapterIndexInt <= 0) {
                return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        int interval = recommend.getChapterInterval();
        List<ChapterRec.LocalBookRecommendBean.BooksBean> books = recommend.getBooks();
        if (interval <= 0) {
            return null;
        }
        if (chapterIndexInt % interval != interval - 1) {
            return null;
        }
        return books.get((chapterIndexInt / interval) % books.size());
    }

    /**
     * Returns -1 when the link lacks the chapter marker pair or the text between the markers is
     * not an integer.
     */
    public static int parseChapterIndex(String taglink) {
        String chapterIndexStr = extractParam(taglink, CHAPTER_KEY);
        if (TextUtils.isEmpty(chapterIndexStr)) {
            return -1;
        }
        try {
            return Integer.valueOf(chapterIndexStr);
        } catch (NumberFormatException e) {
        }
        return -1;
    }

    /**
     * Opens a connection with default settings; getInputStream throws IOException when the
     * connection or the response fails, which downloadCoverIfMissing turns into -1.
     */
    public static InputStream openUrlStream(String urlString) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
        return conn.getInputStream();
    }

    /**
     * Maps the key "type", "tag_num" or "chapter" to its start marker and end token and returns
     * the text between them; any other key, or an empty link, gives null.
     */
    public static String extractParam(String taglink, String key) {
        if (TextUtils.isEmpty(taglink)) {
            return null;
        }
        String header = null;
        String end = null;
        if (TYPE_KEY.equals(key)) {
            header = FOOTER_TYPE_PARAM;
            end = FOOTER_TYPE_END;
        } else if (TAG_NUM_KEY.equals(key)) {
            header = TAG_NUM_PARAM;
            end = TAG_NUM_END;
        } else if (CHAPTER_KEY.equals(key)) {
            header = CHAPTER_INDEX_PARAM;
            end = CHAPTER_INDEX_END;
        } else {
            return null;
        }
        int startIndex = taglink.indexOf(header);
        int endIndex = taglink.indexOf(end);
        // Null when the end token is missing or does not come after the start marker.
        if (endIndex <= startIndex || endIndex + end.length() > taglink.length()) {
            return null;
        }
        // For example, in "x&chapterIndex=12chapterIndexEnd" the 14-character start marker is at 1
        // and the end token at 17, so the slice is characters 15 to 16, "12".
        String lastNumString = taglink.substring(startIndex + header.length(), endIndex);
        lastNumString = lastNumString.replace(header, "");
        lastNumString = lastNumString.replace(header, "");
        return lastNumString;
    }

    /**
     * Returns the URL up to PARAM_START_SUFFIX; when the suffix is absent (index -1) or at
     * position 0 the URL comes back whole.
     */
    public static String stripParamTail(String url) {
        int index = url.indexOf(PARAM_START_SUFFIX);
        if (index <= 0) {
            return url;
        } else {
            return url.substring(0, index);
        }
    }

    /**
     * Returns the suffix and everything after it; the URL must contain PARAM_START_SUFFIX, because
     * indexOf then returns -1 and substring(-1) throws.
     */
    public static String getParamTail(String url) {
        return url.substring(url.indexOf(PARAM_START_SUFFIX));
    }

    public static String getCoverImageDir() {
        return PATH.getChapRecBookDir() + "img" + File.separator;
    }

    /**
     * Empty string for an empty id; otherwise the id appended to the chapter-recommendation
     * directory. requestRecommend and loadRecommendations pass the MD5 cache key here, so both use
     * the same file.
     */
    public static String getBookFilePath(String bookId) {
        if (!TextUtils.isEmpty(bookId)) {
            return PATH.getChapRecBookDir() + bookId;
        }
        return "";
    }

    /**
     * Names the cached cover by the MD5 of its URL, so the same URL always maps to the same file
     * and downloadCoverIfMissing can skip it; an empty URL gives an empty path.
     */
    public static String getCoverCachePath(String urlCover) {
        if (!TextUtils.isEmpty(urlCover)) {
            String coverName = MD5.md5(urlCover);
            return getCoverImageDir() + coverName;
        }
        return "";
    }

    /**
     * Builds the placeholder map for the recommendation card template: text fields cut to fit,
     * shelf state from the local database, a cover path, iReader action links carrying the chapter
     * index and footer type, and ten tag slots. It also sets the bean's add-shelf flag as a side
     * effect.
     */
    @NonNull
    private ArrayMap<String, String> buildTemplateParams(int chapterIndex, ChapterRec.LocalBookRecommendBean.BooksBean bookBean, RenderConfig config) {
        ArrayMap<String, String> map = new ArrayMap<>();
        String bookName = "";
        String bookCategory = "";
        String bookAccout = "";
        String bookAuthor = "";
        String bookRecReason;
        if (!TextUtils.isEmpty(bookBean.getTitle())) {
            // Titles longer than 13 characters keep 12 and get "...", so a 14-character title
            // becomes 12 characters plus the ellipsis.
            if (bookBean.getTitle().length() > 13) {
                bookName = bookBean.getTitle().substring(0, 12) + "...";
            } else {
                bookName = bookBean.getTitle();
            }
        }
        // Estimates how many characters two lines of description can hold: display width minus
        // margins scaled from the default font size (a wider margin when real-book mode is on),
        // divided by a character width of fontSize / 14 * 10, with the quotient doubled.
        int count = (int) ((PluginRely.getDisplayWidth() - config.getDefFontSize() / 16 * 14 * 3
                - (ConfigMgr.getInstance().getReadConfig().mEnableRealBook ? config.getDefFontSize() * 7 * 12 / 16 : config.getDefFontSize() * 5 * 12 / 16))
                / (config.getDefFontSize() / 14 * 10)) * 2;
        if (!TextUtils.isEmpty(bookBean.getDesc())) {
            if (!TextUtils.isEmpty(bookBean.getStatus())) {
                bookAccout = "[" + bookBean.getStatus() + "]" + bookBean.getDesc();
            } else {
                bookAccout = bookBean.getDesc();
                // Without the "[status]" prefix the budget drops by one character.
                count -= 1;
            }
            // Over-long text keeps count - 1 characters and adds "...": with count 20, a
            // 25-character text keeps 19.
            if (bookAccout.length() > count) {
                bookAccout = bookAccout.substring(0, count - 1) + "...";
            }
        }
        int authorLimit = 5;
        if (!TextUtils.isEmpty(bookBean.getAuthor())) {
            // Narrow layouts, where count / 2 is under 13, cut author names to 3 characters
            // instead of 5. Longer names keep authorLimit - 1 characters plus "...".
            if (count / 2 < 13) {
                authorLimit = 3;
            }
            if (bookBean.getAuthor().length() > authorLimit) {
                bookAuthor = bookBean.getAuthor().substring(0, authorLimit - 1) + "...";
            } else {
                bookAuthor = bookBean.getAuthor();
            }
        }
        if (!TextUtils.isEmpty(bookBean.getClassX())) {
            // Categories longer than 4 characters keep 3 and get "...".
            if (bookBean.getClassX().length() > 4) {
                bookCategory = bookBean.getClassX().substring(0, 3) + "...";
            } else {
                bookCategory = bookBean.getClassX();
            }
        }
        if (!TextUtils.isEmpty(bookBean.getRecReason())) {
            bookRecReason = bookBean.getRecReason();
        } else {
            bookRecReason = "";
        }
        String foottaglinkTypeAndEnd = CHAPTER_INDEX_PARAM + chapterIndex + CHAPTER_INDEX_END;
        // A parent id of 0 selects the first card title; pickBookForChapter sets this id from the
        // recommendation's book id.
        if (bookBean.getParentBookId() == 0) {
            map.put("RecCardTitle", "相似免费书");
        } else {
            map.put("RecCardTitle", "猜你爱看的书");
        }
        map.put("bookName", bookName);
        map.put("bookAccout", bookAccout);
        map.put("bookAuthor", bookAuthor);
        // The style value carries its own double quotes, and the plainer style is used when there
        // is no category.
        if (TextUtils.isEmpty(bookCategory)) {
            map.put("categoryStyle", "\"bodytext-author\"");
        } else {
            map.put("categoryStyle", "\"bodytext-bq\"");
        }
        map.put("bookCategory", bookCategory);
        // A recommendation reason reserves a 2em row pulled up by a -2em margin; without one both
        // are 0, so the row takes no space.
        if (!TextUtils.isEmpty(bookRecReason)) {
            map.put("bookRecHeight", "2em");
            map.put("bookRecMarginTop", "-2em");
            map.put("bookRecReason", bookRecReason);
        } else {
            map.put("bookRecHeight", "0");
            map.put("bookRecMarginTop", "0");
            map.put("bookRecReason", "");
        }

        boolean isBookIdAdded;
        // When the book has a related id, it counts as shelved if either that id or its own id is
        // in the local database.
        if (bookBean.getRelationBookId() == 0) {
            isBookIdAdded = DBAdapter.getInstance().queryBookIDIsExist(bookBean.getId());
        } else {
            isBookIdAdded = DBAdapter.getInstance().queryBookIDIsExist(bookBean.getRelationBookId());
            isBookIdAdded = isBookIdAdded || DBAdapter.getInstance().queryBookIDIsExist(bookBean.getId());
        }

        // A shelved book gets the "added" label in a muted color and a link ending in -1; an
        // unshelved one gets a link ending in the chapter index. The bean's add-shelf flag is set
        // to match.
        if (isBookIdAdded) {
            map.put("bookShelfState", "已加入");
            map.put("bookShelfColor", "#59222222");
            map.put("bookAddShelfAction", "");
            map.put("bookAddShelfAction", "iReaderAddShelf://-1");
            bookBean.setAddShelf(true);
        } else {
            map.put("bookShelfState", "加书架");
            map.put("bookShelfColor", "#CC60A6F8");
            map.put("bookAddShelfAction", "iReaderAddShelf://" + chapterIndex);
            bookBean.setAddShelf(false);
        }

        // Uses the cached cover when that file exists and a bundled default image otherwise; no
        // cover key is set when the book has no cover URL.
        String cacheCoverPath = getCoverCachePath(bookBean.getUrlCover());
        if (!TextUtils.isEmpty(cacheCoverPath)) {
            File coverFile = new File(cacheCoverPath);
            if (coverFile.exists()) {
                map.put("bookCoverPath", getCoverCachePath(bookBean.getUrlCover()));
            } else {
                map.put("bookCoverPath", PATH.getCoverDir() + "img_chap_footer_cover_default.png");
            }
        }
        // Each action link is the target URL followed by PARAM_START_SUFFIX and the chapter and
        // footer-type marker pairs, so stripParamTail recovers the target and extractParam reads
        // the markers back.
        map.put("recommendBookMoreAction", "iReaderChapRec://" + bookBean.getUrlMore() + "&bookId=" + bookBean.getId() + PARAM_START_SUFFIX + foottaglinkTypeAndEnd + FOOTER_TYPE_PARAM + TYPE_MORE + FOOTER_TYPE_END);
        map.put("jumpBookMoreImage", PATH.getCoverDir() + "ic_rec_more.png");
        map.put("bookDetailAction", "iReaderChapRec://" + bookBean.getUrlDetail() + PARAM_START_SUFFIX + foottaglinkTypeAndEnd + FOOTER_TYPE_PARAM + TYPE_DETAIL + FOOTER_TYPE_END);
        map.put("translate_btn_bg", PATH.getCoverDir() + "bg_shadow_footer_rec_book.9.png");
        map.put("bookListAction", "iReaderChapRec://" + bookBean.getUrlRecReason() + "bookId=" + bookBean.getId() + "&recReasonId=" + Uri.encode(bookBean.getRecReasonId()) + PARAM_START_SUFFIX + foottaglinkTypeAndEnd + FOOTER_TYPE_PARAM + TYPE_REC_REASON + FOOTER_TYPE_END);
        map.put("bookFont1", "12px");
        map.put("bookFont2", "10px");
        map.put("bookFont3", "8px");
        // Tags are laid out only when there are at least three; with fewer, all ten slots are
        // blanked below.
        if (bookBean.getTags() != null && bookBean.getTags().size() >= 3) {
            int totalLength = 0;
            int columns = 0;
            int maxAll = ConfigMgr.getInstance().getReadConfig().mEnableRealBook ? PluginRely.getDisplayWidth() - config.getDefFontSize() * 6 : PluginRely.getDisplayWidth() - config.getDefFontSize() * 4;
            int tagsNum = bookBean.getTags().size();
            // Estimated width of one tag character at the current font size.
            int radio = (config.getDefFontSize()) / 14 * 10;
            // 按标签文字宽度计算一行能放下的标签数
            while (columns < tagsNum) {
                int length = bookBean.getTags().get(columns).getTitle().length();
                // Each tag adds (title length + 1.6) * radio and, once it fits, a 0.6 * radio gap;
                // the loop stops at the first tag that reaches maxAll. With radio 10, maxAll 100
                // and three 4-character titles: 56 fits, the gap makes 62, and the next tag
                // reaches 118, so columns is 1.
                totalLength = (int) (totalLength + (length + 1.6) * radio);
                if (totalLength >= maxAll) {
                    break;
                }
                columns++;
                totalLength = (int) (totalLength + radio * 0.6);
            }
            // All ten slots always get keys; slots at or past columns get empty text and action
            // and zero padding, and a tag at index 10 or above never gets a slot.
            for (int i = 0; i < 10; i++) {
                if (i >= columns) {
                    map.put("bookMarkAction" + (i + 1), "");
                    map.put("bookMarkStr" + (i + 1), "");
                    map.put("padding" + (i + 1), "0");
                } else {
                    // The tag's index is appended as a tag_num marker pair, which parseTagNum
                    // reads back from the link.
                    map.put("bookMarkAction" + (i + 1), "iReaderChapRec://" + bookBean.getTags().get(i).getUrl() + "&bookId=" + bookBean.getId() + PARAM_START_SUFFIX + foottaglinkTypeAndEnd + FOOTER_TYPE_PARAM + TYPE_TAG + FOOTER_TYPE_END + TAG_NUM_PARAM + i + TAG_NUM_END);
                    map.put("bookMarkStr" + (i + 1), bookBean.getTags().get(i).getTitle());
                    map.put("padding" + (i + 1), "0.4em 1.1em");

                }
            }
        } else {
            for (int i = 0; i < 10; i++) {
                map.put("bookMarkAction" + (i + 1), "");
                map.put("bookMarkStr" + (i + 1), "");
                map.put("padding" + (i + 1), "0");
            }
        }
        return map;
    }

    /**
     * Returns -1 when the link lacks the tag_num marker pair or the text between the markers is
     * not an integer.
     */
    public static int parseTagNum(String taglink) {
        String tagNumStr = extractParam(taglink, TAG_NUM_KEY);
        if (TextUtils.isEmpty(tagNumStr)) {
            return -1;
        }
        try {
            return Integer.valueOf(tagNumStr);
        } catch (NumberFormatException e) {
        }
        return -1;
    }

    /**
     * Returns without sending for chapter indexes of 80 or below. Otherwise it posts {key: value}
     * as JSON with the user name to the read-report URL; on event type 5 it calls
     * requestInsertPage with the key and "0". Errors from the post are swallowed.
     */
    private void reportReadProgress(final int chapterIndex, final String key, final int value) {
        if (chapterIndex <= 80) {
            return;
        }
        String data = null;
        JSONObject jsonObject = new JSONObject();
        try {
            // The value is sent as a string, not a JSON number.
            jsonObject.put(key, String.valueOf(value));
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (data == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("data", data);
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventType, Object result, Object... objects) {
                if (eventType == 5) {
                    //上报成功
                    requestInsertPage(key, "0");
                }
            }
        };
        String url = com.torbedor.iReader.app.URL.appendURLParam(com.torbedor.iReader.app.URL.URL_READ_REPORT);
        try {
            PluginRely.postUrlString(false, url, httpListener, null, Util.getUrledParamStr(params), "");
        } catch (Throwable e) {

        }
    }

    /**
     * Creates the parent folder when needed, deletes any existing file, then writes the bytes
     * through a buffered stream; it returns false on any exception and true otherwise. The path
     * must contain "/", because the folder is cut at the last slash.
     */
    public static boolean writeBytesToFile(byte[] bytes, String filePath) {
        OutputStream outStream = null;
        File out;
        try {
            if (filePath.endsWith("/"))
                filePath.substring(0, filePath.length() - 1);
            out = new File(filePath);
            String folderString = filePath.substring(0, filePath.lastIndexOf("/"));
            if (!FILE.isDirExist(folderString))
                FILE.createDir(folderString);
            if (!out.exists())
                out.createNewFile();
            else
                out.delete();
            outStream = new BufferedOutputStream(new FileOutputStream(filePath));
            outStream.write(bytes);
            outStream.flush();
        } catch (Exception e) {
            return false;
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        }
        return true;
    }

    /**
     * Posts a signed request for the book's recommendations; the type is "local" when strKey is
     * the name prefix and "store" otherwise, and the title or id is added only after
     * ParamSigner.sign has run.
     */
    private void requestRecommend(String strKey, String strId, final BookContext book, final LayoutCore layout) {
        try {
            //strKey作为前缀,用以区分bookName或者bookId
            final String fileName = MD5.md5(strKey + strId);
            String url = com.torbedor.iReader.app.URL.URL_REC_BOOK;
            Map<String, String> param = new ArrayMap<>();
            param.put("usr", Account.getInstance().getUserName());
            param.put("p2", Device.getP2());
            if (BOOK_NAME_PREFIX.equals(strKey)) {
                //本地书
                param.put("type", "local");
            } else {
                param.put("type", "store");
            }
            ParamSigner.sign(param);
            if (BOOK_NAME_PREFIX.equals(strKey)) {
                param.put("bookTitle", strId);
            } else {
                param.put("bookId", strId);
            }
            PluginRely.postUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
                @Override
                public <T> void onHttpEvent(int eventType, Object result, Object... objects) {
                    if (eventType == 5) {
                        //请求成功，加入缓存
                        if (result == null) {
                            return;
                        }
                        try {
                            // The reply must have code "0", a body and a localBookRecommend
                            // object; any other shape returns without changing recBean or the
                            // cache.
                            JSONObject jsonObj = new JSONObject((String) result);
                            String code = jsonObj.getString("code");
                            if (!"0".equals(code)) {
                                return;
                            }
                            JSONObject body = jsonObj.optJSONObject("body");
                            if (body == null) {
                                return;
                            }
                            JSONObject recommendJsonObject = body.optJSONObject("localBookRecommend");
                            if (recommendJsonObject == null) {
                                return;
                            }
                            // The whole body is parsed as ChapterRec, while only the
                            // localBookRecommend object is written to disk; both get the open
                            // book's id as bookId, so cached and fresh data carry the same id.
                            ChapterRec localBookInfoBean = JSON.parseObject(body.toString(), ChapterRec.class);
                            recommendJsonObject.put("bookId", book.getBookItem().mBookID);
                            localBookInfoBean.getLocalBookRecommend().setBookId(book.getBookItem().mBookID);
                            // Stores the start of the current UTC day shifted back by the zone's
                            // raw offset, which is local midnight of that date (for UTC+8, 8 hours
                            // before UTC midnight); loadRecommendations' one-day check counts from
                            // this time, not from the request.
                            long time = System.currentTimeMillis() / 86400000L * 86400000L - TimeZone.getDefault().getRawOffset();
                            PrefsStore.getInstance().putLong(fileName, time);
                            //更新版本号
                            if (PluginRely.getAPIVersion() > PrefsStore.getInstance().getInt("iReader_version", 0)) {
                                PrefsStore.getInstance().putInt("iReader_version", PluginRely.getAPIVersion());
                            }
                            //缓存图片
                            List<ChapterRec.LocalBookRecommendBean.BooksBean> bookList = localBookInfoBean.getLocalBookRecommend().getBooks();
                            if (bookList != null) {
                                for (int i = 0; i < bookList.size(); i++) {
                                    downloadCoverIfMissing(bookList.get(i).getUrlCover(), getCoverCachePath(bookList.get(i).getUrlCover()));
                                }
                            }
                            // Written under the same MD5 key that loadRecommendations reads, after
                            // the covers have been fetched.
                            writeBytesToFile(recommendJsonObject.toString().getBytes(), getBookFilePath(fileName));
                            recBean = localBookInfoBean.getLocalBookRecommend();
                            // notifyChapterChanged posts its message only when the current chapter
                            // closes an interval.
                            notifyChapterChanged(layout.getChapIndexCur());
                        } catch (Exception e) {
                            LOG.E("rec_book", e.toString());
                        }
                    }
                }
            }, null, Util.getUrledParamStr(param, ""), "");
        } catch (UnsupportedEncodingException e) {
            LOG.e(e.toString());
        }

    }

    /**
     * Copies the stream in 4096-byte chunks into a freshly created file, creating the parent
     * folder first. On any exception it deletes the partial file and returns null; the input
     * stream is left open for the caller.
     */
    public static File writeStreamToFile(String filePath, InputStream inputStream) {
        File file = null;
        FileOutputStream outputStream = null;
        try {
            if (filePath.endsWith("/")) {
                filePath.substring(0, filePath.length() - 1);
            }
            file = new File(filePath);
            String folderString = filePath.substring(0, filePath.lastIndexOf("/"));
            if (!FILE.isDirExist(folderString)) {
                FILE.createDir(folderString);
            }
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
            }
            outputStream = new FileOutputStream(file);
            byte[] b = new byte[4096];
            int count;
            while ((count = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, count);
            }
            outputStream.flush();
        } catch (Exception e) {
            if (file != null && file.exists())
                file.delete();
            file = null;
            LOG.E("log", "写数据异常：" + e.getMessage(), e.getCause());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return file;
    }

    /**
     * Sends handler message 411 only when recBean is set, its interval is non-zero and the chapter
     * is the last of an interval: interval 10 matches chapters 9, 19 and 29.
     */
    public void notifyChapterChanged(int chapterIndex) {
        if (recBean == null) {
            return;
        }
        int chapterInterval = recBean.getChapterInterval();
        if (chapterInterval == 0) {
            return;
        }
        if (chapterIndex % chapterInterval != chapterInterval - 1) {
            return;
        }
        APP.getCurrHandler().sendEmptyMessage(411);
    }

    /**
     * Returns null when there is no recommendation or it has no books. The layout is built once,
     * starting at book adChapterIndex % size (index 7 with 3 books starts at book 1); later calls
     * return the same layout until clearRecLayout.
     */
    public View createRecView(final Activity context, String strKey, String strId, final LayoutCallback layoutCallback) {
        if (recBean == null || recBean.getBooks().size() == 0) {
            return null;
        }
        try {
            if (recLayout == null) {
                bookIndexInRec = adChapterIndex % recBean.getBooks().size();
                recLayout = new ChapterRecLayout(context, layoutCallback);
                recLayout.setBooks(recBean.getBooks(), bookIndexInRec, strKey, strId);
            }
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
        return recLayout;
    }

    //请求领取章节奖励
    public void requestChapterGift(String strKey, String actId) {
        // With no network (-1) it shows a toast and sends nothing.
        int nStatusNet = Device.getNetType();
        if (nStatusNet == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }

        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("actId", actId);
        mapParam.put("bookId", strKey);
        mapParam.put("usr", Account.getInstance().getUserName());
        ParamSigner.sign(mapParam);
        HttpChannel channel = new HttpChannel();
        // DrawResponseListener keeps strKey so that its follow-up insert-page request is for the
        // same book.
        channel.setOnHttpEventListener(new DrawResponseListener(strKey));
        try {
            String url = com.torbedor.iReader.app.URL.appendURLParam(com.torbedor.iReader.app.URL.URL_CHAPTER_GIFT);
            // The parameters are URL-encoded and sent as the UTF-8 POST body; any failure here is
            // dropped without a message.
            channel.post(url, Util.getUrledParamStr(mapParam, "usr").getBytes("UTF-8"));
        } catch (Throwable e) {
        }
    }

    /**
     * Treats index as the current chapter going forward and index - 1 going backward; when
     * hasRewardData agrees it returns one between-page item tied to owner's lifecycle, otherwise
     * null. Its ad id is built from a different constant than getPageAdsLate's.
     */
    public JNIAdItem[] getPageAdsEarly(int index, boolean isRealOrPlugin, boolean forward, int chapDrawCountCur, final LifecycleAdItem.LifecycleListener owner) {
        int chapIndexCur = forward ? index : index - 1;
        if (hasRewardData(chapIndexCur, isRealOrPlugin, forward, chapDrawCountCur)) {
            JNIAdItem[] ret = new JNIAdItem[1];
            LifecycleAdItem adItem = new LifecycleAdItem();
            adItem.adId = AdIdSpec.makeAdIdSpec(150994944, 0);
            adItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
            ret[0] = adItem;
            adItem.setLifecycleListener(owner);
            return ret;
        }
        return null;
    }

    /**
     * GETs activity data for the book with an actRule of "1" when a book opens or "0" after a
     * progress report or draw notice. On event type 5 with code "0" and a body, parsing and
     * assigning rewardData and refreshing rewardLayout run on the main handler.
     */
    public void requestInsertPage(final String strKey, final String strValue) {
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        params.put("bookId", strKey);
        ParamSigner.sign(params);
        // actRule is added after the parameters are signed.
        params.put("actRule", strValue);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent request, int event, Object param) {
                if (event == 5) {
                    if (param == null) {
                        return;
                    }
                    if (param instanceof String) {
                        try {
                            JSONObject jsonObj = new JSONObject((String) param);
                            String code = jsonObj.getString("code");
                            if (!"0".equals(code)) {
                                return;
                            }
                            final JSONObject body = jsonObj.optJSONObject("body");
                            if (body == null) {
                                return;
                            }
                            APP.getCurrHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    rewardData = JSON.parseObject(body.toString(), ChapterActInfo.class);
                                    if (rewardData != null && rewardData.getChapterActInfo() != null && rewardData.getChapterActInfo().getTipText() != null) {
                                        recKey = rewardData.getChapterActInfo().getTipText();
                                    }
                                    // An existing reward page is refreshed in place, so a view
                                    // already on screen shows the new data.
                                    if (rewardLayout != null && rewardData != null && rewardData.getChapterActInfo() != null) {
                                        rewardLayout.setData(rewardData);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            LOG.e(e);
                        }
                    }
                }
            }
        });
        String urlString = com.torbedor.iReader.app.URL.URL_INSERT_PAGE + Util.getUrledParamStr(params, "usr");
        urlString = com.torbedor.iReader.app.URL.appendURLParam(urlString);
        channel.get(urlString);

    }

    /**
     * Returns null until rewardData exists. Each call first reports progress with chaIndex + 1;
     * after the first build it returns the stored rewardLayout without rebinding clicks or data.
     * Any Throwable is logged and gives null.
     */
    public View createRewardView(final Activity context, String EventType, String clickValue, int chaIndex, final ChapterRewardSource chapterRewardSource) {
        try {
            if (rewardData == null) {
                return null;
            }
            reportRewardProgress(chapterRewardSource, EventType, chaIndex + 1);
            if (rewardLayout != null) {
                return rewardLayout;
            }
            // The click listener keeps this snapshot, so a later reply that replaces rewardData
            // does not change which actId a tap claims.
            final ChapterActInfo curData = rewardData;
            final ChapterRewardPageLayout rewardPage = new ChapterRewardPageLayout(context);
            final String EventTypef = EventType;
            rewardPage.tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rewardPage != null && rewardPage.tipView != null) {
                        // Centers the popup under the tip view, 5dp below it: a 200 px popup under
                        // a 40 px view shifts by -100 + 20 = -80 px.
                        TipPopup popWindow = new TipPopup(context, 16, recKey, false, null);
                        popWindow.setBgColor(Color.parseColor("#57595B"));
                        popWindow.setTextColor(Color.parseColor("#A6FFFFFF"));
                        popWindow.showAsDropDown(rewardPage.tipView, -popWindow.getPopupWidth() / 2 + rewardPage.tipView.getWidth() / 2, Util.dipToPixel2(5));
                    }
                }
            });
            rewardPage.actionView.setOnClickListener(new ChapterLastPageClickListener(curData, EventTypef, context));
            AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
            // The ad view is added only in portrait, and only when the proxy exists and returns an
            // object that is a View.
            if (adProxy != null && APP.isScreenPortrait) {
                IAdView adView = adProxy.getAdView("END_TASK", context);
                if (adView instanceof View) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    layoutParams.topMargin = Util.dipToPixel2(12);
                    rewardPage.addView((View) adView, layoutParams);
                }
            }

            rewardPage.setData(curData);
            rewardLayout = rewardPage;
            return rewardPage;
        } catch (Throwable e) {
            LOG.E("章尾奖励", "获取view  ", e);
            return null;
        }
    }

    /**
     * Stores adChapterIndex on every call, even when no item is returned; createRecView reads it
     * the first time it builds the card. The raw index is what isBetweenPageAdDue checks.
     */
    public JNIAdItem[] getPageAdsLate(int index, boolean isReal, boolean forward, int chapDrawCountCur, final LifecycleAdItem.LifecycleListener owner) {
        adChapterIndex = forward ? index : index - 1;
        if (isBetweenPageAdDue(index, isReal, forward, chapDrawCountCur)) {
            JNIAdItem[] ret = new JNIAdItem[1];
            LifecycleAdItem adItem = new LifecycleAdItem();
            adItem.adId = AdIdSpec.makeAdIdSpec(117440512, 0);
            adItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
            ret[0] = adItem;
            adItem.setLifecycleListener(owner);
            return ret;
        }
        return null;
    }

    /**
     * Returns null for every input, so no chapter patch item is produced.
     */
    public JNIChapterPatchItem getChapterPatchItem(int index, ChapterRec.LocalBookRecommendBean.BooksBean bookBean, RenderConfig config, boolean isShow) {
        return null;
    }

    /**
     * Stops for a null book, a missing book item or a book id of 0; otherwise it requests activity
     * data with actRule "1".
     */
    public void reportBookOpened(final BookContext book, LayoutCore layout) {
        if (book == null) {
            return;
        }
        if (book.getBookItem() == null) {
            return;
        }
        if (book.getBookItem().mBookID == 0) {
            return;
        }
        requestInsertPage(book.getBookItem().mBookID + "", "1");
    }

    /**
     * Loads recommendations for the open book from a fresh cache or from the server; the result
     * lands in recBean asynchronously in both paths.
     */
    public void loadRecommendations(final BookContext book, final LayoutCore layout) {
        if (book == null) {
            return;
        }
        // When FreeControl's mode is not 5, books with id 0 stop here; in lite mode books with a
        // non-zero id stop here, so a book must pass both checks.
        if (FreeControl.getInstance().getCurrentMode() != 5) {
            //本地书,不推荐
            if (book.getBookItem().mBookID == 0) {
                return;
            }
        }
        //精简模式是否加载推荐内容
        if (FreeControl.getInstance().isCurrentLiteMode()) {
            if (book.getBookItem().mBookID != 0) {
                return;
            }
        }

        final String bookId;
        final String BOOK_PREFIX;
        if (book.getBookItem().mBookID == 0) {
            BOOK_PREFIX = BOOK_NAME_PREFIX;
            bookId = book.getBookItem().mName;
        } else {
            BOOK_PREFIX = BOOK_ID_TYPE;
            bookId = String.valueOf(book.getBookItem().mBookID);
        }
        final String cacheKey;
        // Same MD5(prefix + id) key that requestRecommend uses for its timestamp and file name.
        cacheKey = MD5.md5(BOOK_PREFIX + bookId);
        long lastTime = PrefsStore.getInstance().getLong(cacheKey, 0L);

        int newVersion = PluginRely.getAPIVersion();
        // The cache is refreshed when no time is stored, when more than 86400000 ms (one day) have
        // passed since the stored time, or when the plugin API version is newer than the one
        // recorded at the last refresh.
        int oldVersion = PrefsStore.getInstance().getInt("iReader_version", 0);
        //判断缓存是否可用
        if (lastTime == 0 || (System.currentTimeMillis() - lastTime > 86400000L) || newVersion > oldVersion) {
            //更新缓存
            requestRecommend(BOOK_PREFIX, bookId, book, layout);
        } else {
            // The cache read runs on TaskExecutor, so recBean is written from that thread; an
            // empty file falls back to a network request, and JSON that fails to parse leaves
            // recBean null.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String cache = FILE.read(getBookFilePath(cacheKey));
                    if (TextUtils.isEmpty(cache)) {
                        requestRecommend(BOOK_PREFIX, bookId, book, layout);
                    } else {
                        try {
                            recBean = JSON.parseObject(cache, ChapterRec.LocalBookRecommendBean.class);
                            cacheBookCovers(recBean);
                            notifyChapterChanged(layout.getChapIndexCur());
                        } catch (Exception e) {
                            recBean = null;
                        }
                    }
                }
            });
        }

    }

    /**
     * True only for real pages with a chapter of 0 or more when rewardData has a reward list in
     * its activity info or at least one tag; forward and chapDrawCountCur are not consulted.
     */
    public boolean hasRewardData(int chapIndexCur, boolean isReal, boolean forward, int chapDrawCountCur) {
        if (!isReal) {
            return false;
        }
        if (chapIndexCur < 0) {
            return false;
        }
        if (rewardData == null) {
            return false;
        } else if (rewardData.getChapterActInfo() != null && rewardData.getChapterActInfo().getRewardList() != null) {
            return true;
        } else if (rewardData.getTags() != null && rewardData.getTags().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Moves the recommendation card to book i when both recBean and the card exist.
     */
    public void updateLayoutIndex(int i) {
        if (recBean == null) {
            return;
        }
        if (recLayout != null) {
            recLayout.setCurrentIndex(i);
        }
    }

    public void clearRewardLayout() {
        rewardLayout = null;
    }

    public void clearRecLayout() {
        recLayout = null;
    }

    /**
     * Sends the book-open request with actRule "1" while BOOK_ID_PREFIX is null.
     */
    public void reportIfFirst(String strBookId) {
        if (BOOK_ID_PREFIX == null) {
            requestInsertPage(strBookId + "", "1");
        }
    }

    public void refreshTheme() {
        if (recLayout != null)
            recLayout.onThemeChanged(true);
    }

    //有奖励数据，才可以上报
    public void reportRewardProgress(final ChapterRewardSource chapterRewardSource, final String eventProgress, final int nValueProgress) {
        if (chapterRewardSource == null) {
            return;
        }
        // Reads the field once into a local, so every check below sees the same object even if the
        // main handler replaces rewardData.
        ChapterActInfo rewardData = this.rewardData;
        if (rewardData == null) {
            return;
        }
        // Skips reporting when the reward list is non-empty and progress has reached the last
        // reward's chapter or the activity is not open. With rewards at chapters 10, 20 and 30,
        // progress 30 stops reporting and progress 25 still reports; a null or empty list never
        // blocks it.
        if (rewardData.getChapterActInfo() != null && rewardData.getChapterActInfo().getRewardList() != null && rewardData.getChapterActInfo().getRewardList().size() != 0
                && (rewardData.getChapterActInfo().getProgress() >= rewardData.getChapterActInfo().getRewardList().get(rewardData.getChapterActInfo().getRewardList().size() - 1).getChapter()
                || !rewardData.getChapterActInfo().isOpen() || !rewardData.getChapterActInfo().isOpen())) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The chapter comes from the source's current view index, read on the executor
                // thread when the task runs; reportReadProgress still drops it unless it is above
                // 80.
                int curViewidx = chapterRewardSource.getViewIndex();
                reportReadProgress(curViewidx, eventProgress, nValueProgress);
            }
        });
    }

    /**
     * Decides whether a between-page recommendation is due. Any chapterTarget entry matches first:
     * forward reading compares index + 1 and backward compares index, so target 10 fires at index
     * 9 going forward and at index 10 going back.
     */
    public boolean isBetweenPageAdDue(int index, boolean isReal, boolean forward, int chapDrawCountCur) {
        if (recBean == null) {
            return false;
        }
        if (!isReal) {
            return false;
        }
        if (recBean.getBooks() == null || recBean.getBooks().size() == 0) {
            return false;
        }
        // Without a target list or a positive last-target interval, the repeating rule starts
        // after chapter 30.
        final int defaultValue = 30;
        int lastPageIndex = defaultValue;
        if (recBean.getChapterTarget() != null) {
            for (int i = 0; i < recBean.getChapterTarget().size(); i++) {
                if (index + 1 == recBean.getChapterTarget().get(i) && forward) {
                    return true;
                }
                if (index == recBean.getChapterTarget().get(i) && !forward) {
                    return true;
                }
            }
            if (recBean.getChapterTarget().size() > 0) {
                int lastTarget = recBean.getChapterTarget().get(recBean.getChapterTarget().size() - 1);
                if (recBean.getChapterLastTarget() != null) {
                    if (recBean.getChapterLastTarget().interval > 0) {
                        // Rounds the last target up to the next multiple of the interval, strictly
                        // above it: last target 47 with interval 10 gives 47 + 10 - 7 = 50, and
                        // target 50 gives 60.
                        lastPageIndex = lastTarget + recBean.getChapterLastTarget().interval - lastTarget % recBean.getChapterLastTarget().interval;
                    }
                }
            }
        }
        // Nothing is due up to lastPageIndex, or when there is no last-target rule.
        if (index <= lastPageIndex || recBean.getChapterLastTarget() == null) {
            return false;
        }
        int lastCount = recBean.getChapterLastTarget().last;
        int lastPageIndexNew;
        // The repeat starts at the later of lastPageIndex and chapDrawCountCur - 1 - last: with
        // 200 chapters and last 20 that is 179 unless lastPageIndex is larger.
        if (lastPageIndex <= chapDrawCountCur - 1 - lastCount) {
            lastPageIndexNew = chapDrawCountCur - 1 - lastCount;
        } else {
            lastPageIndexNew = lastPageIndex;
        }
        int interval = recBean.getChapterLastTarget().interval;
        int diff;
        // Due every interval chapters after the start: with start 50 and interval 10, forward
        // index 59 gives diff 10, which is due, and index 64 gives 15, which is not.
        if (forward) {
            diff = index + 1 - lastPageIndexNew;
        } else {
            diff = index - lastPageIndexNew;
        }
        if (diff > 0) {
            if (interval != 0 && diff % interval == 0) {
                return true;
            }
        }
        return false;
    }

    public interface LayoutCallback {
        void onRefresh();
    }

    /** 未登录时点击记下的用户名，登录完成后用于比对 */
    private String mLastCoinBookId;


    /**
     * Claims the check-in reward on a tap: when logged in the claim runs at once; otherwise the
     * current user name goes into mLastCoinBookId and the claim is passed to PluginRely.login as
     * its callback.
     */
    public class ChapterLastPageClickListener implements View.OnClickListener {

        private ChapterActInfo chapterInfo;

        private String bookId;

        private Activity activity;

        public ChapterLastPageClickListener(ChapterActInfo chapterInfo, String bookid, Activity activity) {
            this.chapterInfo = chapterInfo;
            this.bookId = bookid;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            StatsReporter.reportEvent(null, "chapterLastPageClickGetCoin",
                    "");
            if (PluginRely.isLoginSuccess()) {// 已经登录成功
                getCoin().run();
            } else {// 没有登录则调用登录
                // The claim compares this name with the user name after login and sends only when
                // they match.
                mLastCoinBookId = Account.getInstance().getUserName();
                PluginRely.login(activity, getCoin());
            }
        }

        /**
         * 已登录或登录完成后执行的领取签到书币任务
         */
        private Runnable getCoin() {
            // Needs a non-empty actId; it sends requestChapterGift when no name was recorded or
            // the recorded name equals the current one. mLastCoinBookId is then cleared, except on
            // the empty-actId return.
            return new Runnable() {

                @Override
                public void run() {
                    // 发送签到请求
                    if (chapterInfo != null && chapterInfo.getChapterActInfo() != null) {
                        String actId = chapterInfo.getChapterActInfo().getActId();
                        if (TextUtils.isEmpty(actId))
                            return;
                        // 签到
                        if (mLastCoinBookId == null || mLastCoinBookId.equals(Account.getInstance().getUserName()))
                            requestChapterGift(bookId, actId);
                    }
                    mLastCoinBookId = null;
                }
            };
        }
    }

    /**
     * Handles the gift-claim reply: code "0" with a body is parsed into a DrawInfo and passed to
     * PushDrawNotifier on the main handler; any other code shows the server's msg as a toast when
     * present.
     */
    public class DrawResponseListener implements HttpEventListener {
        private String key;

        public DrawResponseListener(String key) {
            this.key = key;
        }

        @Override
        public void onHttpEvent(HttpEvent request, int what, Object data) {

            if (what == 5) {
                if (data == null)
                    return;
                if (data instanceof String) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) data);
                        if ("0".equals(jsonObject.getString("code"))) {
                            JSONObject body = jsonObject.optJSONObject("body");
                            if (body == null)
                                return;
                            ChapterActInfo.DrawInfo chapterActInfo = JSON.parseObject(body.toString(),
                                    ChapterActInfo.DrawInfo.class);

                            APP.getCurrHandler().post(new PushDrawNotifier(chapterActInfo));

                        } else {
                            String msg = jsonObject.optString("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                APP.showToast(msg);
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Runs on the main handler, where it reads rewardLayout and rewardData; it broadcasts the
         * draw amount and then refreshes activity data for the same book with actRule "0".
         */
        public class PushDrawNotifier implements Runnable {
            ChapterActInfo.DrawInfo chapterActInfo;

            public PushDrawNotifier(ChapterActInfo.DrawInfo chapterActInfo) {
                this.chapterActInfo = chapterActInfo;
            }

            @Override
            public void run() {
                // Nothing happens unless there is a reward view, a positive draw amount, and gifts
                // in the held rewardData.
                if (rewardLayout == null || chapterActInfo == null || chapterActInfo.getDrawAmount() <= 0
                        || rewardData.getChapterActInfo().getChapterGifts() == null
                        || rewardData.getChapterActInfo().getChapterGifts().size() <= 0)
                    return;

                PushBroadcastReceiver.notifyDrawAmount(
                        APP.getAppContext(),
                        chapterActInfo.getDrawAmount() + "");
                requestInsertPage(key, "0");
            }
        }
    }
}
