/*
 * Builds request URLs and signed form parameters for the book list service, and parses its JSON
 * replies into result objects. Each public parser first reads code and msg and returns at once
 * when code is not 0. Only then does it walk the body, handing each array to a private per-entry
 * parser. Paged parsers fill their counters from an optional page object and their items from a
 * datas array. Mixed search results are dispatched on data_type to the book or book detail parser.
 * JSON errors are caught inside the class, so callers get a partly filled result instead of an
 * exception.
 */
package com.vellelor.cata.zyts.booklist2;

import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.RequestSigner;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.data.BookDetailItem;
import com.torbedor.iReader.online.data.BookListItem;
import com.torbedor.iReader.online.data.ContentAdapterItem;
import com.torbedor.iReader.online.data.Suggestion;
import com.torbedor.iReader.online.ui.booklist.BooklistAdapterItem;
import com.torbedor.iReader.plugin.PluginUtil;

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListApi {

    /**
     * Envelope keys shared by every reply: a numeric code, where 0 means success, a message, and
     * the body object.
     */
    private static final String CODE_KEY = "code";
    private static final String MSG_KEY = "msg";
    private static final String BODY_KEY = "body";

    /**
     * Body keys for paged lists: a datas array whose entries, in mixed search results, carry
     * data_type and data_info.
     */
    private static final String BOOK_KEY = "book";
    private static final String DATAS_KEY = "datas";
    private static final String DATA_TYPE_KEY = "data_type";
    private static final String DATA_INFO_KEY = "data_info";

    /**
     * The page object's keys are each read with optInt, so a missing key leaves its field at 0.
     */
    private static final String PAGE_KEY = "page";
    private static final String CURRENT_PAGE_KEY = "currentPage";
    private static final String PAGE_SIZE_KEY = "pageSize";
    private static final String TOTAL_PAGE_KEY = "totalPage";
    private static final String TOTAL_RECORD_KEY = "totalRecord";

    private static final String BK_LIST_KEY = "bkList";

    private static final String ORDER_KEY = "order";

    public static final int TYPE_NONE = 0;
    public static final int TYPE_DEFAULT = 1;

    /**
     * The create and add-books endpoints hang off this prefix, and getMyListUrl appends its list
     * paths to it too.
     */
    public static final String BOOKLIST_CLIENT_URL = URL.URL_UC_BASE + "/cmnt/booklist/client";
    public static final String ADD_BOOKLIST_URL = BOOKLIST_CLIENT_URL + "/client_add_booklist";
    public static final String ADD_BOOKS_URL = BOOKLIST_CLIENT_URL + "/client_add_books_v1";

    /**
     * A single script endpoint; the Act query parameter selects the suggestion action or the
     * multi-search action.
     */
    public static final String API_PHP_URL = URL.URL_BASE_PHP + "/zybook3/u/p/api.php";

    /**
     * Returns null only for null content. The from tag is passed down to parseBookLists for lists
     * flagged is_contain.
     */
    public PagedResult<BooklistAdapterItem[]> parseBookListResponse(String content, String from) {
        if (content == null) {
            return null;
        }
        PagedResult<BooklistAdapterItem[]> result = new PagedResult<BooklistAdapterItem[]>();
        try {
            JSONObject jsonObj = new JSONObject(content);
            result.code = jsonObj.getInt(CODE_KEY);
            result.msg = jsonObj.getString(MSG_KEY);
            if (result.code != 0) {
                return result;
            }
            JSONObject mainObject = jsonObj.optJSONObject(BODY_KEY);
            // A successful reply without a body keeps totalRecord at 0 and items null.
            if (mainObject != null) {
                // total is required: if it is missing this throws before any list is parsed.
                result.totalRecord = mainObject.getInt("total");
                result.items = parseBookLists(mainObject, from);
            }
        } catch (JSONException e) {
            // Only this parser forces code 1 on a JSON error. So a reply whose code read as 0 is
            // still reported as failed when, for example, total is missing.
            result.code = 1;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parses a paged list reply from body.bkList. Anything that is not a String, null included,
     * gives null. Callers must also handle items being null.
     */
    public PagedResult<BooklistAdapterItem[]> parseBookListPage(Object content) {
        if (content == null || !(content instanceof String)) {
            return null;
        }
        PagedResult<BooklistAdapterItem[]> result = new PagedResult<BooklistAdapterItem[]>();
        try {
            JSONObject jsonObj = new JSONObject((String) content);
            // A reply lacking code or msg throws here, so the result keeps the default code -1 and
            // an empty msg.
            result.code = jsonObj.getInt(CODE_KEY);
            result.msg = jsonObj.getString(MSG_KEY);
            if (result.code != 0) {
                return result;
            }
            // Unlike parseBookListResponse, the body is mandatory here. A code-0 reply without one
            // ends in the catch with code 0 and items null.
            JSONObject mainObj = jsonObj.getJSONObject(BODY_KEY);
            JSONObject listObj = mainObj.optJSONObject(BK_LIST_KEY);
            if (listObj != null) {
                JSONObject pageObj = listObj.optJSONObject(PAGE_KEY);
                if (pageObj != null) {
                    // When the page object is absent the counters stay 0, but items are still
                    // parsed.
                    result.currentPage = pageObj.optInt(CURRENT_PAGE_KEY);
                    result.totalPage = pageObj.optInt(TOTAL_PAGE_KEY);
                    result.totalRecord = pageObj.optInt(TOTAL_RECORD_KEY);
                    result.pageSize = pageObj.optInt(PAGE_SIZE_KEY);
                }
                result.items = parseBookListItems(listObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same envelope and page handling as parseBookListPage, but the list sits under body.book and
     * holds mixed entries resolved by parseMixedDatas.
     */
    public PagedResult<ContentAdapterItem[]> parseBookSearchPage(Object content) {
        if (content == null || !(content instanceof String)) {
            return null;
        }
        PagedResult<ContentAdapterItem[]> result = new PagedResult<ContentAdapterItem[]>();
        try {
            JSONObject jsonObj = new JSONObject((String) content);
            result.code = jsonObj.getInt(CODE_KEY);
            result.msg = jsonObj.getString(MSG_KEY);
            if (result.code != 0) {
                return result;
            }
            JSONObject mainObj = jsonObj.getJSONObject(BODY_KEY);
            JSONObject bookObj = mainObj.optJSONObject(BOOK_KEY);
            if (bookObj != null) {
                JSONObject pageObj = bookObj.optJSONObject(PAGE_KEY);
                if (pageObj != null) {
                    result.currentPage = pageObj.optInt(CURRENT_PAGE_KEY);
                    result.totalPage = pageObj.optInt(TOTAL_PAGE_KEY);
                    result.totalRecord = pageObj.optInt(TOTAL_RECORD_KEY);
                    result.pageSize = pageObj.optInt(PAGE_SIZE_KEY);
                }
                result.items = parseMixedDatas(bookObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Never returns null. Content that is not a String, null included, yields code -1, an empty
     * msg and a null value.
     */
    public ValueResult<Suggestion[]> parseSuggestionResponse(Object content) {
        ValueResult<Suggestion[]> result = new ValueResult<Suggestion[]>();
        if (!(content instanceof String)) {
            return result;
        }

        try {
            JSONObject jsonObj = new JSONObject((String) content);
            result.code = jsonObj.getInt(CODE_KEY);
            result.msg = jsonObj.getString(MSG_KEY);
            if (result.code == 0) {
                // A missing body or suggestion array throws into the catch, leaving code 0 with
                // value null.
                result.value = parseSuggestions(jsonObj.getJSONObject(BODY_KEY));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析创建booklist请求返回数据
     */
    public ValueResult<Integer> parseCreateResult(String content) {
        // value and times come from the body's id and times. If id is missing both stay unset; if
        // only times is missing, value is kept and times stays 0.
        ValueResult<Integer> result = new ValueResult<Integer>();
        // Null content returns the defaults, code -1, without any parsing.
        if (content == null) {
            return result;
        }
        try {
            JSONObject jsonObj = new JSONObject(content);
            result.code = jsonObj.getInt(CODE_KEY);
            result.msg = jsonObj.getString(MSG_KEY);
            if (result.code != 0) {
                return result;
            }
            JSONObject bodyObj = jsonObj.getJSONObject(BODY_KEY);
            result.value = bodyObj.getInt("id");
            result.times = bodyObj.getInt("times");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps a data_type 0 entry to a BookListItem. bookAuthor, bookId, picUrl, bookDescription and
     * displayBookName are required and throw when absent, which ends the whole parseMixedDatas
     * loop. fileName and tag fall back to empty.
     */
    private BookListItem parseBook(JSONObject bookObj) throws JSONException {
        BookListItem book = new BookListItem();
        book.author = bookObj.getString("bookAuthor");
        book.bookId = bookObj.getInt("bookId");
        book.picUrl = bookObj.getString("picUrl");
        book.description = bookObj.getString("bookDescription");
        book.fileName = bookObj.optString("fileName");
        book.bookName = bookObj.getString("displayBookName");
        // tag is one comma-separated string, e.g. "novel,history" becomes {"novel","history"},
        // with no trimming around the commas. An empty or missing tag leaves tags untouched.
        String tag = bookObj.optString("tag");
        if (!TextUtils.isEmpty(tag)) {
            book.tags = tag.split(",");
        }
        return book;
    }

    /**
     * Maps a data_type 2 entry. Every field is read with a get call, so any missing key, isbn or
     * score included, throws and stops parsing of the rest of the list.
     */
    private BookDetailItem parseBookDetail(JSONObject bookObj) throws JSONException {
        BookDetailItem book = new BookDetailItem();
        book.author = bookObj.getString("author");
        book.bookId = bookObj.getInt("book_id");
        book.picUrl = bookObj.getString("picUrl");
        book.description = bookObj.getString("description");
        book.isbn = bookObj.getString("isbn");
        book.publisher = bookObj.getString("publisher");
        book.score = bookObj.getString("score");
        book.bookName = bookObj.getString("bookName");
        return book;
    }

    /**
     * Collects entries in array order: data_type 0 and 2 produce items, and other types are
     * skipped. A JSONException, from a missing datas array or a malformed entry, ends the loop and
     * returns what was collected so far. E.g. types [0, 1, 2] give two items, while [0, bad, 2]
     * gives one.
     */
    private ContentAdapterItem[] parseMixedDatas(JSONObject object) {
        LinkedList<ContentAdapterItem> list = new LinkedList<ContentAdapterItem>();
        try {
            JSONArray ja = object.getJSONArray(DATAS_KEY);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jObj = ja.getJSONObject(i);
                int dataType = jObj.getInt(DATA_TYPE_KEY);
                JSONObject dataInfo = jObj.getJSONObject(DATA_INFO_KEY);
                ContentAdapterItem item = null;
                switch (dataType) {
                    case 0:
                        item = parseBook(dataInfo);
                        break;
                    case 2:
                        item = parseBookDetail(dataInfo);
                        break;
                }

                // item stays null for unknown types, so those entries are dropped rather than
                // stored as null elements.
                if (item != null) {
                    list.add(item);
                }
            }
        } catch (JSONException e) {

        }

        // When nothing parsed, this returns an empty array, never null.
        return list.toArray(new ContentAdapterItem[0]);
    }

    /**
     * Reads each datas entry with opt calls, so missing fields become empty strings or 0. Only a
     * missing datas array or a non-object entry throws, and that ends the loop while keeping the
     * items parsed before it.
     */
    private BooklistAdapterItem[] parseBookListItems(JSONObject object) {
        LinkedList<BooklistAdapterItem> list = new LinkedList<BooklistAdapterItem>();
        try {
            JSONArray ja = object.getJSONArray(DATAS_KEY);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jObj = ja.getJSONObject(i);
                BooklistAdapterItem item = new BooklistAdapterItem();
                item.description = jObj.optString("description");
                item.commmentNum = jObj.optInt("comment_num");
                item.createTime = jObj.optString("create_time");
                // user_nick fills createdBy and user_name fills createdById.
                item.createdBy = jObj.optString("user_nick");
                item.createdById = jObj.optString("user_name");
                item.id = jObj.optString("id");
                item.name = jObj.optString("name");
                item.bookCount = jObj.optInt("count");
                item.likeNum = jObj.optInt("like");
                item.cover = jObj.optString("cover");
                item.creatorLevel = jObj.optInt("user_level");
                item.type = jObj.optString("type");
                item.favoriteNum = jObj.optInt("fav_num");
                JSONArray arr = jObj.optJSONArray("tags");
                if (arr != null) {
                    // join the tags with "、" and drop the trailing separator
                    for (int j = 0; j < arr.length(); j++) {
                        // Example: ["a","b"] appends "a、" then "b、". The substring below then
                        // removes the last character, leaving "a、b" after whatever tags already
                        // held.
                        item.tags += arr.optString(j) + "、";
                    }
                    // Trim only when something was appended; with an empty array the cut would
                    // remove a character from the existing tags value instead.
                    if (arr.length() > 0) {
                        item.tags = item.tags.substring(0, item.tags.length() - 1);
                    }
                }

                list.add(item);
            }
        } catch (JSONException e) {

        }

        return list.toArray(new BooklistAdapterItem[0]);
    }

    /**
     * Parses the book_lists array from parseBookListResponse's body; a missing array gives an
     * empty result rather than null. Unlike parseBookListItems, it reads the creator from
     * create_by into createBy and also keeps update_time.
     */
    private BooklistAdapterItem[] parseBookLists(JSONObject body, String from) {
        LinkedList<BooklistAdapterItem> list = new LinkedList<BooklistAdapterItem>();
        JSONArray ja = body.optJSONArray("book_lists");
        if (ja == null) {
            return new BooklistAdapterItem[0];
        }
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jObj = ja.optJSONObject(i);
            BooklistAdapterItem item = new BooklistAdapterItem();
            item.bookCount = jObj.optInt("count");
            item.updateTime = jObj.optString("update_time");
            item.description = jObj.optString("description");
            item.createBy = jObj.optString("create_by");
            item.favoriteNum = jObj.optInt("fav_num");
            item.name = jObj.optString("name");
            item.id = jObj.optString("id");
            item.likeNum = jObj.optInt("like");
            item.commmentNum = jObj.optInt("comment_num");
            item.cover = jObj.optString("cover");
            item.type = jObj.optString("type");
            item.createTime = jObj.optString("create_time");
            // is_contain defaults to false when absent.
            item.isAdded = jObj.optBoolean("is_contain", false);

            if (item.isAdded) {
                // Called once for each list flagged is_contain, with the same from value every
                // time.
                PluginUtil.setBooklistAdded(from);
            }

            list.add(item);
        }
        return list.toArray(new BooklistAdapterItem[0]);
    }

    /**
     * Requires a suggestion array in the body and throws back to parseSuggestionResponse when it
     * is missing or holds a non-object entry. Each entry becomes a word and an integer type, empty
     * or 0 when missing.
     */
    private Suggestion[] parseSuggestions(JSONObject object) throws JSONException {
        JSONArray ja = object.getJSONArray("suggestion");
        int len = ja.length();
        LinkedList<Suggestion> list = new LinkedList<Suggestion>();
        for (int i = 0; i < len; i++) {
            JSONObject jObj = ja.getJSONObject(i);
            if (jObj != null) {
                Suggestion item = new Suggestion();
                item.word = jObj.optString("word");
                item.type = jObj.optInt("type");
                list.add(item);
            }
        }

        return list.toArray(new Suggestion[0]);
    }

    /**
     * Both add URLs get the common query parameters through URL.appendURLParamNoSign.
     */
    public static String getAddBooklistUrl() {
        return URL.appendURLParamNoSign(ADD_BOOKLIST_URL);
    }

    public static String getAddBooksUrl() {
        return URL.appendURLParamNoSign(ADD_BOOKS_URL);
    }

    /**
     * listType 1 picks client_get_favorite_v1, 2 client_my_list_v1 and 3 client_my_showbk_list_v1.
     * Any other value passes an empty string to appendURLParamNoSign.
     */
    public static String getMyListUrl(int listType) {
        String url = "";
        switch (listType) {
            case 1:
                url = BOOKLIST_CLIENT_URL + "/client_get_favorite_v1";
                break;
            case 2:
                url = BOOKLIST_CLIENT_URL + "/client_my_list_v1";
                break;
            case 3:
                url = BOOKLIST_CLIENT_URL + "/client_my_showbk_list_v1";
                break;
        }
        return URL.appendURLParamNoSign(url);
    }

    /**
     * Uri.encode percent-encodes the keyword so spaces, & and non-ASCII text can't break the
     * query, e.g. "a b" becomes "a%20b". No shared parameters are appended here.
     */
    public static String getSuggestionUrl(String keyword) {
        return API_PHP_URL + "?Act=getSuggestionWithType&word=" + Uri.encode(keyword);
    }

    /**
     * type=book and filterAuthor=1 are fixed, and page is sent as currentPage.
     */
    public static String getSearchBookUrl(String keyword, int page, int pageSize, int suggestType) {
        String url = API_PHP_URL + "?Act=searchMultiple&keyWord=" + Uri.encode(keyword) + "&type=book" +
                "&pageSize=" + pageSize + "&currentPage=" + page + "&filterAuthor=1&suggestType=" + suggestType;
        return url;
    }

    /**
     * Same query as getSearchBookUrl, but with type=bkList and without filterAuthor.
     */
    public static String getSearchBookListUrl(String keyword, int page, int pageSize, int suggestType) {
        String url = API_PHP_URL + "?Act=searchMultiple&keyWord=" + Uri.encode(keyword) + "&type=bkList" +
                "&pageSize=" + pageSize + "&currentPage=" + page + "&suggestType=" + suggestType;
        return url;
    }

    /**
     * Form fields for creating a list: the account user name, the type as a decimal string, name,
     * description, a fixed need_filter of True, and books as a JSON array string. books must not
     * be null; an empty array sends "[]".
     */
    public static Map<String, String> buildCreateListParams(int type, String name, String desc, String[] books) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("type", type + "");
        params.put("name", name);
        params.put("description", desc);
        params.put("need_filter", "True");
        JSONArray array = new JSONArray();
        // Each id becomes an object with an empty desc, e.g. {"12","34"} gives
        // [{"id":"12","desc":""},{"id":"34","desc":""}].
        for (String book : books) {
            JSONObject jo = new JSONObject();

            try {
                jo.put("id", book);
                jo.put("desc", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            array.put(jo);
        }
        params.put("books", array.toString());
        // Signing runs once every field is in the map, so any new field belongs above this call.
        RequestSigner.addHashSignature(params);
        return params;
    }

    /**
     * Same book encoding and signing as buildCreateListParams, with booklist_id in place of the
     * list's type, name and description.
     */
    public static Map<String, String> buildAddBooksParams(int bookListId, String[] books) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("booklist_id", bookListId + "");
        JSONArray array = new JSONArray();
        for (String book : books) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("id", book);
                jo.put("desc", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            array.put(jo);
        }
        params.put("books", array.toString());
        RequestSigner.addHashSignature(params);
        return params;
    }

    /**
     * The page number is sent as start unchanged, not as an offset from pageSize: page 2 with size
     * 20 sends start=2 and size=20. Signing again runs last.
     */
    public static Map<String, String> buildPageParams(int page, int pageSize) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("start", page + "");
        params.put("size", pageSize + "");
        RequestSigner.addHashSignature(params);
        return params;
    }
}
