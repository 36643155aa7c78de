/*
 * Loads a book's details, then its first chapter, and hands the combined BookDetailBean, or null
 * on a handled failure, to the registered callback. requestBookDetail fetches the detail JSON,
 * parseDetailJson fills the bean, and loadFirstChapter downloads the chapter text before
 * reporting. The detail alone is never delivered. Events other than 5, -1 and 0 are ignored, and
 * so is an event 5 whose payload is not a String, so the callback is not guaranteed to fire.
 */
package app.bookdialog;

import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.toufang.BookDetailBean;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * 书籍详情加载器
 * 负责拉取和解析书籍详细信息
 */
public class BookDetailLoader {

    /**
     * Must be set before requestBookDetail for the result to be seen. While it is null, results
     * and failures are dropped.
     */
    public BookDetailCallback callback;

    /**
     * 书籍详情加载完成回调
     */
    public interface BookDetailCallback {
        void onDetailLoaded(BookDetailBean bookDetail);
    }

    /**
     * 请求书籍详情
     */
    public void requestBookDetail(int bookId) {
        // Event 5 carries the response body. Events -1 and 0 are treated as failures and report
        // null.
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object obj, Object... tag) {
                switch (event) {
                    case 5:
                        if (obj instanceof String) {
                            parseDetailJson((String) obj);
                        }
                        break;
                    case -1:
                    case 0:
                        if (callback != null) {
                            callback.onDetailLoaded(null);
                        }
                        break;
                }
            }
        };

        // The book id is appended right after the base URL's query prefix, and then the common
        // request parameters are added.
        String url = URL.URL_BOOK_DETAIL_URL + "bid=" + bookId;
        url = PluginRely.appendURLParam(url);
        PluginRely.getUrlString(false, url, listener, null);
    }

    /**
     * 解析详情JSON
     */
    private void parseDetailJson(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            JSONObject body = jo.optJSONObject("body");
            // Each lookup stays null if a parent object is missing, so absent sections leave the
            // bean fields at their defaults instead of throwing.
            JSONObject chapterInfo = body == null ? null : body.optJSONObject("chaperInfo");
            JSONObject bookInfo = body == null ? null : body.optJSONObject("bookInfo");
            JSONObject firstChapter = chapterInfo == null ? null : chapterInfo.optJSONObject("firstChapter");

            BookDetailBean bean = new BookDetailBean();

            if (bookInfo != null) {
                bean.bookName = bookInfo.optString("bookName");
                bean.bookId = bookInfo.optString("bookId");
                bean.bookDesc = bookInfo.optString("desc");
                bean.bookPic = bookInfo.optString("picUrl");
                bean.author = bookInfo.optString("author");

                JSONObject attr = bookInfo.optJSONObject("attribute");
                if (attr != null) {
                    bean.popularity = attr.optString("popularity");
                    bean.star = attr.optString("star");
                }

                JSONObject priceInfo = bookInfo.optJSONObject("priceInfo");
                if (priceInfo != null) {
                    // Uses activePrice as the price and delPrice as the discounted price.
                    bean.price = priceInfo.optString("activePrice");
                    bean.discount = priceInfo.optString("discount");
                    bean.discountPrice = priceInfo.optString("delPrice");
                }
            }

            if (firstChapter != null) {
                bean.firstChapterTitle = firstChapter.optString("firstTitle");
                bean.firstUrl = firstChapter.optString("firstUrl");
            }

            // The detail is passed on only through this step, so a missing first-chapter URL turns
            // an otherwise valid detail into a null result.
            loadFirstChapter(bean);

        } catch (Exception e) {
            LOG.e(e);
            if (callback != null) {
                callback.onDetailLoaded(null);
            }
        }
    }

    /**
     * 加载首章内容
     */
    private void loadFirstChapter(final BookDetailBean bean) {
        // With no bean or an empty first-chapter URL, null is reported right away and no request
        // is made.
        if (bean == null || TextUtils.isEmpty(bean.firstUrl)) {
            if (callback != null) {
                callback.onDetailLoaded(null);
            }
            return;
        }

        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object obj, Object... tag) {
                switch (event) {
                    case 5:
                        if (obj instanceof String) {
                            // Stores the raw response text as the chapter content without parsing
                            // it.
                            bean.firstChapterContent = (String) obj;
                            if (callback != null) {
                                callback.onDetailLoaded(bean);
                            }
                        }
                        break;
                    case -1:
                    case 0:
                        if (callback != null) {
                            callback.onDetailLoaded(null);
                        }
                        break;
                }
            }
        };

        PluginRely.getUrlString(false, bean.firstUrl, listener, null);
    }

    public void setCallback(BookDetailCallback callback) {
        this.callback = callback;
    }
}
