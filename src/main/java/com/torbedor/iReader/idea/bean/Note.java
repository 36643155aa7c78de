/*
 * Parcelable model of a single note in a list. It reports UI type 5 and carries its author,
 * circle, extra info, reply and like counts, and a NOTE_TYPE_* type that defaults to normal.
 * setContent keeps the raw HTML content and its parsed remarkFormat together. writeToParcel and
 * the Parcel constructor must keep the same field order. remarkFormat is not written, and the
 * constructor assigns content directly, so remarkFormat is null after unparcelling.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

public class Note implements UiTyped, Parcelable {
    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
    /**
     * Values for type; a new Note starts as NOTE_TYPE_NORMAL.
     */
    public static final int NOTE_TYPE_NORMAL = 0;
    public static final int NOTE_TYPE_FIRST = 1;
    private String content;
    /**
     * Parsed form of content; within this class only setContent assigns it.
     */
    public Spanned remarkFormat;
    private NoteCircle circle;
    private User user;
    private int reply_num;// 回复数
    private int like_num;// 点赞数
    private int is_author;//0代表不是作者，1代表是作者
    private String rel;
    private ExtendInfo ext;
    private String name;
    private String ts;
    private int id;
    private boolean liked;
    private int type = NOTE_TYPE_NORMAL;

    public Note() {
    }

    @Override
    public int getUIType() {
        return 5;
    }

    public int getType() {
        return type;
    }

    public NoteCircle getCircle() {
        return circle;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public int getReplyNum() {
        return reply_num;
    }

    public String getTs() {
        return ts;
    }

    public User getUser() {
        return user;
    }

    public String getRel() {
        return rel;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setCircle(NoteCircle circle) {
        this.circle = circle;
    }

    /**
     * Only the value 1 counts as author, so 0, 2 or any other value gives false.
     */
    public boolean isAuthor() {
        return is_author == 1;
    }

    public int getLikeNum() {
        return like_num;
    }

    public ExtendInfo getExt() {
        return ext;
    }

    public void setExt(ExtendInfo ext) {
        this.ext = ext;
    }

    public void setReplyNum(int replyNum) {
        this.reply_num = replyNum;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLikeNum(int likeNum) {
        this.like_num = likeNum;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public void setIsAuthor(int isAuthor) {
        this.is_author = isAuthor;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setContent(String content) {
        this.content = content;
        // Empty content clears remarkFormat instead of parsing it, so an earlier parsed value is
        // not left behind.
        this.remarkFormat = StringUtil.isEmpty(content) ? null : ZyEditorHelper.fromHtml(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, liked, the three counters, name, ts, content, the three Parcelables, rel and
        // type. The constructor reads them in this exact order, so a change here must be made
        // there too.
        dest.writeInt(this.id);
        // liked travels as one byte, 1 or 0; reading treats any non-zero byte as true.
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.reply_num);
        dest.writeInt(this.like_num);
        dest.writeInt(this.is_author);
        dest.writeString(this.name);
        dest.writeString(this.ts);
        dest.writeString(this.content);
        dest.writeParcelable(this.circle, flags);
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.ext, flags);
        dest.writeString(this.rel);
        dest.writeInt(this.type);
    }

    protected Note(Parcel in) {
        this.id = in.readInt();
        this.liked = in.readByte() != 0;
        this.reply_num = in.readInt();
        this.like_num = in.readInt();
        this.is_author = in.readInt();
        this.name = in.readString();
        this.ts = in.readString();
        this.content = in.readString();
        // Each nested Parcelable is read with its own class's loader; a null written by
        // writeParcelable reads back as null.
        this.circle = in.readParcelable(NoteCircle.class.getClassLoader());
        this.user = in.readParcelable(User.class.getClassLoader());
        this.ext = in.readParcelable(ExtendInfo.class.getClassLoader());
        this.rel = in.readString();
        this.type = in.readInt();
    }
}
