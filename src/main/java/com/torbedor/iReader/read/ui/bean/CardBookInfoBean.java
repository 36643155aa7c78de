/*
 * Holds a book's card data (identity, cover, author, status, word count, price, tags and aliases)
 * and derives display text and follow rules from it. It is filled through its setters, which
 * BookDetailBean.parseBookInfo calls with JSON values, and it can be sent through a Parcel.
 * getInfoLine joins category, state and word count, and canFollowAuthor combines the current
 * account name, the follow status and the author's authorDJUsr.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;
import java.util.List;

public class CardBookInfoBean implements Parcelable {
    private static final String SEPARATION_DOT = " · ";
    private String bookId;
    private String bookName;
    private String picUrl;
    private String author;
    private String completeState;
    private String wordCount;
    private String activePrice;
    private String subCategory;

    private int authorId;
    private String authorDJUsr;
    private String authorAvatar;
    private int authorFollowStatus;

    private List<TagBean> mTagList;
    private ArrayList<String> mAliasNameList;

    public CardBookInfoBean() {


    }

    public String getActivePrice() {
        return activePrice;
    }

    public String getAuthorDJUsr() {
        return authorDJUsr;
    }

    /**
     * 是否有作者信息
     */
    public boolean hasAuthorInfo() {
        // Either identifier is enough. A non-empty authorDJUsr with authorId 0 counts, and so does
        // authorId 7 with an empty authorDJUsr.
        return !TextUtils.isEmpty(authorDJUsr) || authorId > 0;
    }

    public boolean hasAuthorDJUsr() {
        return !TextUtils.isEmpty(authorDJUsr);
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public int getAuthorFollowStatus() {
        return authorFollowStatus;
    }

    /**
     * Only the exact string "Y" means finished. null, "" or any other value give the serialising
     * text, so this never returns an empty string.
     */
    public String getCompleteStateText() {

        if (TextUtils.equals("Y", completeState)) {
            return "完结";
        }
        return "连载中";
    }

    public String getPicUrl() {
        return picUrl;
    }

    /**
     * " · " is added only between non-empty parts, so the line never starts with a separator. For
     * example, subCategory "都市", state "Y" and wordCount "120万字" give "都市 · 完结 · 120万字", while an
     * empty subCategory gives "完结 · 120万字". The state part is always present because
     * getCompleteStateText is never empty.
     */
    public String getInfoLine() {

        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(getSubCategory())) {
            builder.append(getSubCategory());
        }

        if (!TextUtils.isEmpty(getCompleteStateText())) {

            if (builder.length() > 0) {
                builder.append(SEPARATION_DOT);
            }
            builder.append(getCompleteStateText());
        }
        if (!TextUtils.isEmpty(getWordCount())) {
            if (builder.length() > 0) {
                builder.append(SEPARATION_DOT);
            }
            builder.append(getWordCount());
        }

        return builder.toString();
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public ArrayList<String> getAliasNameList() {
        return mAliasNameList;
    }

    public List<TagBean> getTagList() {
        return mTagList;
    }

    public String getWordCount() {
        return wordCount;
    }

    /**
     * 登录账号和作者的DJ号相同时不可关注
     */
    public boolean canFollowAuthor() {
        // Compares authorDJUsr with the name PluginRely.getUserName() returns. If they differ,
        // following still needs a non-empty authorDJUsr and a status that isFollowed does not
        // count; for example, status 3 returns false.
        if (TextUtils.equals(authorDJUsr, PluginRely.getUserName())) {
            return false;
        } else {
            return !isFollowed() && hasAuthorDJUsr();
        }

    }

    public boolean isFollowed() {
        // Status codes 3 and 4 both count as followed; every other value, including the default 0,
        // does not.
        return authorFollowStatus == 3 || authorFollowStatus == 4;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCompleteState(String completeState) {
        this.completeState = completeState;
    }

    public void setWordCount(String wordCount) {
        this.wordCount = wordCount;
    }

    public void setActivePrice(String activePrice) {
        this.activePrice = activePrice;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setAuthorDJUsr(String authorDJUsr) {
        this.authorDJUsr = authorDJUsr;
    }

    public void setAuthorAvatar(String authorAvatar) {
        this.authorAvatar = authorAvatar;
    }

    public void setAuthorFollowStatus(int authorFollowStatus) {
        this.authorFollowStatus = authorFollowStatus;
    }

    public void setTagList(List<TagBean> mTagList) {
        this.mTagList = mTagList;
    }

    public void setAliasNameList(ArrayList<String> mAliasNameList) {
        this.mAliasNameList = mAliasNameList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor exactly. The tag list is written as a count
     * followed by each TagBean's own fields inline, with a count of 0 for null. The alias name
     * list is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bookId);
        dest.writeString(this.bookName);
        dest.writeString(this.picUrl);
        dest.writeString(this.author);
        dest.writeString(this.completeState);
        dest.writeString(this.wordCount);
        dest.writeString(this.activePrice);
        dest.writeString(this.subCategory);
        dest.writeInt(this.authorId);
        dest.writeString(this.authorDJUsr);
        dest.writeInt(this.authorFollowStatus);
        dest.writeString(this.authorAvatar);
        if (mTagList == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(mTagList.size());
            for (TagBean tagBean : mTagList) {
                tagBean.writeToParcel(dest, flags);
            }
        }

    }

    protected CardBookInfoBean(Parcel in) {
        this.bookId = in.readString();
        this.bookName = in.readString();
        this.picUrl = in.readString();
        this.author = in.readString();
        this.completeState = in.readString();
        this.wordCount = in.readString();
        this.activePrice = in.readString();
        this.subCategory = in.readString();
        this.authorId = in.readInt();
        this.authorDJUsr = in.readString();
        this.authorFollowStatus = in.readInt();
        this.authorAvatar = in.readString();
        // A count of 0 leaves mTagList null, so an empty list and a null list both come back as
        // null. Each tag is read with TagBean's Parcel constructor, in the order it was written.
        int size = in.readInt();
        if (size > 0) {
            mTagList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                mTagList.add(new TagBean(in));
            }
        }
    }

    public static final Creator<CardBookInfoBean> CREATOR = new Creator<CardBookInfoBean>() {
        @Override
        public CardBookInfoBean createFromParcel(Parcel source) {
            return new CardBookInfoBean(source);
        }

        @Override
        public CardBookInfoBean[] newArray(int size) {
            return new CardBookInfoBean[size];
        }
    };
}
