/*
 * Holds one comment card for the book detail page: author and profile data, like and reply counts,
 * vote, content and links, plus the circle summary and some display flags. updateFromJson fills
 * the JSON-backed fields. Both the JSON constructor and BookDetailBean call it, the latter when a
 * card already exists. The Parcel methods copy most fields in a fixed order.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import org.json.JSONObject;

public class CardCircleBean implements Parcelable {
    public String bookId;

    public int commentSwitch;

    public String id;

    public boolean liked;

    public String name;

    public int likeNum;

    public int replyNum;

    public boolean isAuthor;

    public boolean isAdmin;

    public float vote;

    public String usr;

    public String nick;

    public boolean isVip;

    public String level;

    public boolean isV;

    public String vType;

    public String source;

    public String ts;

    public String content;

    public String avatar;

    public String spaceUrl;

    public String url;

    public String sUrl;

    public String avatarFrame;

    /**
     * Set by BookDetailBean.parseCircleInfo rather than by updateFromJson, so a later
     * updateFromJson call leaves it in place.
     */
    public CircleInfo circleInfo;
    public Spanned mContentSpanned;
    public int position;

    public boolean isShowTopLayout;

    public boolean isShowBottomLayout;

    public int currentAccountVote;

    public String currentAccountCreated;

    public boolean isShowVoteLayout;

    public CardCircleBean() {

    }

    /**
     * Overwrites only the fields that come from the card JSON. bookId, commentSwitch, circleInfo,
     * mContentSpanned, position and the layout and vote flags keep their values. A null object is
     * ignored. Missing keys give "", false or 0, and a missing vote gives NaN from optDouble,
     * which stays NaN after the cast to float.
     */
    public void updateFromJson(JSONObject cardJson) {

        if (cardJson == null) {
            return;
        }
        id = cardJson.optString("id");
        liked = cardJson.optBoolean("liked");
        name = cardJson.optString("name");
        likeNum = cardJson.optInt("likeNum");
        replyNum = cardJson.optInt("replyNum");
        isAuthor = cardJson.optBoolean("isAuthor");
        isAdmin = cardJson.optBoolean("isAdmin");
        vote = (float) cardJson.optDouble("vote");
        usr = cardJson.optString("usr");

        nick = cardJson.optString("nick");
        isVip = cardJson.optBoolean("isVip");
        level = cardJson.optString("level");
        isV = cardJson.optBoolean("isV");
        vType = cardJson.optString("vType");
        source = cardJson.optString("source");
        ts = cardJson.optString("ts");
        content = cardJson.optString("content");
        avatar = cardJson.optString("avatar");

        avatarFrame = cardJson.optString("avatarFrame");
        spaceUrl = cardJson.optString("spaceUrl");
        url = cardJson.optString("url");
        sUrl = cardJson.optString("sUrl");
        nick = cardJson.optString("nick");

    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in an order that the Parcel constructor mirrors one for one.
     * commentSwitch, mContentSpanned, position and isShowVoteLayout are not written, so a copy
     * rebuilt from a parcel gets their defaults: 0, null, 0 and false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bookId);
        dest.writeString(this.id);
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeInt(this.likeNum);
        dest.writeInt(this.replyNum);
        dest.writeByte(this.isAuthor ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAdmin ? (byte) 1 : (byte) 0);
        dest.writeString(this.usr);
        dest.writeString(this.source);
        dest.writeString(this.content);
        dest.writeString(this.avatar);
        dest.writeString(this.avatarFrame);
        dest.writeString(this.spaceUrl);
        dest.writeString(this.url);
        dest.writeByte(this.isVip ? (byte) 1 : (byte) 0);
        dest.writeString(this.level);
        dest.writeByte(this.isV ? (byte) 1 : (byte) 0);
        dest.writeString(this.vType);
        dest.writeString(this.ts);
        dest.writeFloat(this.vote);
        dest.writeString(this.sUrl);
        dest.writeString(this.nick);
        dest.writeParcelable(this.circleInfo, flags);
        dest.writeByte(this.isShowTopLayout ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowBottomLayout ? (byte) 1 : (byte) 0);
        dest.writeInt(this.currentAccountVote);
        dest.writeString(this.currentAccountCreated);
    }

    /**
     * Behaves like the no-argument constructor followed by updateFromJson. A null object gives a
     * card with every field at its default.
     */
    public CardCircleBean(JSONObject cardJson) {
        updateFromJson(cardJson);
    }

    protected CardCircleBean(Parcel in) {
        this.bookId = in.readString();
        this.id = in.readString();
        this.liked = in.readByte() != 0;
        this.name = in.readString();
        this.likeNum = in.readInt();
        this.replyNum = in.readInt();
        this.isAuthor = in.readByte() != 0;
        this.isAdmin = in.readByte() != 0;
        this.usr = in.readString();
        this.source = in.readString();
        this.content = in.readString();
        this.avatar = in.readString();
        this.avatarFrame = in.readString();
        this.spaceUrl = in.readString();
        this.url = in.readString();
        this.isVip = in.readByte() != 0;
        this.level = in.readString();
        this.isV = in.readByte() != 0;
        this.vType = in.readString();
        this.ts = in.readString();
        this.vote = in.readFloat();
        this.sUrl = in.readString();
        this.nick = in.readString();
        this.circleInfo = in.readParcelable(CircleInfo.class.getClassLoader());
        this.isShowTopLayout = in.readByte() != 0;
        this.isShowBottomLayout = in.readByte() != 0;
        this.currentAccountVote = in.readInt();
        this.currentAccountCreated = in.readString();
    }

    public static final Creator<CardCircleBean> CREATOR = new Creator<CardCircleBean>() {
        @Override
        public CardCircleBean createFromParcel(Parcel source) {
            return new CardCircleBean(source);
        }

        @Override
        public CardCircleBean[] newArray(int size) {
            return new CardCircleBean[size];
        }
    };
}
