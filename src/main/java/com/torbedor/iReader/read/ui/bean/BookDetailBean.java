/*
 * Turns a book-detail JSON response into fields that a detail screen reads, and formats score and
 * read-count text for it. parseResponse is the entry point. It checks the raw response, then hands
 * sub-objects of "body" to parseBookInfo, parseNavigation, parseCircleInfo and parseVideoInfo, and
 * each of those fills its own fields on this instance. Callers should check isValid after parsing;
 * it is true only when the envelope is well-formed and a bookInfo object was present. The instance
 * can also be sent through a Parcel, which carries a subset of the parsed fields.
 */
package com.torbedor.iReader.read.ui.bean;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailBean implements Parcelable {
    public CircleInfo circleInfo;
    public String desc;
    public String reDesc;
    public int commentSwitch;
    public CardStarLikeBean attribute;
    public BookNavigationBean mNavigationBean;
    public VideoInfo mVideoInfo;
    public String mSubCategory;

    public CardBookInfoBean mCardBookInfoBean;

    public boolean isValid = false;
    public CardCircleBean cardCircleBean;

    public BookDetailBean() {

    }

    /**
     * Makes the whole first string bold at size 18, where the true flag means density-independent
     * pixels, and only then appends end. The spans are INCLUSIVE_EXCLUSIVE, so text inserted at
     * their end is not covered and the suffix keeps the TextView's normal style. For example,
     * ("8.0", "分") gives a large bold "8.0" followed by a plain "分".
     */
    private CharSequence buildSpannedText(String mTotalQbText, String end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(mTotalQbText);
        int length = builder.length();
        builder.setSpan(new AbsoluteSizeSpan(18, true), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(end);
        return builder;
    }

    /**
     * Builds a new CardBookInfoBean from the bookInfo object, replacing any earlier one, and also
     * fills desc and reDesc on this bean. The opt getters turn missing string keys into "" and
     * missing int keys into 0. On the card bean, only the price, tag list and alias list stay
     * unset when their JSON part is absent.
     */
    private void parseBookInfo(JSONObject bookInfoJson) {
        mCardBookInfoBean = new CardBookInfoBean();

        mCardBookInfoBean.setBookId(bookInfoJson.optString("bookId"));
        mCardBookInfoBean.setBookName(bookInfoJson.optString("bookName"));
        mCardBookInfoBean.setPicUrl(bookInfoJson.optString("picUrl"));
        mCardBookInfoBean.setAuthor(bookInfoJson.optString("author"));
        mCardBookInfoBean.setCompleteState(bookInfoJson.optString("completeState"));

        mCardBookInfoBean.setWordCount(bookInfoJson.optString("wordCount"));
        mCardBookInfoBean.setSubCategory(bookInfoJson.optString("subCategory"));
        mCardBookInfoBean.setAuthorId(bookInfoJson.optInt("authorId"));
        mCardBookInfoBean.setAuthorDJUsr(bookInfoJson.optString("authorDJUsr"));
        mCardBookInfoBean.setAuthorFollowStatus(bookInfoJson.optInt("authorFollowStatus"));

        mCardBookInfoBean.setAuthorAvatar(bookInfoJson.optString("authorAvatar"));

        desc = bookInfoJson.optString("desc");
        reDesc = bookInfoJson.optString("reDesc");

        JSONObject priceJson = bookInfoJson.optJSONObject("priceInfo");
        if (priceJson != null) {
            mCardBookInfoBean.setActivePrice(priceJson.optString("activePrice"));
        }


        // attribute is created only when the JSON has it, so readers must handle a null attribute.
        // A missing star gives NaN from optDouble.
        JSONObject attJson = bookInfoJson.optJSONObject("attribute");
        if (attJson != null) {
            attribute = new CardStarLikeBean();
            attribute.mStarScore = attJson.optDouble("star");
            attribute.mStarStyle = attJson.optInt("starStyle");
            attribute.mScoreMark = attJson.optString("scoreMark");
            attribute.mReadNum = attJson.optString("readNum");
            attribute.mReadNumDesc = attJson.optString("readNumDesc");
        }

        // Each tag element becomes one TagBean, in array order. An empty or missing array leaves
        // the tag list unset.
        JSONArray tagJsonArray = bookInfoJson.optJSONArray("tagInfo");
        if (tagJsonArray != null && tagJsonArray.length() > 0) {
            List<TagBean> tagList = new ArrayList<>();
            int size = tagJsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject tagJson = tagJsonArray.optJSONObject(i);
                TagBean tagBean = new TagBean();
                tagBean.id = tagJson.optString("id");
                tagBean.name = tagJson.optString("name");
                tagBean.url = tagJson.optString("url");
                tagBean.tagId = tagJson.optString("tagId");
                tagBean.type = tagJson.optInt("type");
                tagList.add(tagBean);
            }

            mCardBookInfoBean.setTagList(tagList);
        }

        // Alias entries that are null or empty are skipped, and the list is stored only if the
        // Util.isEmpty check passes. For example, ["", "X"] stores ["X"].
        JSONArray aliasJsonArray = bookInfoJson.optJSONArray("alias_name");
        if (aliasJsonArray != null && aliasJsonArray.length() > 0) {
            ArrayList<String> tagArray = new ArrayList<>();
            for (int i = 0; i < aliasJsonArray.length(); i++) {
                String aliasData = aliasJsonArray.optString(i);
                if (!TextUtils.isEmpty(aliasData)) {
                    tagArray.add(aliasData);
                }
            }
            if (!Util.isEmpty(tagArray)) {
                mCardBookInfoBean.setAliasNameList(tagArray);
            }
        }
    }

    /**
     * Replaces mNavigationBean with the url and desc of the navigation object; missing keys become
     * empty strings.
     */
    private void parseNavigation(JSONObject json) {
        mNavigationBean = new BookNavigationBean();
        mNavigationBean.url = json.optString("url");
        mNavigationBean.desc = json.optString("desc");
    }

    /**
     * Replaces mVideoInfo. Missing width or height become 0 and a missing url becomes "".
     */
    private void parseVideoInfo(JSONObject json) {
        String url = json.optString("url");
        int width = json.optInt("width");
        int height = json.optInt("height");
        mVideoInfo = new VideoInfo(url, width, height);
    }

    /**
     * 圈子直接塞到BookDetailBean中
     */
    private void parseCircleInfo(JSONObject json) {

        // When the circleInfo summary is present, a CircleInfo is stored on this bean and a fresh
        // CardCircleBean is created that points at the same object. Only the first entry of list
        // is then used. It either fills that existing card, which keeps its circleInfo because
        // updateFromJson does not touch it, or it creates a card without circle info when
        // circleInfo was absent. If neither part is present, cardCircleBean keeps whatever value
        // it had before this call.
        JSONObject circleInfoJson = json.optJSONObject("circleInfo");
        if (circleInfoJson != null) {
            cardCircleBean = new CardCircleBean();
            circleInfo = new CircleInfo();
            circleInfo.topicNum = circleInfoJson.optInt("topicNum");
            circleInfo.replyNum = circleInfoJson.optInt("replyNum");
            circleInfo.totalNum = circleInfoJson.optInt("totalNum");
            circleInfo.commentTotalNum = circleInfoJson.optInt("commentTotalNum");
            circleInfo.fansNum = circleInfoJson.optString("fansNum");
            circleInfo.circleId = circleInfoJson.optString("circleId");
            circleInfo.url = circleInfoJson.optString("url");
            cardCircleBean.circleInfo = circleInfo;
        }

        JSONArray listArray = json.optJSONArray("list");
        if (listArray != null && listArray.length() > 0) {
            JSONObject jsonObject = listArray.optJSONObject(0);
            if (cardCircleBean == null) {
                cardCircleBean = new CardCircleBean(jsonObject);
            } else {
                cardCircleBean.updateFromJson(jsonObject);
            }
        }

    }


    /**
     * Public wrapper that lets callers apply the same bold-prefix formatting to their own text and
     * suffix.
     */
    public CharSequence getSpannedText(String text, String end) {
        return buildSpannedText(text, end);
    }

    /**
     * Anything that is not a non-empty String is rejected before parsing, with isValid set to
     * false. After parsing, a non-zero code or a missing body also stops with isValid false.
     */
    public void parseResponse(Object response) {

        if (response == null || !(response instanceof String)) {
            isValid = false;
            return;
        }
        if (TextUtils.isEmpty(response.toString())) {
            isValid = false;
            return;
        }


        try {

            JSONObject json = new JSONObject(response.toString());
            int code = json.optInt("code");
            json.optString("msg");

            if (code != 0) {
                isValid = false;
                return;
            }
            JSONObject body = json.optJSONObject("body");

            if (body == null) {
                isValid = false;
                return;
            }


            // This is the only place isValid becomes true. A body without bookInfo still parses
            // navigation, comments and video, but reports invalid.
            JSONObject bookInfoJson = body.optJSONObject("bookInfo");
            if (bookInfoJson != null) {
                isValid = true;
                parseBookInfo(bookInfoJson);
            }

            JSONObject NavigationJson = body.optJSONObject("navigation");
            if (NavigationJson != null) {
                parseNavigation(NavigationJson);
            }
            // Only commentSwitch 1 reads commentList. Any other value, or a missing commentList,
            // clears cardCircleBean.
            commentSwitch = body.optInt("commentSwitch");
            if (commentSwitch == 1) {
                JSONObject commentJson = body.optJSONObject("commentList");
                if (commentJson != null) {
                    parseCircleInfo(commentJson);
                } else {
                    cardCircleBean = null;
                }
            } else {
                cardCircleBean = null;
            }
            JSONObject videoInfo = body.optJSONObject("videoInfo");
            if (videoInfo != null) {
                parseVideoInfo(videoInfo);
            }

        } catch (JSONException e) {
            // Malformed JSON marks the bean invalid. Fields already filled before the failure keep
            // their values.
            isValid = false;
            e.printStackTrace();
        }
    }


    /**
     * String.valueOf keeps Java's double formatting, so 8.0 shows as "8.0" and 8.25 as "8.25",
     * each followed by a plain "分".
     */
    public CharSequence buildScoreText(double score) {
        String displayScore = String.valueOf(score);
        return buildSpannedText(displayScore, "分");
    }

    /**
     * Splits a read count at 万 so the number is bold and the unit, plus any trailing text, is
     * plain. "12.5万人" gives bold "12.5" and plain "万人", and "3万" gives "3" and "万" because split
     * drops the trailing empty piece. A value without 万 still gets "万" appended, so "860" displays
     * as 860万.
     */
    public CharSequence buildWanText(String readNum) {

        String displayReadNum;
        String displayWan = "万";
        if (readNum != null && readNum.contains("万")) {
            String[] arr = readNum.split("万");
            displayReadNum = arr[0];
            if (arr.length > 1) {
                displayWan = displayWan + arr[1];
            }

        } else {
            displayReadNum = readNum;
        }

        return buildSpannedText(displayReadNum, displayWan);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor below reads back one for one, so
     * adding or moving a field needs the same change in both places. mNavigationBean and
     * mVideoInfo are not written, so a copy rebuilt from a parcel has them null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isValid ? (byte) 1 : (byte) 0);
        dest.writeString(this.desc);
        dest.writeString(this.reDesc);
        dest.writeParcelable(this.attribute, flags);
        dest.writeParcelable(this.circleInfo, flags);
        dest.writeParcelable(this.cardCircleBean, flags);
        dest.writeInt(this.commentSwitch);
        dest.writeParcelable(this.mCardBookInfoBean, flags);
        dest.writeString(this.mSubCategory);
    }

    protected BookDetailBean(Parcel in) {
        this.isValid = in.readByte() != 0;
        this.desc = in.readString();
        this.reDesc = in.readString();
        this.attribute = in.readParcelable(CardStarLikeBean.class.getClassLoader());
        this.circleInfo = in.readParcelable(CircleInfo.class.getClassLoader());
        this.cardCircleBean = in.readParcelable(CardCircleBean.class.getClassLoader());
        this.commentSwitch = in.readInt();
        this.mCardBookInfoBean = in.readParcelable(CardBookInfoBean.class.getClassLoader());
        this.mSubCategory = in.readString();
    }

    public static final Creator<BookDetailBean> CREATOR = new Creator<BookDetailBean>() {
        @Override
        public BookDetailBean createFromParcel(Parcel source) {
            return new BookDetailBean(source);
        }

        @Override
        public BookDetailBean[] newArray(int size) {
            return new BookDetailBean[size];
        }
    };
}
