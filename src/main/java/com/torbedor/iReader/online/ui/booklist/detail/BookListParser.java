/*
 * Turns the JSON of the book-list detail requests into beans. parseBeanDetail fills only the
 * list's head; ActivityDetailEdit then attaches the results of parseBooks and parseReplenishBooks
 * to the same BeanDetail, reading them from the body's books and addition-books parts. parse wraps
 * one page of added books with its start and count. Missing fields fall back to the opt defaults
 * ("" or 0), so absent keys never throw.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the book-list detail answers: the list's head ("body" of the detail), its books and the
 * books readers added.
 */
public class BookListParser {

    public static BeanDetail parseBeanDetail(JSONObject body) throws JSONException {
        // A null body gives null, not an empty detail.
        if (body == null) {
            return null;
        }
        BeanDetail detail = new BeanDetail();
        BeanUpdate update = detail.mBeanUpdate;
        update.mId = body.optString("id");
        update.mName = body.optString("name");
        update.mDescription = body.optString("description");
        update.mIsPublic = body.optString("is_public");
        update.mCanAdd = body.optString("can_add");
        // Becomes mTotalBookCount, which the edit page takes as the total number of the list's own
        // books for paging.
        update.mTotalBookCount = body.optInt("count");
        detail.mCommentNum = body.optInt("comment_num");
        detail.mFavNum = body.optInt("fav_num");
        detail.mLikeNum = body.optInt("like");
        detail.mFavAble = body.optString("favorite_able");
        detail.mLikeAble = body.optString("likable");
        detail.mStatus = body.optString("status");
        detail.mType = body.optString("type");
        detail.mUserName = body.optString("user_name");
        detail.mUserNick = body.optString("user_nick");
        detail.mUserLevel = body.optString("user_level");
        detail.mAvatarUrl = body.optString("avatar");
        // Tags come either as an array or as one string. An array ["a","b"] is joined to "a b";
        // otherwise the "tags" value is taken as it is, or "" when the key is absent.
        JSONArray tags = body.optJSONArray("tags");
        if (tags != null) {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < tags.length(); i++) {
                list.add(tags.optString(i));
            }
            detail.mTag = TextUtils.join(" ", list);
        } else {
            detail.mTag = body.optString("tags");
        }
        return detail;
    }

    /** The list's own books. */
    public static ArrayList<AbsBeanDetail> parseBooks(JSONArray books) throws JSONException {
        ArrayList<AbsBeanDetail> list = new ArrayList<>();
        // A missing array gives an empty list, so callers can take its size and add its items
        // without a null check.
        if (books == null) {
            return list;
        }
        for (int i = 0; i < books.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, so one bad
            // element fails the whole parse instead of being skipped.
            JSONObject jo = books.getJSONObject(i);
            BeanDetailBook book = new BeanDetailBook();
            book.mBookId = jo.optString("id");
            book.mBookName = jo.optString("name");
            book.mAuthor = jo.optString("author");
            book.mBookCoverUrl = jo.optString("cover");
            book.mBookIntruduce = jo.optString("description");
            // When these keys are absent, the book counts as one that can be added to the shelf
            // and as not an ISBN book.
            book.mCanAddShelf = jo.optString("can_add_bookshelf", "true");
            book.mIsISBN = jo.optString("is_isbn", "false");
            book.mLikeNumber = jo.optInt("like");
            list.add(book);
        }
        return list;
    }

    /** The books readers added in comments. */
    public static ArrayList<BeanReplenishBook2> parseReplenishBooks(JSONArray books) throws JSONException {
        ArrayList<BeanReplenishBook2> list = new ArrayList<>();
        if (books == null) {
            return list;
        }
        for (int i = 0; i < books.length(); i++) {
            JSONObject jo = books.getJSONObject(i);
            BeanReplenishBook2 book = new BeanReplenishBook2();
            // Added books carry their id under "book_id" and their likes under "like_num", unlike
            // the list's own books, which use "id" and "like".
            book.mBookId = jo.optString("book_id");
            book.mBookName = jo.optString("name");
            book.mAuthor = jo.optString("author");
            book.mLikeNumber = jo.optInt("like_num");
            book.mCommentId = jo.optString("cmnt_id");
            book.mNickName = jo.optString("nick_name");
            book.mCoverUrl = jo.optString("cover");
            list.add(book);
        }
        return list;
    }

    /** A page of added books: {start, count, addition_books}. */
    public static ReplenishResponse parse(JSONObject body) throws JSONException {
        // Missing start or count become 0.
        ReplenishResponse resp = new ReplenishResponse();
        resp.start = body.optInt("start");
        resp.count = body.optInt("count");
        resp.list = parseReplenishBooks(body.optJSONArray("addition_books"));
        return resp;
    }
}
